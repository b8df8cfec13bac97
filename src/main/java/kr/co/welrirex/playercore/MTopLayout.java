/*
 * Hosts the player's GL surface view and lays overlay views over it at absolute pixel positions:
 * the aspect-ratio bars, app-object image or web views, text-edit fields, a camera preview and
 * memo views. update1 polls CoreLib for flags and pending operations, advances and draws the GL
 * view, creates, removes and places overlays, then measures and lays out. update2 swaps the GL
 * buffers and places the letterbox bars. dispatchDraw runs both only while app objects keep
 * changing; update runs both on demand. positionGlView stores the content and display sizes in
 * static fields, and every other placement reads them to turn core coordinates into screen pixels.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import kr.co.garsatix.donghwahero.ViewLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MTopLayout extends ViewGroup
{
    private static final boolean   bringGlViewToFront = false;
    /**
     * Set in init from the screen size class and returned by getDpiScale; being static, it is
     * shared by every instance.
     */
    public static float            mDpiScale     = 1;
    /**
     * Last page name reported by the core; the page listener fires only when a new name differs
     * from this one.
     */
    private static String          pageName      = "";
    private static String          shareMsg      = "";
    private static int			   shareMsgtype	 = -1;
    
    /**
     * Folder that relative content files are loaded from (images, text features); startContent
     * sets it before the document starts.
     */
    private static String          mContentDir         = null;
    /**
     * Content size is the aspect-fitted GL area and display size is the whole layout, both in
     * pixels and set by positionGlView; half their difference is the letterbox offset added to
     * core coordinates.
     */
    private static double          mContentWidth       = 0,
                                   mContentHeight      = 0,
                                   mDisplayWidth       = 0,
                                   mDisplayHeight      = 0;
    
    /**
     * Static, so setting a listener on any instance replaces it for all instances.
     */
    protected static OnPageChangedListener     mOnPageChangedListener         = null;
    protected static OnshareMsgListener		   mOnshareMsgListener			  = null;
    
    Activity              mActivity;
    private ContentInfo   mContentInfo;
    
    private MGLSurfaceView mGlView;
    
    private CameraPreview mPreview              = null;
    Camera              mCamera               = null;
    /**
     * Used as the modulus when cycling cameras in switchCameraFrontBehind; stays 0 when no camera
     * feature exists.
     */
    int                 numberOfCameras       ;
    /**
     * Id of the camera that is open now; id 0 makes takePictureCamera autofocus before capturing.
     */
    int                 cameraCurrentlyLocked ;
    int					defaultCameraId		  ;

    /**
     * Set by update1 from the GL update; update2 swaps buffers only when a frame was drawn.
     */
    boolean               mGlRedraw             = false;
    
    /**
     * Only ever 0 or 250 through setTrackVideos; isTrackVideos reports whether it is 0.
     */
    private int           vidStationaryDelay    = 0;
    long                  mStationaryStartTime  = -1;
    
    int                   mFpsFrames            = 0;
    /**
     * A negative value means no measuring window has started yet.
     */
    long                  mFpsStartTime         = -1;
    
    /**
     * Milliseconds after the last app-object change during which dispatchDraw keeps calling
     * update1 and update2.
     */
    static final long     mAppObjectsChangedReportDuration = 1000;
    /**
     * Raised by notifyOrientationChanged and cleared by the next onLayout once the GL view is
     * repositioned.
     */
    static boolean        mOrientationChanged   = false;
    static boolean        mIsLandscape          = false;
    static boolean        mRotatableVideo       = false;
    /**
     * Keyed by the core's app-object id; the entries are added and removed only by
     * handleAppObjects.
     */
    static HashMap<Long, AppObjectData> mAppObjects            = new HashMap<Long, AppObjectData>();
    /**
     * When false, positionAppObjects hides every app object whatever its own visible flag says.
     */
    static boolean        mShowAppLayer         = true;
    boolean               mAppObjectsChanged    = false;
    /**
     * Time of the last detected change; 0 means quiet, and appObjectsChanged tests for a value
     * above 0.
     */
    long                  mAppObjectsChangedTime = 0;
    boolean               mForceVideoStop       = false;
    
    /**
     * Clip rectangle per overlay view, in layout pixels, applied in dispatchDraw just before that
     * child is drawn.
     */
    HashMap<View, Rect>   mViewClipRegions      = new HashMap<View, Rect>();
    
    MImageView            mAspectBar1,
                          mAspectBar2;
    
    /**
     * Text-edit views keyed by core id; preEditText holds the id of the one shown most recently,
     * so the next show or hide can hide it.
     */
    HashMap<Long, EditText>   mTextEditObjects          = new HashMap<Long, EditText>();
    Long                      preEditText               = 0L; 
    
    /**
     * Refilled by CoreLib.checkSupportInfo at the start of each update1; its flags select the
     * actions that run in that pass.
     */
    private SupportInfo       mSupportInfo          = new SupportInfo();
    
    /**
     * Scratch buffer refilled for each app object; a clone is kept in AppObjectData.info when the
     * values change.
     */
    AppObjectInfo         mAppObjectInfo        = new AppObjectInfo();
    
    Point                 mContentOrigin        = new Point();
    boolean               mPreserveAspectRatio  = true;

    /**
     * Content size as authored, copied from ContentInfo in positionGlView and used only for the
     * aspect ratio.
     */
    double                mOrigContentWidth,
                          mOrigContentHeight;
    
    /**
     * Last GL-local position for each pointer id; a press adds the entry and a release removes it,
     * and move events for ids without an entry are ignored.
     */
    private HashMap<Integer, Point2D> mEventPrevCoords = new HashMap<Integer, Point2D>();
    /**
     * Reused scratch point; its set(float, float) stores coordinates relative to the GL view's
     * top-left corner.
     */
    Point2D mEventPt = new Point2D();

    protected OnMessageListener    mOnMessageListener    ;
    protected OnLaunchAppListener  mOnLaunchAppListener  ;
    
    MemoManager          mMemoManager;
    /**
     * Each constructor casts the context to Activity, so inflating with any other context throws
     * ClassCastException.
     */
    public MTopLayout(Context context)
    {
        super(context);
        init((Activity)context);
    }

    public MTopLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init((Activity)context);
    }

    public MTopLayout(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	init((Activity)context);
    }

    /**
     * Local playback writes into the app's private files folder, and any other playback uses dir
     * itself. Either way the document is that folder's document.st, and the static content dir is
     * set first so files named relatively in the content resolve against the same folder.
     */
    public void startContent(String dir, boolean isLocalPlaying)
    {
    	String writeDir;
    	if(isLocalPlaying) {
	    	writeDir = mActivity.getFilesDir().getAbsolutePath();
    	}
    	else {
    		writeDir = dir;
    	}
    	String docPath = writeDir + "/document.st";
    	setContentDir(writeDir);
    	
        mGlView.startContent(docPath);
        
        VideoManager.hideVideoPlayer();
    }

    private void init(Activity context)
    {
        mActivity = context;
                
        // A ViewGroup is created with the no-draw flag set; clearing it lets this view take part
        // in drawing passes.
        setWillNotDraw(false);
        
        BroadcastMessageQueue.init();
        
        // The size values are masked, not compared exactly, so the order matters: a large screen
        // (value 3) also passes the normal and small tests, and is caught only because the large
        // test comes first. If no branch matches, the static keeps its earlier value, 1 on first
        // use.
        int screenLayout = getResources().getConfiguration().screenLayout;
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	mDpiScale = 1f;
        } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        	mDpiScale = 1.5f;
        } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        	mDpiScale = 2f;
        } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        	mDpiScale = 1f;
        }

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The scaled density goes to the GL view; it is separate from the bucket-based mDpiScale
        // above.
        float mRealDpi = dm.scaledDensity;
        
        mGlView = new MGLSurfaceView(context, this, mRealDpi);
        // The GL view is the first child, so it draws beneath every overlay added later.
        addView(mGlView);

        VideoManager.init(context, this);
        
        // With no camera feature the count is 0. Below SDK 9 getNumberOfCameras does not exist, so
        // one camera is assumed.
        if(!checkCameraHardware(mActivity)) {
        	numberOfCameras = 0;
        	defaultCameraId = 0;
        } else if(Build.VERSION.SDK_INT < 9) {
            numberOfCameras = 1;
            defaultCameraId = 0;
        } else {
	        numberOfCameras = Camera.getNumberOfCameras();
	        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	        // defaultCameraId ends as 0 or 1, depending on the facing of the last camera examined
	        // in this loop.
	        for(int i = 0 ; i < numberOfCameras ; i++) {
	        	Camera.getCameraInfo(i, cameraInfo);
	            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
	            	defaultCameraId = 0;
	            else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	        		defaultCameraId = 1;
	        	Log.e("test", "camera id : " + defaultCameraId);
	        }
        }
        // The two bars cover the letterbox margins; update2 sizes them after every pass that runs
        // it.
        mAspectBar1 = new MImageView(mActivity);
        addView(mAspectBar1);
        mAspectBar2 = new MImageView(mActivity);
        addView(mAspectBar2);
        
        mMemoManager = new MemoManager(mActivity, this);
        mMemoManager.init();
    }
    
    /**
     * Resumes audio, video, core and GL in that order, then reloads the text features from the
     * content folder; success or failure is only logged.
     */
    public void onResume()
    {
    	AudioManager.loadAllAudio();
        VideoManager.resume();
        CoreLib.resume();
        mGlView.resume();
        
    	Log.e("test", "LoadXml path =" +MTopLayout.getContentDir());
    	if(CoreLib.readTextFeatures(MTopLayout.getContentDir())) {
    		Log.e("test", "LoadXml Complated");
    	} else {
    		Log.e("test", "LoadXml Failed");
    	}
    }
    
    /**
     * Besides pausing the managers, it releases the camera, so an open preview does not come back
     * after resume.
     */
    public void onPause()
    {
    	AudioManager.saveAllAudio();
        VideoManager.pause();
        CoreLib.pause();
        mGlView.pause();
        
        disableCameara();
    }
    
    /**
     * Tears down video, the camera preview, GL and audio before the rates are reset below.
     */
    public void onDestroy() {
    	VideoManager.onDestroy();
    	removeView(mPreview);
        mGlView.onDestroy();
        AudioManager.stopAllAudio();
        
    	// The rates go back to "not yet measured", so the next player measures them again.
    	ViewLayout.setWidthRate(ViewLayout.NONE);
    	ViewLayout.setHeightRate(ViewLayout.NONE);
    }
    
    /**
     * Measures every child, then takes the furthest right and bottom edges of visible children
     * that carry this class's LayoutParams. For example, a child at x=100 measured 200 wide needs
     * at least 300; the result is raised to the suggested minimum and passed through resolveSize.
     */
    @Override
    protected void onMeasure(int widthMs, int heightMs)
    {
        int count = getChildCount();
        int width = 0;
        int height = 0;

        measureChildren(widthMs, heightMs);
        
        for(int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if(child.getVisibility() != View.GONE)
            {
                ViewGroup.LayoutParams vlp = child.getLayoutParams();
                if(vlp instanceof LayoutParams)
                {
                    LayoutParams lp = (LayoutParams) vlp;
                    int childRight = lp.x+ child.getMeasuredWidth();
                    int childBottom= lp.y+ child.getMeasuredHeight();
                    width = Math.max(width, childRight);
                    height = Math.max(height, childBottom);
                }
            }
        }
        height = Math.max(height, getSuggestedMinimumHeight());
        width = Math.max(width, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(width, widthMs), resolveSize(height, heightMs));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Children added without params start wrap-sized at the origin until positionView moves
        // them.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    public static void setOrientationForVideo(boolean rotatableVideo)
    {
    	mRotatableVideo = rotatableVideo;
    }
    
    /**
     * In landscape with full-screen video, the video region is zeroed. onLayout picks up the flag
     * and repositions the GL view.
     */
    public void notifyOrientationChanged(int orientation)
    {
        mOrientationChanged = true;
        
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mIsLandscape = true;
            if(VideoManager.isFullScreen())
                VideoManager.setRegion(0, 0, 0, 0);
        }
        else
            mIsLandscape = false;
    }

    /**
     * Requests a screen orientation on every layout pass. With a rotatable video it follows the
     * sensor; otherwise ContentInfo's code picks it (0 landscape, 1 portrait, 2 sensor), so
     * setContentInfo must run before the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(VideoManager.isFullScreen())
            setAppObjecetsVisible(false);      
        
        if(mRotatableVideo) {
        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
        	switch(mContentInfo.orientation)
        	{
        		case 0: // 가로 고정
        			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        			break;
        		case 1: // 세로 고정
        			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        			break;
        		case 2:
        			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        			break;
        	}
        }
        // Repositioning is done once per reported change, then the flag is cleared.
        if(mOrientationChanged)
        {	
            positionGlView();
            mMemoManager.setOrientation();
            mOrientationChanged = false;
        }

        // Each visible child is placed at its LayoutParams x and y with its measured size, not at
        // the size stored in the params.
        int count = getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            
            if(child.getVisibility() != View.GONE)
            {
                ViewGroup.LayoutParams vlp = child.getLayoutParams();
                if(vlp instanceof LayoutParams)
                {
                    LayoutParams lp = (LayoutParams) vlp;

                    int childLeft = lp.x; 
                    int childTop = lp.y;
                    child.layout(childLeft, childTop, childLeft+ child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
            
        }
    }
    
    /**
     * update1 runs before the children draw, so new positions and visibility apply to this frame.
     * update2 runs after them, so the GL buffer swap and the bars follow the drawn children.
     */
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if(appObjectsChanged())
            update1();
        
        long drawingTime = getDrawingTime();
        
        int count = getChildCount();
        
        for(int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            
            if(child.getVisibility() != View.VISIBLE)
                continue;
            
            // Region.Op.REPLACE sets this rectangle as the canvas clip in place of the current
            // one.
            Rect clipRect = mViewClipRegions.get(child);
            if(clipRect != null)
                canvas.clipRect(clipRect, Region.Op.REPLACE);
                
            drawChild(canvas, child, drawingTime);
        }
        
        if(appObjectsChanged())
            update2();
    }
    
    /**
     * True from a detected change until mAppObjectsChangedReportDuration passes with no further
     * change.
     */
    public boolean appObjectsChanged()
    {
        return mAppObjectsChangedTime > 0;
    }
    /**
     * Class: {@link ViewGroup.LayoutParams} with a position (x and y)
     */
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        //Attributes///////////////////////////////////////////////////////////
        /**
         * Horizontal Position of the View
         */
        public int x;
        /**
         * Vertical Position of the View
         */
        public int y;
        //End Attributes///////////////////////////////////////////////////////

        //Constructors/////////////////////////////////////////////////////////
        /**
         * Constructor
         * @param width Sets the Width of the View.
         * @param height Sets the Height of the View.
         * @param x Horizontal Position
         * @param y Vertical Position
         */
        public LayoutParams(int width, int height, int x, int y)
        {
            super(width, height);
            this.x = x;
            this.y = y;
        }
        
        /**
         * Constructor
         * @param source ViewGroup LayoutParams
         */
        public LayoutParams(ViewGroup.LayoutParams source)
        {
            // Copying plain ViewGroup params leaves x and y at 0.
            super(source);
        }
        //End Constructors/////////////////////////////////////////////////////
    }

    /**
     * Counts frames and logs the rate once more than a second has passed. For example, 45 frames
     * over 1500 ms logs 30 fps; the counter then restarts with this frame counted as 1.
     */
    void doFps()
    {
    	if(mFpsStartTime < 0)
            mFpsStartTime = System.currentTimeMillis();
        long curFpsTime = System.currentTimeMillis();
        long deltaTime = (curFpsTime - mFpsStartTime);
        if(deltaTime > 1000)
        {
            Log.i("Player4UX", mFpsFrames / (deltaTime / 1000.0) + " fps");
    		mFpsStartTime = curFpsTime;
            mFpsFrames = 0;
        }
        ++mFpsFrames;
    }
    
    /**
     * Acts on each flag set in the refreshed SupportInfo, drains broadcast messages, advances the
     * GL view, applies app-object and text-edit operations, then lays out. The change timestamp
     * updated here decides whether dispatchDraw keeps calling it.
     */
    void update1()
    {    	
        CoreLib.checkSupportInfo(mSupportInfo);
        
        if(mSupportInfo.photoTakePicture)
        	takePictureCamera();
        
        if(mSupportInfo.photoCameraSwitch)
            switchCameraFrontBehind();
        
        // The screen is captured only while no camera is open; a toast appears only when the
        // capture returned a path.
        if(mSupportInfo.photoSave && mCamera == null) {
        	String capturePath = screenCapture(false);
        	Log.e("test", ""+capturePath);
        	 if(capturePath != null) 
        		 Toast.makeText(mActivity, getResources().getIdentifier("screen_capture_msg", "string", mActivity.getPackageName()), Toast.LENGTH_SHORT).show();
		}
        
        if(mSupportInfo.photoAlbum) {
        	Intent intent = new Intent();
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	intent.setType("image/*");
        	// The picked image comes back to the Activity under request code 111.
        	mActivity.startActivityForResult(intent, 111);
        }
        
        // Acts as a toggle: with no camera open it opens one, otherwise it closes it. Core
        // coordinates are content-relative, so half the letterbox margin is added; for example,
        // display width 1280 and content width 1024 give dx = 128.
        if(mSupportInfo.photoCameraOn) {
        	Log.e("test", "Core Call ActiveCamera");

        	if(mCamera == null){
        		Log.e("test", "photoCameraOn Parameter : " + mSupportInfo.photoCameraOnX + " / " + mSupportInfo.photoCameraOnY + " / " + mSupportInfo.photoCameraOnWidth + " / " + mSupportInfo.photoCameraOnHeight );
        		int dx = (int) ((mDisplayWidth - mContentWidth) / 2);
        		int dy = (int) ((mDisplayHeight - mContentHeight) / 2);
        		
        		activeCamera(mSupportInfo.photoCameraOnX + dx, 
            			mSupportInfo.photoCameraOnY + dy, 
            			mSupportInfo.photoCameraOnWidth, 
            			mSupportInfo.photoCameraOnHeight);
        	}
        	else
        		disableCameara();
        }
        
        // Either off flag releases the camera and resets the core's camera state.
        if(mSupportInfo.cameraOff) {
        	disableCameara();
        }
        
        if(mSupportInfo.photoCameraOff) {
        	disableCameara();
        }
        
        if(mSupportInfo.clearSelectedTextPart) {
        	mMemoManager.clearSelectedTextPart();
        }
        
        if(mSupportInfo.showSelectedTextPart) {
        	mMemoManager.showSelectedTextPart();
        }
        
        if(mSupportInfo.isSelectedMemo) {
        	mMemoManager.isSelectedMemo();
        }
        
        if(mSupportInfo.showUrl)
        {
            String url = mSupportInfo.url;
        	if(!url.contains("://")) {
	        	if(url.startsWith("https"))
	        		url = "https://" + url;
	        	else if(url.startsWith("http"))
	        		url = "http://" + url;
	        	else
	        		url = "http://" + url;
        	}
        	Log.e("test", "url:" + url);
        	Uri uri = Uri.parse(url);
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	try {
        		mActivity.startActivity(intent);
        	} catch(Exception e) {
        		Log.e("Player4UX", "Couldn't open URL: " + url + ". " + e.getMessage());
        	}
        }
        
        if(mSupportInfo.setPreserveAspectRatio)
        {            
            positionGlView();
            mPreserveAspectRatio = mSupportInfo.preserveAspectRatio;
        }
        
        // Changing mShowAppLayer takes effect in positionAppObjects later in this same pass.
        if(mSupportInfo.setShowAppLayer)
            mShowAppLayer = mSupportInfo.showAppLayer;
        
        if(mSupportInfo.showAppLaunchUrl)
        {
            String url = mSupportInfo.appLaunchUrl;
            // The launch URL goes only to the listener; nothing is launched when none is set.
            if(mOnLaunchAppListener != null)
                mOnLaunchAppListener.onLaunchApp(url);
        }
        
        if(mSupportInfo.ispageName) {
            if(!pageName.equals(mSupportInfo.pageName)) {
            	pageName = mSupportInfo.pageName;
            	if(mOnPageChangedListener != null)
            		mOnPageChangedListener.onPageChanged(pageName);
            }
        }
        
        // Unlike the page name, the share message is forwarded every time the flag is set, even
        // when it repeats.
        if(mSupportInfo.isshareMsg) {
        	shareMsg = mSupportInfo.shareMsg;
        	shareMsgtype = mSupportInfo.shareMsgtype;
            if(mOnshareMsgListener != null)
            	mOnshareMsgListener.onshareMsg(shareMsg, shareMsgtype);
        }
        
        if(mSupportInfo.isVibrateAction) {
        	Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        	// The duration is in milliseconds, as Vibrator.vibrate expects.
        	v.vibrate(mSupportInfo.vibrateActionTime);
        }
        
        // Drains the whole queue; messages are dropped when no listener is set.
        while(BroadcastMessageQueue.size() > 0)
        {
            String message = BroadcastMessageQueue.poll();
            if(mOnMessageListener != null)
                mOnMessageListener.onMessage(message);
        }
        
        // update returns whether the frame changed; the frame is drawn now, but its buffers are
        // swapped only in update2.
        mGlRedraw = mGlView.update();
    	
        if(mGlRedraw)
            mGlView.draw();
        
        // Create and remove operations run before positioning, so new views are placed in the same
        // pass.
        handleAppObjects();     
        handleTextEditObjects();
        AudioManager.handleAudioOperations();
        
        // 콘텐츠 배치
        boolean appObjectsChanged = positionAppObjects();
        
        // A change stamps the current time; otherwise the stamp is cleared once it is older than
        // the report duration. For example, a change at 5000 ms and a quiet pass at 6200 ms gives
        // 1200 > 1000, so the stamp drops to 0 and dispatchDraw stops calling the updates.
        long curTime = System.currentTimeMillis();
        if(appObjectsChanged)
            mAppObjectsChangedTime = curTime;
        else if(curTime - mAppObjectsChangedTime > mAppObjectsChangedReportDuration)
            mAppObjectsChangedTime = 0;
        
        // Both measure specs are 0, which means UNSPECIFIED, so children take their natural sizes
        // before layout places them at their LayoutParams positions.
        measure(0, 0);
        layout(0, 0, getRight(), getBottom());
    }
    
    /**
     * The bars fill the margins around the content, or around the video during full-screen
     * playback. When the display height equals the content height the margins are left and right:
     * a 1280×720 display with 960×720 content gives barDim = 160. Otherwise they are top and
     * bottom.
     */
    void update2()
    {
        if(mGlRedraw)
            mGlView.swapBuffers();
        if(mPreserveAspectRatio)
        {          
            int curWidth = (int) getContentWidth(),
                curHeight = (int) getContentHeight();
            if(VideoManager.isPlayingFullscreenVideo())
            {
                curWidth = VideoManager.getVideoWidth();
                curHeight = VideoManager.getVideoHeight();
            }
            if(getDisplayHeight() == curHeight)
            {
                int barDim = (int) (getDisplayWidth() - curWidth) / 2;
                positionView(mAspectBar1, 0, 0, barDim, curHeight);
                positionView(mAspectBar2, (int) getDisplayWidth()-barDim, 0, (int) getDisplayWidth(), (int) getDisplayHeight());
            }
            else
            {
                int barDim = (int) (getDisplayHeight() - curHeight) / 2;
                positionView(mAspectBar1, 0, 0, (int) getDisplayWidth(), barDim);
                positionView(mAspectBar2, 0, (int) getDisplayHeight()-barDim, (int) getDisplayWidth(), (int) getDisplayHeight());
            }
        }
        else
        {
            positionView(mAspectBar1, 0, 0, 0, 0);
            positionView(mAspectBar2, 0, 0, 0, 0);            
        }
            
        if(VideoManager.isFullScreen())
            VideoManager.setRegion(0, 0, 0, 0);
    }
    
    public void update()
    {
        update1();
        update2();
    }
    
    public void stopVideo()
    {
        // A full-screen video is deactivated directly. An inline one is marked as force-stopped,
        // and the core is told by the current video id.
        if(VideoManager.isPlayingFullscreenVideo())
            VideoManager.deactivate();
        else
        {
            mForceVideoStop = true;
            CoreLib.notifyVideoStopped();
            CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
        }
    }
    
    void notifyVideoError()
    {
        // Follows the same path as an inline stop, so the core handles a failed video as a stopped
        // one.
        mForceVideoStop = true;
        CoreLib.notifyVideoStopped();
        CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
    }
    
    
    /**
     * Applies each pending core operation in order: type 1 creates a view, and any other type
     * removes the one with that id.
     */
    void handleAppObjects()
    {
        // If a video is playing in full-screen mode, do nothing (no support for app objects in full-screen mode)
        if(VideoManager.isFullScreen())
            return;
    
        if(CoreLib.existsAppObjectOperations()) {
            AppObjectOperation appObjOps[] = CoreLib.checkAppObjectOperations();
    
            for(AppObjectOperation appObjOp : appObjOps) {
            	Log.e("test", "appobj type : " + appObjOp.type);
                if(appObjOp.type == 1) { // 1 : create
                	if(appObjOp.appObjectType == 0) { // 0 : image
	                    MImageView view = new MImageView(mActivity);
	                    // The image file is resolved against the static content dir, and the path
	                    // is given by the operation's string data.
	                    view.setImageBitmap(BitmapFactory.decodeFile(getContentDir() + "/" + appObjOp.stringData));
	                    mAppObjects.put(appObjOp.id, new AppObjectData(view));
	                    addView(view);
                	}
                	else {
	                    WebView view = new WebView(mActivity);
	                    view.getSettings().setJavaScriptEnabled(true);
	                    view.getSettings().setDomStorageEnabled(true);
	                    // Returning false lets the WebView load followed links itself instead of
	                    // handing them to another app.
	                    view.setWebViewClient(new WebViewClient()
	                    {
	                    	@Override
	                    	public boolean shouldOverrideUrlLoading(WebView view, String url)
	                    	{
	                    		view.loadUrl(url);
	                    		return false;
	                    	}
	                    });
	                    // Mode 0 treats the string as a URL; any other mode loads it as inline
	                    // HTML.
	                    if(appObjOp.mode == 0) { // 0 : URL, 1 : HTML
	                    	view.loadUrl(appObjOp.stringData);
	                    }
	                    else  {
	                    	view.loadData(appObjOp.stringData, "text/html", null);
	                    }
	                    mAppObjects.put(appObjOp.id, new AppObjectData(view));
	                    view.requestFocus(View.FOCUS_DOWN);
	                    
	                    // Taking focus on press and release lets form fields in the page receive
	                    // keyboard input. Returning false leaves the touch to the WebView's own
	                    // handling.
	                    view.setOnTouchListener(new View.OnTouchListener() {
	                        @Override
	                        public boolean onTouch(View v, MotionEvent event) {
	                            switch (event.getAction()) {
	                                case MotionEvent.ACTION_DOWN:
	                                case MotionEvent.ACTION_UP:
	                                    if (!v.hasFocus()) {
	                                        v.requestFocus();
	                                    }
	                                    break;
	                            }
	                            return false;
	                        }
	                    });
	                    
	                    addView(view);	                    
                	}

                }
                else {
                    // The clip entry is dropped together with the view, so dispatchDraw no longer
                    // holds a rectangle for it.
                    AppObjectData data = mAppObjects.remove(appObjOp.id);
                    mViewClipRegions.remove(data.view);
                    removeView(data.view);
                }
            }
			
            // Bring aspect ratio bars to the front so that they cover app objects    
            mAspectBar1.bringToFront();
            // The bars are raised after every batch of operations, including batches that only
            // remove views.
            mAspectBar2.bringToFront();
        }
    }
    

    /**
     * Type 0 shows the field for an id, creating it on first use and hiding the one shown before;
     * type 1 hides the field shown last. Each show also requests focus and forces the soft
     * keyboard.
     */
    void handleTextEditObjects() {
        if(CoreLib.existsTextEditObjectOperations()) {
            TextEditObjectOperation textEditOps[] = CoreLib.checkTextEditObjectOperations();
            InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        	
            
            for(TextEditObjectOperation textEditOp : textEditOps) {
                if(textEditOp.type == 0) { // 0 : show, 1 : hide
                    TextEditObjectInfo textEditObjectInfo = new TextEditObjectInfo();
                    CoreLib.checkTextEditObjectInfo(textEditOp.id, textEditObjectInfo);
                    
                    if(mTextEditObjects.containsKey(textEditOp.id)) {
                    	// 이미 생성된 TextEdit객체
                		(mTextEditObjects.get(preEditText)).setFocusable(false);
                    	(mTextEditObjects.get(preEditText)).setVisibility(View.GONE);
                    	(mTextEditObjects.get(textEditOp.id)).setVisibility(View.VISIBLE);
                    	(mTextEditObjects.get(textEditOp.id)).setFocusable(true);
                    	(mTextEditObjects.get(textEditOp.id)).setFocusableInTouchMode(true);
                    	(mTextEditObjects.get(textEditOp.id)).requestFocus();
                    	
                    	// The id is recorded so the next show, hide or Done action can find this
                    	// field.
                    	preEditText = textEditOp.id;
                    	inputMethodManager.showSoftInput(mTextEditObjects.get(textEditOp.id), InputMethodManager.SHOW_FORCED);
                    }
                    else {
                    	// 아직 생성 되지 않은 TextEdit객체
                        if(mTextEditObjects.get(preEditText) != null) {
	                    	(mTextEditObjects.get(preEditText)).setFocusable(false);
	                    	(mTextEditObjects.get(preEditText)).setVisibility(View.GONE);
                        }
                		// Hides the previous field if there is one, then builds a single-line
                		// EditText whose Done key ends the input.
                		mActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	                    
                        int screenWidth = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	                    EditText editText = new EditText(mActivity);
	                    
                    	editText.setSingleLine();
	                    
                    	editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    	
                        editText.setTextSize(textEditObjectInfo.pointSize);
                        
                        // setTypeface replaces the previous style, so a field that is both bold
                        // and italic ends up italic only.
                        if(textEditObjectInfo.bold) {
                        	editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        }
                        if(textEditObjectInfo.italic) {
                    		editText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                        }

                        Log.i("test", "w = " + textEditObjectInfo.w + ", h = "+ textEditObjectInfo.h + ", mContentWidth = " + getContentWidth() + ", mContentHeight = " + getContentHeight());
                        
                        // Core sizes are on a 1024×768 reference, and the int arithmetic runs left
                        // to right. With content 2048×1536, w = 100 gives 100*2048/1024 = 200,
                        // then 200*1536/768 = 400. The height is not scaled, and x adds half the
                        // horizontal margin taken from the screen width.
                        editText.setLayoutParams(new LayoutParams(
                                textEditObjectInfo.w * (int) getContentWidth() / 1024 * (int) getContentHeight() / 768,
                                textEditObjectInfo.h,
                                (screenWidth-(int)getContentWidth())/2 + textEditObjectInfo.x * (int) getContentWidth() / 1024,
                                textEditObjectInfo.y * (int) getContentHeight() / 768));
                        
                        // On Done it hides the most recent field and sends this field's text to
                        // the core; returning false leaves the action unconsumed.
                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                			
                			@Override
                			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                				if(actionId == EditorInfo.IME_ACTION_DONE) {
                					(mTextEditObjects.get(preEditText)).setFocusable(false);
                					(mTextEditObjects.get(preEditText)).setVisibility(View.GONE);
                					
                					CoreLib.setTextEditObjTextString(editText.getText().toString());
                				}
                				return false;
                			}
                		});
                        
                        TextWatcher textWatcherInput = new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
							}
						};
						editText.addTextChangedListener(textWatcherInput);
                		
                        // The new field is stored and added without removing others, so earlier
                        // fields stay as GONE children.
                        mTextEditObjects.put(textEditOp.id, editText);
                        preEditText = textEditOp.id;
	                    addView(editText);
	                    editText.requestFocus();
	                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                }
                else if(textEditOp.type == 1) {
                	// 이전에 생성된 TextEdit객체의 모양을 없애는 로직
                	if(mTextEditObjects.get(preEditText) != null) {
                    	(mTextEditObjects.get(preEditText)).setFocusable(false);
                    	(mTextEditObjects.get(preEditText)).setVisibility(View.GONE);
                    	inputMethodManager.hideSoftInputFromWindow((mTextEditObjects.get(preEditText)).getWindowToken(), 0);
                	}
                }
            }
        }
    }

    /**
     * For each app object, reads its current info from the core and places the view at the
     * content-relative position plus the letterbox offset. The clip rectangle gets the same
     * offset. Returns true if any object's info differs from the copy kept from the previous pass,
     * and update1 uses that result to restart the change timer.
     */
    boolean positionAppObjects()
    {
        boolean appObjectChanged = false;
        Iterator<Map.Entry<Long, AppObjectData>> it = mAppObjects.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<Long, AppObjectData> pairs = it.next();            
            long id = pairs.getKey();
            AppObjectData data = pairs.getValue();
            
            CoreLib.checkAppObjectInfo(id, mAppObjectInfo);

            int dx = (int) ((getDisplayWidth() - getContentWidth()) / 2);
            int dy = (int) ((getDisplayHeight() - getContentHeight()) / 2);
            	
            positionView(data.view,
                    mAppObjectInfo.x + dx,
                    mAppObjectInfo.y + dy,
                    mAppObjectInfo.width,
                    mAppObjectInfo.height);
            
            // Set clipping region
            int cx = mAppObjectInfo.clipX + dx;
            int cy = mAppObjectInfo.clipY + dy;
            int cr = cx + mAppObjectInfo.clipWidth;
            int cb = cy + mAppObjectInfo.clipHeight;
            
            mViewClipRegions.put(data.view, new Rect(cx, cy, cr, cb));
            
            // See if app objects have been changed by the user
            if(!AppObjectInfo.equals(mAppObjectInfo, data.info))
            {
                appObjectChanged = true;
                data.info = mAppObjectInfo.clone();
            }
            // The hidden state is INVISIBLE, so the object still takes part in measure and layout.
            if(mShowAppLayer)
            {
                if(mAppObjectInfo.visible)
                    data.view.setVisibility(View.VISIBLE);
                else
                    data.view.setVisibility(View.INVISIBLE);
            }
            else
                data.view.setVisibility(View.INVISIBLE);
        } 
       
        return appObjectChanged;
    }

    /**
     * Does nothing until the GL content is loaded. Otherwise it fits the content's aspect ratio
     * into the layout and centres the GL view. For example, an 1280×800 layout (1.6) with 1024×768
     * content (1.333) keeps height 800 and sets width (int)(800*1.333) = 1066, with origin x = 640
     * − 533 = 107.
     */
    void positionGlView()
    {
        int displayWidth = getWidth(),
            displayHeight= getHeight();
        
        if(mGlView.isContentLoaded())
        {
            mOrigContentWidth = mContentInfo.width;
            mOrigContentHeight = mContentInfo.height;
            
            double contentAspect = mOrigContentWidth / mOrigContentHeight,
                   displayAspect = displayWidth / (double) displayHeight;
            
            setContentWidth(displayWidth);
            setContentHeight(displayHeight);

            // Without aspect preservation the content stretches to the full layout and no margins
            // remain.
            if(mPreserveAspectRatio) {
	            if(contentAspect > displayAspect)
	                setContentHeight((int)(getContentWidth() / contentAspect));
	            else
	                setContentWidth((int)(getContentHeight() * contentAspect));
            }
            
            // The display size is stored only after the content size, and both are static, so
            // other code reads both sizes from the last placement made here.
            setDisplayWidth(displayWidth);
            setDisplayHeight(displayHeight);

            mContentOrigin.x = (int) (displayWidth / 2 - getContentWidth() / 2.0);
            mContentOrigin.y = (int) (displayHeight / 2 - getContentHeight() / 2.0);
            positionView(mGlView,
                mContentOrigin.x,
                mContentOrigin.y,
                (int) getContentWidth(), 
                (int) getContentHeight());
            
            // The video controller is moved after the GL view, since it is placed against the new
            // content area.
            VideoManager.mControllerView.positionController();            
        }
    }
    
    public boolean isTrackVideos()
    {
        return vidStationaryDelay == 0;
    }
    
    public void setTrackVideos(boolean trackVideos)
    {
        if(trackVideos)
            vidStationaryDelay = 0;
        else
            vidStationaryDelay = 250;
    }
    
    public void setAntialiasing(boolean antiAliasing)
    {
        mGlView.setAntialiasing(antiAliasing);
    }
    
    public boolean isAntialiasing()
    {
        return mGlView.isAntialiasing();
    }
    
    /**
     * Writes position and size into the view's LayoutParams, which must be this class's type or
     * the cast throws. A video view is also made visible and raised, then the controller and the
     * app objects are raised above it. A null view is ignored.
     */
    public static void positionView(View v, int x, int y, int width, int height)
    {
        if(v != null)
        {
            if(v instanceof MVideoView)
            {
                v.setVisibility(View.VISIBLE);
                v.bringToFront();
                
                VideoManager.bringControllerToFront();
                
                bringAppObjectsToFront();
            }
            LayoutParams rParams = (LayoutParams) v.getLayoutParams();
            rParams.x = x;
            rParams.y = y;
            rParams.width = width;
            rParams.height = height;
            v.setLayoutParams(rParams);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        // Params that fail this test are passed through generateLayoutParams when a child is
        // added.
        return p instanceof LayoutParams;
    }
    
    public void setContentInfo(ContentInfo contentInfo)
    {
        mContentInfo = contentInfo;
    }
    
    public ContentInfo getContentInfo()
    {
        return mContentInfo;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        // Runs the same repositioning as an orientation change, this time using the new size.
        positionGlView();
        mMemoManager.setOrientation();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public static String getContentDir()
    {
        return mContentDir;
    }
    
    public static void setContentDir(String contentDir)
    {
        mContentDir = contentDir;
    }

    public static int getCurrentVideoTime()
    {
    	return VideoManager.currentTime();
    }

    
	/**
	 * While the memo dim layer is visible, touches are not handled. Outside the GL view only
	 * releases are forwarded, so a pointer pressed inside and released outside is still freed.
	 * Inside it, press, move and release go to the core in GL-local coordinates, and the event
	 * counts as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		if(mMemoManager.getDim().getVisibility() == View.VISIBLE) {
			Log.e("test", "onTouchEvent in dim");
		} else {
			if(!isTouchingInDrawingRegion(event)) {
				int action = event.getAction();
				switch(action & MotionEvent.ACTION_MASK)
	            {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_POINTER_DOWN:
	                	break;
	    
	                case MotionEvent.ACTION_MOVE:
	                	break;
	                	
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_POINTER_UP:
	                	if(!VideoManager.isFullScreen())
	                    {
	                        // The pointer index sits in the action's upper bits; for example,
	                        // action 0x0106 masks to ACTION_POINTER_UP with index 1.
	                        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
	                        		>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                        int pid = event.getPointerId(index);
	                        mEventPt.set(event.getX(index), event.getY(index));
	                        mEventPrevCoords.remove(pid);
	                        
	                        // Core library release event
	                        CoreLib.releaseEvent(pid, mEventPt.x, mEventPt.y);
	                        handled = true;
	                    }
	                	break;
	            }
			} else {
		        // A touch on a playing video is still reported but marked not to propagate, so the
		        // core can tell it apart.
		        boolean propagate = true;
		        boolean isVideoPlaying = false;
		        if(VideoManager.isPlaying() && VideoManager.isTouchingInVideoRegion(event))
		            isVideoPlaying = true;
		
		        if(isVideoPlaying)
		            propagate = false;
		
		        int action = event.getAction();
		        switch(action & MotionEvent.ACTION_MASK)
		        {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_POINTER_DOWN:
		                if(!VideoManager.isFullScreen())
		                {
		                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
		                    		>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		                    int pid = event.getPointerId(index);
		                    mEventPt.set(event.getX(index), event.getY(index));
		                    
		                    mEventPrevCoords.put(pid, new Point2D(mEventPt));
		                    
		                    // Core library press event
		                    CoreLib.pressEvent(pid, mEventPt.x, mEventPt.y, propagate);
		                }
		                break;
		                
		            case MotionEvent.ACTION_MOVE:
		                if(!VideoManager.isFullScreen())
		                {
		                    // A move event carries every pointer, so each one is checked. Only
		                    // pointers that were pressed and actually moved are sent on.
		                    for(int i = 0; i < event.getPointerCount(); ++i)
		                    {
		                        int pid = event.getPointerId(i);                        
		                        mEventPt.set(event.getX(i), event.getY(i));
		                        Point2D prevPt = mEventPrevCoords.get(pid);
		                        if(prevPt != null)
		                        {
		                            if(!prevPt.equals(mEventPt))
		                            {
		                                CoreLib.moveEvent(pid, mEventPt.x, mEventPt.y);
		                                prevPt.set(mEventPt);
		                            }
		                        }
		                    }
		                }
		                break;
		                
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_POINTER_UP:
		                if(!VideoManager.isFullScreen())
		                {
		                    int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
		                    		>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		                    int pid = event.getPointerId(index);
		                    mEventPt.set(event.getX(index), event.getY(index));
		                    mEventPrevCoords.remove(pid);
		                    
		                    // Core library release event
		                    CoreLib.releaseEvent(pid, mEventPt.x, mEventPt.y);
		                }
		                break;
		        }
				handled = true;
			}
		}
        
        return handled;
    }
	
	/**
	 * Tests only the first pointer's position against the GL view's stored params; points exactly
	 * on an edge count as outside.
	 */
	private boolean isTouchingInDrawingRegion(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		LayoutParams layoutParam = (LayoutParams)mGlView.getLayoutParams();
		
		return (x > layoutParam.x) && (x < layoutParam.x + layoutParam.width) &&
			(y > layoutParam.y) && (y < layoutParam.y + layoutParam.height);
	}
    
    public void setOnMessageListener(OnMessageListener l)
    {
        mOnMessageListener = l;
    }

    public void setOnLaunchAppListener(OnLaunchAppListener l)
    {
        mOnLaunchAppListener = l;
    }
    
    /**
     * Captures the whole GL view, or the SupportInfo save region. GL rows start at the bottom, so
     * the region's top is flipped: height 768, y 100, h 200 gives 468. Returns the saved path, or
     * null on IOException or when there is no GL view.
     */
    public String screenCapture(boolean isFull) {
    	if(mGlView != null) {
			try {
				Log.e("test", (int)mSupportInfo.photoSaveX+ " / "+(mGlView.mHeight-(int)mSupportInfo.photoSaveY-(int)mSupportInfo.photoSaveHeight) + " / " +(int)mSupportInfo.photoSaveWidth+ " / "+(int)mSupportInfo.photoSaveHeight);
				Log.e("test", mGlView.mWidth + " / "+mGlView.mHeight);
				return isFull ? mGlView.screenCapture() : mGlView.screenCapture((int)mSupportInfo.photoSaveX, (mGlView.mHeight-(int)mSupportInfo.photoSaveY-(int)mSupportInfo.photoSaveHeight), (int)mSupportInfo.photoSaveWidth, (int)mSupportInfo.photoSaveHeight);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    /**
     * Opens the default camera into a new preview at the given layout position. The size is capped
     * at the GL view's size, and the core is told the camera is on. Below SDK 8 a portrait-locked
     * content only shows a toast. Nothing happens while a camera is already open.
     */
    public void activeCamera(float x, float y, float width, float height) {
    	
    	if(checkCameraHardware(mActivity)) {
    		if(getContentInfo().orientation == 1 && Build.VERSION.SDK_INT <= 7) {
    			Toast.makeText(mActivity, "Camera Can't active, You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG).show();
    		} else if(mCamera == null) {
    			mPreview = new CameraPreview(mActivity, mActivity, defaultCameraId, this);
    	    	// Inserted at child index 2, so views at higher indexes draw over the preview.
    	    	addView(mPreview , 2);
    	    	mPreview.setVisibility(View.INVISIBLE);
    	    	
    			if(width > mGlView.mWidth) {
    				width = mGlView.mWidth;
    			}
    			if(height > mGlView.mHeight) {
    				height = mGlView.mHeight;
    			}
    	    	try{
    	    		mCamera = Camera.open(defaultCameraId); 
    	    	}catch(Exception e) {
    	    		e.printStackTrace();
    	    		Toast.makeText(mActivity, "System can't open camera. You need to reset memory or other using camera apps.", Toast.LENGTH_LONG).show();
    	    		System.gc();
    	    	}
    	    	cameraCurrentlyLocked = defaultCameraId;
    	    	mPreview.setCamera(mCamera , (int)(width) , (int)(height));
    	    	positionView(mPreview, (int)x, (int)y, (int)width, (int)height);
    	    	mPreview.setVisibility(View.VISIBLE);
    	    	
    	    	Log.e("test", "cameraParameter in active : " + (int)x + " / " + (int)y + " / " + (int)width + " / " + (int)height);
    	    	
    	    	Log.e("test", "camera active");
    	    	CoreLib.setCoreCameraState(true);
    		}
    	}
    	
    	for(int i = 0 ; i < getChildCount() ; i++) {
    		Log.e("test", getChildAt(i).toString());
    	}
    }

    
    /**
     * Releases the open camera before opening the next id, because a Camera can be held by only
     * one client at a time. Ids cycle modulo the count: with 2 cameras, id 1 moves to (1+1)%2 = 0.
     * With one camera a dialog is shown, and the same id is reopened.
     */
    public void switchCameraFrontBehind() {
    	Log.e("test", "switchCameraFrontBehind in MTopLayout");
    	if(mCamera != null) {
	    	if(Build.VERSION.SDK_INT < 9) {
	    		Toast.makeText(mActivity, "You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG).show();
	    	} else {
	    		if(numberOfCameras == 1) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    			builder.setMessage("Sorry, Can't using other Camera").setNeutralButton("Close", null);
	    			AlertDialog alert = builder.create();
	    			alert.show();
	    		}
	    		if(mCamera != null) {
	    			mCamera.stopPreview();
	    			mPreview.setCamera(null);
	    			mCamera.release();
	    			mCamera = null;
	    		}
	    		
		    	// The preview keeps its current size when the new camera is attached.
		    	mCamera = Camera.open((cameraCurrentlyLocked + 1) % numberOfCameras);
		    	cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
		    	mPreview.mCameraId = cameraCurrentlyLocked;
		    	
		    	mPreview.switchCamera(mCamera, mPreview.getWidth(), mPreview.getHeight());
	    	}
    	}
    	else {
    		Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
    		CoreLib.setCoreCameraState(false);
    	}
    }
    
    /**
     * Camera id 0 autofocuses first and captures only if focus succeeds; other ids capture at
     * once. With no camera open, a toast appears and the core is told the camera is off.
     */
    public void takePictureCamera() {
    	if(mCamera != null) {
    		if(cameraCurrentlyLocked == 0) {
    			try {
    				mCamera.autoFocus(new Camera.AutoFocusCallback() {
				        @Override
				        public void onAutoFocus(boolean success, Camera camera) {
				        	if(success) {
		            		    mPreview.takePictureCamera(cameraCurrentlyLocked);
				        	}
				        }
				    });
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
	    	} else {
	    		mPreview.takePictureCamera(cameraCurrentlyLocked);
	    	}
    	} else {
    		Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
    		CoreLib.setCoreCameraState(false);
    	}
    }
    
    /**
     * Safe to call repeatedly: each part runs only when its object exists, and the core's camera
     * state is always set to off.
     */
    public void disableCameara() {
    	Log.e("test", "camera disabled");
    	if(mPreview != null) {
    		mPreview.setVisibility(View.INVISIBLE);
    		removeView(mPreview);
    	}
    	if(mCamera != null) {
    		mPreview.setCamera(null);
    		mCamera.release();
    		mCamera = null;
    		Log.e("test", "camera released");
    	}
    	CoreLib.setCoreCameraState(false);
    }
    
    /**
     * True when either a back or a front camera feature is declared; otherwise it shows a toast
     * and returns false.
     */
    private boolean checkCameraHardware(Context context) {
    	boolean isCheck = false;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
        	Log.e("test", "Number of available camera");
            isCheck = true;
        }
        else if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
        	Log.e("test", "Number of available camera");
            isCheck = true;
		} else {
        	Toast.makeText(context, "No camera found ! You Can't using camera." , Toast.LENGTH_SHORT).show();
		}
        return isCheck;
    }
    
    public static interface OnMessageListener
    {
        public void onMessage(String message);
    }
    
    /**
     * Pointer position; set(float, float) subtracts the GL view's origin, so the stored values are
     * relative to the drawing area.
     */
    class Point2D
    {
        public float x,
                      y;
        public Point2D()
        {
            x = 0f;
            y = 0f;
        }
        public Point2D(Point2D rhs)
        {
            x = rhs.x;
            y = rhs.y;
        }
        /**
         * An overload, not an override of Object.equals, so it matches only exact float equality
         * and is not used by collections.
         */
        boolean equals(Point2D rhs)
        {
            return x == rhs.x && y == rhs.y;
        }
        void set(Point2D rhs)
        {
            x = rhs.x;
            y = rhs.y;
        }
        void set(float x, float y)
        {
            LayoutParams layoutParam = (LayoutParams)getGlView().getLayoutParams();
            this.x = x - layoutParam.x;
            this.y = y - layoutParam.y;
        }
        /**
         * A click means both axes moved less than 8 pixels.
         */
        public boolean isClick(Point2D rhs)
        {
            float absX = Math.abs(x - rhs.x),
                  absY = Math.abs(y - rhs.y);
            return absX < 8 && absY < 8;
        }
    }

    public static interface OnLaunchAppListener
    {
        public void onLaunchApp(String url);
    }
    
    /**
     * Pairs an overlay view with the info seen at its last placement. The first comparison is made
     * against a default-constructed info.
     */
    class AppObjectData
    {
        View           view;
        AppObjectInfo  info;
        public AppObjectData(View view)
        {
            this.view = view;
            info = new AppObjectInfo();
        }
    }
    
    public static double getContentWidth()
    {
        return mContentWidth;
    }
    
    public static void setContentWidth(double mContentWidth)
    {
        MTopLayout.mContentWidth = mContentWidth;
    }

    public static double getContentHeight()
    {
        return mContentHeight;
    }
    
    public static void setContentHeight(double mContentHeight)
    {
        MTopLayout.mContentHeight = mContentHeight;
    }

    public static double getDisplayWidth()
    {
        return mDisplayWidth;
    }
    
    public static void setDisplayWidth(double displayWidth)
    {
        MTopLayout.mDisplayWidth = displayWidth;
    }

    public static double getDisplayHeight()
    {
        return mDisplayHeight;
    }
    
    public static void setDisplayHeight(double displayHeight)
    {
        MTopLayout.mDisplayHeight = displayHeight;
    }

    public static boolean getShowAppLayer()
    {
        return mShowAppLayer;
    }
    
    /**
     * Raises the views in map iteration order, which HashMap does not define.
     */
    public static void bringAppObjectsToFront()
    {
        ArrayList<AppObjectData> appObjects = new ArrayList<AppObjectData>(mAppObjects.values());
        for (AppObjectData appObject : appObjects)
            appObject.view.bringToFront();
    }
    
    /**
     * Hiding uses GONE, so hidden objects also drop out of measure and layout until
     * positionAppObjects sets their visibility again.
     */
    public void setAppObjecetsVisible(boolean isVisible)
    {
    	if(isVisible){
    		ArrayList<AppObjectData> appObjects = new ArrayList<AppObjectData>(mAppObjects.values());
	        for (AppObjectData appObject : appObjects)
	            appObject.view.setVisibility(View.VISIBLE);
    	} else {
    		ArrayList<AppObjectData> appObjects = new ArrayList<AppObjectData>(mAppObjects.values());
	        for (AppObjectData appObject : appObjects)
	            appObject.view.setVisibility(View.GONE);
    	}
    }
    
    public static float getDpiScale()
    {
    	return mDpiScale;
    }
    
    public static String getModelName()
	{
		return Build.MODEL;
	}
	
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public SupportInfo getSupportInfo() {
		return mSupportInfo;
	}
	public void setSupportInfo(SupportInfo mSupportInfo) {
		this.mSupportInfo = mSupportInfo;
	}
	public MGLSurfaceView getGlView() {
		return mGlView;
	}
	public void setGlView(MGLSurfaceView mGlView) {
		this.mGlView = mGlView;
	}

    public void setOnPageChangedListener(OnPageChangedListener l)
    {
        mOnPageChangedListener = l;
    }
    
    public static void callbackPageChanged() {
    }
    public static interface OnPageChangedListener
    {
        public void onPageChanged(String pageName);
    }

    public void setshareMsgListener(OnshareMsgListener l)
    {
        mOnshareMsgListener = l;
    }
    
    public static interface OnshareMsgListener
    {
    	public void onshareMsg(String shareMsg, int MsgType);
    }
}
