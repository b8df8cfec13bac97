package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import kr.co.welrirex.playercore.MTopLayout;

/**
 * Scales layout values designed for a 720x1200 screen to the real display. Both rates use NONE as
 * the "not yet measured" marker.
 */
public class ViewLayout {
	public final static int NONE = -1234;
	private static float widthRate = NONE;
	private static float heightRate = NONE;
	
	public static void setLayoutParam(Activity activity, View view, int width, int height, int left, int top)
	{
		// The rates are measured once per process from the first activity passed in, and reused
		// after that.
		if (getWidthRate() == NONE || getHeightRate() == NONE) {
			init(activity);
		}
		
		// The view must already carry FrameLayout.LayoutParams, that is, it sits in a FrameLayout,
		// or the cast fails.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();

		if (width != NONE)
			lp.width = (int)(getWidthRate() * width + 0.5f);
		if (height != NONE)
			lp.height = (int)(getHeightRate() * height + 0.5f);
		if (left != NONE)
			lp.leftMargin = (int)(getWidthRate() * left + 0.5f);
		if (top != NONE)
			lp.topMargin = (int)(getHeightRate() * top + 0.5f);
		
		view.setLayoutParams(lp);
	}
	
	public static MTopLayout.LayoutParams getLayoutParam(Activity activity, View view, int width, int height, int left, int top, boolean selected, int glWidth, int glHeight)
	{
		return getLayoutParam(activity, view, width, height, left, top, selected, glWidth, glHeight, false, MTopLayout.getDisplayWidth(), MTopLayout.getDisplayHeight(), MTopLayout.getContentWidth(), MTopLayout.getContentHeight());
	}

	public static MTopLayout.LayoutParams getLayoutParam(Activity activity, View view, int width, int height, int left, int top, boolean selected, int glWidth, int glHeight, boolean horizontal, double displayWidth, double displayHeight, double contentWidth, double contentHeight)
	{
		if (getWidthRate() == NONE || getHeightRate() == NONE) {
			init(activity);
		}

		// Sizes are scaled as in setLayoutParam. The content (shown by the GL view, glWidth x
		// glHeight) sits centred in the display, so its corner is the letterbox offset dx, dy.
		int w = (int)(getWidthRate() * width + 0.5f);
		int h = (int)(getHeightRate() * height + 0.5f);
		int dx = (int)((displayWidth - contentWidth) / 2);
		int dy = (int)((displayHeight - contentHeight) / 2);
		int x, y;

		if (selected) {
			// left/top are the engine's selection point in content coordinates: the popup sits
			// above it, centred on it, and is kept on the screen.
			x = Math.max(0, Math.min(dx + left - w / 2, (int)displayWidth - w));
			y = Math.max(0, Math.min(dy + top - h, (int)displayHeight - h));
		} else {
			x = (left == NONE) ? dx + (glWidth - w) / 2 : dx + (int)(getWidthRate() * left + 0.5f);
			y = (top == NONE) ? dy + (glHeight - h) / 2 : dy + (int)(getHeightRate() * top + 0.5f);
		}

		return new MTopLayout.LayoutParams(w, h, x, y);
	}

	private static void init(Activity activity)
	{
		WindowManager wm = activity.getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		
		float width = NONE;
		float height = NONE;
		// API 17+ uses getMetrics, which may exclude system bars. API 14 to 16 reads raw size by
		// reflection, and older versions use the plain size.
		if(Build.VERSION.SDK_INT >= 17) { 
		    //get the display metrics 
			DisplayMetrics realMetrics = new DisplayMetrics(); 
			display.getMetrics(realMetrics); 
			width = realMetrics.widthPixels; 
			height = realMetrics.heightPixels; 
		} 
		else if(Build.VERSION.SDK_INT >= 14) { 
		    //reflection for this weird in-between time 
			try { 
				Method mGetRawH = Display.class.getMethod("getRawHeight"); 
				Method mGetRawW = Display.class.getMethod("getRawWidth"); 
				width = (Integer) mGetRawW.invoke(display); 
				height = (Integer) mGetRawH.invoke(display); 
		    } catch (Exception e) { 
				//this may not be 100% accurate, but it's all we've got 
				width = display.getWidth(); 
				height = display.getHeight(); 
				Log.e("Display Info", "Couldn't use reflection to get the real display metrics."); 
			} 
	 	} 
		else { 
		    //This should be close, as lower API devices should not have window navigation bars 
			width = display.getWidth(); 
			height = display.getHeight(); 
		}
		

		setWidthRate(width/720f);
		setHeightRate(height/1200f);
	}
	
	
	
	
	
	public static void setWidthRate(float widthRate) {
		ViewLayout.widthRate = widthRate;
	}

	public static float getWidthRate() {
		return widthRate;
	}

	public static void setHeightRate(float heightRate) {
		ViewLayout.heightRate = heightRate;
	}

	public static float getHeightRate() {
		return heightRate;
	}

}
