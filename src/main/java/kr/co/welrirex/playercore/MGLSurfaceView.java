/*
 * Runs a translucent SurfaceView whose EGL display, config, OpenGL ES 2 context and window surface
 * are built here by hand, while document loading, updating and drawing go through static CoreLib
 * calls. The surface callbacks drive the lifecycle: surfaceCreated runs init to choose a config
 * and create a context, surfaceChanged rebuilds the window surface and hands the new size to
 * CoreLib, and surfaceDestroyed releases everything through uninit. Two flags carry requests into
 * update: mTriggerContentStart from startContent and mSurfaceChanged from surfaceChanged.
 * screenCapture reads back the framebuffer and saves it as a JPEG.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Surface size from the last surfaceChanged; screenCapture always reads back exactly this
	 * area.
	 */
	int mWidth = 0;
	int mHeight = 0;

	int mContentWidth;
	int mContentHeight;
	/**
	 * Set by startContent and cleared by update once an EGL surface exists.
	 */
	boolean mTriggerContentStart = false;
	/**
	 * Starts true, so the first surfaceChanged already passes the size to CoreLib and calls
	 * initDocument.
	 */
	boolean mContentLoaded = true;
	/**
	 * Makes the following update report a swap without asking CoreLib.
	 */
	private boolean mSurfaceChanged = false;
	boolean mAntiAliasing = false;

	/**
	 * init fills display, config and context, createSurface fills the surface, and uninit nulls
	 * display, surface and context while keeping mEgl and the config.
	 */
	EGL10 mEgl = null;
	EGLDisplay mEglDisplay = null;
	EGLSurface mEglSurface = null;
	EGLContext mEglContext = null;
	EGLConfig mEglconfig = null;

	SurfaceHolder mHolder;
	Activity mActivity;
	String mContentPath;
	MTopLayout mTopLayout;

	float mDpiScale;
	long startTime = 0;
	
	/**
	 * context must be an Activity, because it is cast here and later used for the package name and
	 * the media-scan broadcast.
	 */
	public MGLSurfaceView(Context context, MTopLayout topLayout, float dpiScale ) 
	{
		super(context);
		mTopLayout		= topLayout;
		mActivity		= (Activity)context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		mHolder.setFormat(PixelFormat.TRANSLUCENT );

		mDpiScale = dpiScale;
	}

	/**
	 * Drains EGL's error queue, logging each code until EGL_SUCCESS; it never throws, so callers
	 * carry on after a failure.
	 */
	private void checkEglError() 
	{
		int error;
		while ((error = mEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e("EGL", String.format("EGL error: 0x%x", error));
		}
	}


	public void onDestroy()
	{
		CoreLib.uninitDocument();
		CoreLib.uninit();
	}
	
	public int getContentWidth()	{ return mContentWidth; }
	public int getContentHeight()   { return mContentHeight; }
	public boolean isContentLoaded(){ return mContentLoaded; }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		uninit();
	}

	/**
	 * Unbinds and destroys any previous window surface before creating a new one for the same
	 * holder, then makes it current with the existing context, so init must already have run.
	 */
	void createSurface()
	{
		if ( mEglSurface != null )
		{
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}
		mEglSurface  = mEgl.eglCreateWindowSurface(mEglDisplay, mEglconfig, mHolder, null);

		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext );
	}

	/**
	 * Runs on every size or format change; CoreLib gets the new size and DPI scale only while
	 * mContentLoaded is true.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		createSurface();
		GL10 gl = (GL10) mEglContext.getGL();
		gl.glEnable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		mWidth = w;
		mHeight = h;
		
		if ( mContentLoaded )
		{
			CoreLib.refreshContent(mWidth, mHeight, mDpiScale);
			CoreLib.initDocument();
		}
		mSurfaceChanged = true;
	}
	
	/**
	 * The multisample choice is fixed in the EGL config, so everything is rebuilt: the document is
	 * released while the old context is still current, EGL is torn down and re-initialised with
	 * the new spec list, a fresh surface is made current, and only then is the document
	 * re-created.
	 */
	public void setAntialiasing( boolean antialiasing )
	{
		mAntiAliasing = antialiasing;
		
		CoreLib.uninitDocument();
		uninit();
		init();
		createSurface();
		CoreLib.initDocument();
	}
	
	public boolean isAntialiasing() { return mAntiAliasing; }

	/**
	 * Returns defaultValue when the query fails; init passes 0, so a failed read can never pass
	 * the colour, depth or stencil checks.
	 */
	private int findConfigAttrib ( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
	{
		int[] value = new int[1];
    	if( egl.eglGetConfigAttrib(display, config, attribute, value) )
    		return value[0];
    	return defaultValue;
    }
		

	/**
	 * Builds display, config and context but no surface; createSurface supplies that later.
	 */
	public void init()
	{
		mEgl = (EGL10) EGLContext.getEGL();
		checkEglError();

		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		checkEglError();
		
		int[] version = new int[2];
		mEgl.eglInitialize(mEglDisplay, version);
		checkEglError();
		
		// Specs are tried in list order: with antialiasing on they are 2-sample multisample (index
		// 0), coverage sampling (index 1), then plain (index 2); with it off only the plain spec
		// exists, at index 0.
		ArrayList<int[]> configSpecs = new ArrayList<int[]>();
		
		final int r =8;
		final int g =8;
		final int b =8;
		final int EGL_OPENGL_ES2_BIT = 4;
		
		if (mAntiAliasing)
		{
			configSpecs.add(
					new int[] {
							EGL10.EGL_RED_SIZE, r,
			                EGL10.EGL_GREEN_SIZE, g,
			                EGL10.EGL_BLUE_SIZE, b,
			                EGL10.EGL_DEPTH_SIZE, 16,
			                EGL10.EGL_STENCIL_SIZE, 8,
			                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			                EGL10.EGL_SAMPLE_BUFFERS, 1,
			                EGL10.EGL_SAMPLES, 2,
			                EGL10.EGL_NONE });
			configSpecs.add(
			    new int[] {
			    		EGL10.EGL_RED_SIZE, r,
			                EGL10.EGL_GREEN_SIZE, g,
			                EGL10.EGL_BLUE_SIZE, b,
			                EGL10.EGL_DEPTH_SIZE, 16,
			                EGL10.EGL_STENCIL_SIZE, 8,
			                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			                0x30E0, 1, //Check for EGL_COVERAGE_BUFFERS_NV
			                0x30E1, 2,//Check for EGL_COVERAGE_SAMPLES_NV
			                EGL10.EGL_NONE
			    });
		}

		configSpecs.add( new int[] {
		        EGL10.EGL_RED_SIZE, r,
		        EGL10.EGL_GREEN_SIZE, g,
		        EGL10.EGL_BLUE_SIZE, b,
		        EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
		        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
		        EGL10.EGL_NONE
		});

		mEglconfig = null;
		int configIndex = -1;
		EGLConfig firstOffered = null;
		
		for(int i = 0; i < configSpecs.size(); i++) 
		{
			int[] configSpec = configSpecs.get(i);
			int[] num_config = new int[1];
			
			// The first call passes no array and only learns how many configs match; the second
			// fills an array of that size.
			mEgl.eglChooseConfig(mEglDisplay, configSpec, null, 0, num_config);
			checkEglError();
			
			int numConfigs = num_config[0];
			EGLConfig[] configs = new EGLConfig[numConfigs];
			mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, numConfigs, num_config );
			// Kept as a fallback in case no spec yields an exact match.
			if (firstOffered == null && numConfigs > 0)
				firstOffered = configs[0];
			
			for(EGLConfig config : configs) 
			{
				int d = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);
				int _r = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_RED_SIZE, 0);
				int _g = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
				int _b = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);

				// An exact 8/8/8 colour match is preferred; alpha is read but not checked, and
				// depth and stencil may exceed the request.
				if (_r == r && _g == g && _b == b && d >= 16 && s >= 8 ) 
				{
					mEglconfig = config;
					configIndex =i;
					break;
				}
			}
			// Stops at the first spec with a match, so an earlier spec wins over a later one, and
			// configIndex records which spec that was.
			if(mEglconfig!=null) break;
		}

		// Requests an ES 2 context, matching the renderable type every spec asks for.
		final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] attrib_list = {
		        EGL_CONTEXT_CLIENT_VERSION, 2,
		        EGL10.EGL_NONE
        };
        // If no spec matched exactly, the first config the device offered is taken instead.
        if (mEglconfig == null)
        	mEglconfig = firstOffered;
        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglconfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        
        checkEglError();
        
        // the second antialiasing spec (index 1) is the NV coverage one
        if ( mAntiAliasing )
        {
        	// Example: a match on the multisample spec gives configIndex 0 and false; only a match
        	// on the coverage spec gives true; no match leaves -1 and also false.
        	if ( configIndex == 1 )
        	{
	            CoreLib.setIsTegra(true);	        		
        		Log.i("Antialiasing", "antialiasing, tegra");
        	}
        	else
        	{
	            CoreLib.setIsTegra(false);	        		
	        	Log.i("Antialiasing", "antialiasing, non tegra" );
        	}
        }
        else
        {
        	CoreLib.setIsTegra(false);
        	Log.i("Antialiasing", "No antialiasing");
        }
	}
	
	/**
	 * Unbinds before destroying so neither surface nor context is current when freed; the null
	 * surface then makes update and swapBuffers do nothing until createSurface runs again.
	 */
	public void uninit()
	{
		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		mEgl.eglDestroyContext(mEglDisplay, mEglContext);
		mEgl.eglTerminate(mEglDisplay);
		mEglDisplay = null;
		mEglSurface = null;
		mEglContext = null;
	}
	
	/**
	 * Only records the request, so it may be called before any surface exists;
	 * CoreLib.startDocument runs in the next update that finds a surface.
	 */
	public void startContent(String path)
	{
		mContentPath = path;
		mTriggerContentStart = true;
	}
	
	public void swapBuffers()
	{
		if ( mEglSurface != null )
			mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	
	/**
	 * Returns whether a frame should be presented; with no surface it returns false and leaves
	 * both flags pending. Right after a surface change it returns true once without calling
	 * CoreLib.update, so the resized surface is presented; otherwise CoreLib.update decides.
	 */
	public boolean update()
	{
		boolean needSwap = false;
		if ( mEglSurface != null )
		{
			if ( mTriggerContentStart )
			{
				CoreLib.startDocument();
				mContentLoaded = true;
				mTriggerContentStart = false;				
			}
			if ( mSurfaceChanged )
			{
				needSwap  = true;
				mSurfaceChanged = false;
			}
			else
				needSwap = CoreLib.update();
		}
		
		return needSwap;
	}
	
	public void onDraw(Canvas canvas)
	{
	}

	public void dispatchDraw(Canvas canvas)
	{
		 super.dispatchDraw(canvas) ;
	}
	
	public void draw()
	{
	    CoreLib.draw();		
	}

	public String screenCapture() throws IOException
	{
		return screenCapture( 0, 0, mWidth, mHeight );
	}
	
	/**
	 * The whole mWidth by mHeight framebuffer is always read; x, y, width and height only choose
	 * the part kept, taken from the unflipped buffer, whose first row is the bottom of the screen,
	 * because glReadPixels returns rows bottom-up. Example: a 400x300 region at (100,200) is cut
	 * out and flipped vertically; if the region lies outside the bitmap, createBitmap throws and
	 * the whole flipped frame is saved instead.
	 */
	public String screenCapture( int x, int y, int width, int height ) throws IOException
	{
		GL10 gl = (GL10) mEglContext.getGL();
		String filePath = null;
		if ( gl != null )
		{
			// Four bytes per pixel, matching GL_RGBA with GL_UNSIGNED_BYTE and the 32-bit
			// ARGB_8888 bitmap.
			final int bpp = 4;
			final ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * bpp);
			gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);			

			Bitmap bitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(buffer);
			
            Matrix updownInversion = new Matrix();
            updownInversion.setScale(1, -1);
			
            Bitmap updownInversionImg = null; // 'updownInversion'은 이미지 상하 반전 행렬(Matrix) 변수
            
            
            try {
            	 updownInversionImg = Bitmap.createBitmap(bitmap,x,y,width, height, updownInversion, false);
            	} catch (Exception e)
            	{
            		e.printStackTrace();
            		updownInversionImg = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), updownInversion, false);
            	}
            // HH is the 24-hour hour, so captures twelve hours apart get different names.
            String currentDate = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()).toString(); 
            Log.e("test", "currentDate : " + currentDate);
            // The name prefix is a string resource looked up by name in the app's package; if it
            // is missing, the id is 0 and getString throws.
            int id = getResources().getIdentifier( "screen_capture_filename", "string", mActivity.getPackageName() );
            String fileName = getResources().getString(id);
			// Two captures within the same second get the same name, and the later one overwrites
			// the earlier.
			File file = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName + "_"+  currentDate +".jpg" );
			FileOutputStream fos = new FileOutputStream(file);
    	    updownInversionImg.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 이미지(비율)를 압축합니다.  
    	    fos.close();
    	    bitmap.recycle();
    	    // The media-scan broadcast makes the file visible to gallery apps; null is returned
    	    // only when the context yields no GL object.
    	    mActivity.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile( file ) ) );
    	    CoreLib.photoSaveComplete();
			filePath =   file.getPath();
		}
		return filePath;
	}
	
	public void pause()
	{
	}
	
	public void resume()
	{
	}
}
