/*
 * A Robolectric runner that builds one app activity through its full start-up and draws its window
 * with native graphics. The activity name comes from the activity system property, and an optional
 * data URI turns the launch into a VIEW intent. Surfaces are handed to every SurfaceView before a
 * short idle, so content that renders once its surface exists can draw. Then the visible view tree
 * is printed and the window is saved as a PNG named after the activity.
 */
package kr.co.garsatix.donghwahero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kr.co.welrirex.gpu.Compositor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches one activity as Android does, prints its visible views and writes a PNG of
 * its window to target/screens. Not part of the test suite; README tells how to run it:
 * mvn -q test -Dtest=AppLauncher [-Dactivity=HomeActivity] [-Ddata=p4ux://id]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		// A name without a dot is taken as a class in the app's own package.
		Class<? extends Activity> type = Class.forName(name.contains(".") ? name
				: "kr.co.garsatix.donghwahero." + name).asSubclass(Activity.class);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String data = System.getProperty("data");
		// An empty data property is treated the same as none, leaving the MAIN intent.
		if (data != null && !data.isEmpty())
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		// Marks external storage as mounted before start-up, for screens that read it while
		// starting.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup runs the create, start and resume steps; the idle after it runs what they posted.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		deliverSurfaces(root);
		// Gives frames posted after the surfaces arrived 100 ms of simulated time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("== " + type.getSimpleName() + " ==");
		print(root, "");

		// Each side is at least 1 because a bitmap cannot have a zero width or height.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + type.getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen: " + out.getPath());
	}

	/** The compositor's part: each SurfaceView on the screen gets its surface. */
	private static void deliverSurfaces(View view) {
		if (view instanceof SurfaceView)
			Compositor.deliverSurface((SurfaceView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				deliverSurfaces(((ViewGroup) view).getChildAt(i));
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				// The id is printed by its resource name, or in hex when it has no name.
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = "#" + Integer.toHexString(view.getId());
			}
		}
		// Text views also print their current text in quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
