/*
 * Runs one shared video player inside an MTopLayout parent, shown either filling the display or
 * inside a caller-given region. init must run first: it builds the video view, a transparent cover
 * frame with a spinner, a black layout-over frame, an aspect bar and a controller view, and adds
 * them to the parent. activate or activateRegion then starts playback through activateVideoPlayer,
 * positionVideoPlayer sizes the view, and setRegion moves, shows or hides it as the region
 * changes. All state lives in static fields shared by these calls, and deactivate, also run when
 * playback completes, stops playback and sends the stop notifications at most once per activation.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class VideoManager {
	static MVideoView videoView = null;
	static VideoControllerView mControllerView = null;
	static boolean mIsVideoPaused = false;
	static ViewGroup mParent = null;
	static Activity mActivity = null;
	private static int mVideoHeight = 0, mVideoWidth = 0;
	static int mVideoId = 0;
	static float mStartTime = 0f;
	
	// fullscreen video variables
	static FrameLayout mVideoCoverFrame, mLayoutOverFrame;
	static ImageView mLayoutOverIV;
	static ProgressBar mVideoCoverProgress;
	static boolean mShowControls;
	static String mFileName;
	static boolean mIsUrl;	
	static MImageView mAspectBar;
	static boolean mIsFullScreen;
	enum VideoState {Region, Fullscreen, NotPlaying}
	/**
	 * Chooses between fitting the display and using the region size, and gates setRegion;
	 * NotPlaying makes setRegion only hide the player.
	 */
	static VideoState mVideoState = VideoState.NotPlaying;
	private static int mRegionWidth, mRegionHeight;
	/**
	 * Starts true, so the first setRegion before any activation does not pause or hide anything.
	 */
	private static boolean mVideoHidden = true;
	/**
	 * Reset by each activation and set by deactivate, so a second deactivate for the same video
	 * sends no repeat stop notifications.
	 */
	private static boolean mNotifyVideoStopped = false;

	public static void init(Activity activity, ViewGroup parent)
	{
		mActivity = activity;
		mParent = parent;

		// The parent must be an MTopLayout, or this cast throws ClassCastException;
		// isTouchingInVideoRegion and stopVideo rely on the same type.
		videoView = new MVideoView(mActivity, (MTopLayout) mParent);
        videoView.setZOrderMediaOverlay(true);
		mParent.addView(videoView);
		
		mVideoCoverFrame = new FrameLayout(mActivity);
		mVideoCoverFrame.setVisibility(View.INVISIBLE);
		mVideoCoverFrame.setBackgroundColor(Color.TRANSPARENT);
		
		// create progress spinner and add to frame
		mVideoCoverProgress = new ProgressBar(mActivity);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		mVideoCoverProgress.setLayoutParams(progressParams);
		mVideoCoverFrame.addView(mVideoCoverProgress);
		// Added here and again in activateVideoPlayer; that second add catches the
		// IllegalStateException Android throws when the frame still has a parent.
		mParent.addView(mVideoCoverFrame);

		mLayoutOverFrame = new FrameLayout(mActivity);
		mLayoutOverFrame.setVisibility(View.INVISIBLE);
		mLayoutOverFrame.setBackgroundColor(Color.BLACK);
		
		// create layout-over image and add to frame
		mLayoutOverIV = new ImageView(mActivity);
		mLayoutOverIV.setImageResource(mActivity.getResources().getIdentifier("ntv_layoutover", "drawable", mActivity.getPackageName()));
		FrameLayout.LayoutParams layoutoverparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutoverparams.gravity = Gravity.CENTER;
		mLayoutOverIV.setLayoutParams(layoutoverparams);
		mLayoutOverFrame.addView(mLayoutOverIV);
		mParent.addView(mLayoutOverFrame);

		mIsFullScreen = false;
		mAspectBar = new MImageView(mActivity);
		mParent.addView(mAspectBar);
		mAspectBar.setVisibility(View.GONE);
		
		mControllerView = new VideoControllerView(mActivity);
		mControllerView.setOnFullScreenListener(new VideoControllerView.OnFullScreenListener() {

			@Override
			public void onFullScreen() {
				// Flips the fullscreen flag and orientation but leaves mVideoState alone, so a
				// region video toggled here stays Region while positionVideoPlayer and setRegion
				// size it from mIsFullScreen.
				if (mIsFullScreen) {
					mIsFullScreen = false;
					MTopLayout.setOrientationForVideo(false);				
				} else {
					mIsFullScreen = true;
					MTopLayout.setOrientationForVideo(true);
				}
			}
		});		
	}
	
	public static void activate(int id, String fileName, boolean isUrl, final boolean showControls, float startTime)
	{
		MTopLayout.setOrientationForVideo(true);
		mVideoState = VideoState.Fullscreen;
		mIsFullScreen = true;
		activateVideoPlayer(id, fileName, isUrl, showControls, startTime);		
		positionVideoPlayer(0,  0, (int)MTopLayout.getContentWidth(), (int)MTopLayout.getContentHeight());
		// The listener stays set until activateRegion clears it, refitting the view to the content
		// area on each size change and dropping the cover frame and the black background
		// deactivate leaves.
		videoView.setOnSizeChangedListener(new CVideoView.OnSizeChangedListener(){
			@Override
			public void onSizeChanged() {
				positionVideoPlayer(	0, 
								0, 
								(int)MTopLayout.getContentWidth(), 
								(int)MTopLayout.getContentHeight());	
				mVideoCoverFrame.setVisibility(View.INVISIBLE);
				mParent.removeView(mVideoCoverFrame);
				videoView.setBackgroundColor(Color.TRANSPARENT);
				
			}}
		);		
	}

	public static void activateRegion(int id, String fileName, int x, int y, int width, int height, boolean isUrl, final boolean showControls, float startTime)
	{		
		mVideoState = VideoState.Region;
		mIsFullScreen = false;
		mRegionWidth = width;
		mRegionHeight = height;
		// A fullscreen video's size listener would otherwise fill the content area with this one.
		videoView.setOnSizeChangedListener(null);
		activateVideoPlayer(id, fileName, isUrl, showControls, startTime);
		positionVideoPlayer(x, y, width, height);
	}	
	
	/**
	 * Stores the request in the shared fields that getFullPath and setRegion read later, so these
	 * assignments must come before setVideoPath.
	 */
	private static void activateVideoPlayer(final int id, String fileName, boolean isUrl, final boolean showControls, float startTime)
	{
		mNotifyVideoStopped = false;
		mVideoId = id;
		mFileName = fileName;
		mIsUrl = isUrl;
		mShowControls = showControls;
		mStartTime = startTime;
 
		enableVideoPlayer();

		mVideoCoverFrame.setVisibility(View.VISIBLE);
		try {
			mParent.addView(mVideoCoverFrame);
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}

		// don't show controls until video is playing
		// show controls when video is clicked
		if (showControls) {
			videoView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (mControllerView.isShowing())
						mControllerView.hide();
					else
						mControllerView.show();
					// Returning false lets the touch keep travelling to other handlers after the
					// controls toggle.
					return false;
				}
			});
		} else {
			// An earlier video's toggle must not reach a video shown without controls.
			videoView.setOnTouchListener(null);
		}

		videoView.setVideoPath(getFullPath(MTopLayout.getContentDir()));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				
				// Fires once per prepare, before the controller is attached, whether or not
				// controls are shown.
				CoreLib.notifyVideoPlayed(mVideoId);				
				if (showControls) {				
					mControllerView.setAnchorView(mParent);
						mControllerView.setMediaPlayer(videoView);
						mControllerView.show();
						mControllerView.initPauseBtn();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				deactivate();
			}
		});
		videoView.start();
		
		if (mStartTime != 0) {
			// Start time is in seconds and seekTo takes milliseconds, so 2.5 becomes 2500; a start
			// time of zero skips the seek.
			videoView.seekTo((int)(mStartTime * 1000));
		}
		mVideoHidden = false; 
	}
	
	public static void deactivate()
	{
		
		// Runs whichever mode played, so a region video also restores the normal orientation here.
		MTopLayout.setOrientationForVideo(false);
		mIsFullScreen = false;
		mVideoState = VideoState.NotPlaying;
		videoView.stopPlayback();
		videoView.setBackgroundColor(Color.BLACK);
		mAspectBar.setVisibility(View.GONE);
		
		// Notifications go out before the player is hidden and made invisible.
		if (!mNotifyVideoStopped) {
			mNotifyVideoStopped = true;
			CoreLib.notifyVideoStopped();			
			CoreLib.notifyVideoStoppedById(mVideoId);
		}
		hideVideoPlayer();
		disableVideoPlayer();
		mControllerView.hide();
	}

	/**
	 *  Positions, shows or hides the video player for the given region.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void setRegion(int x, int y, int width, int height) {		
		// Allows five pixels of slack on each edge: with content width 1280, x 1200 and width 84
		// give 1284 < 1285 and pass, while x of -5 fails.
		boolean isWithinBounds = (x > -5 && x + width < MTopLayout.getContentWidth() + 5) && (y > -5 && y + height < MTopLayout.getContentHeight() + 5);
		if (mVideoState != VideoState.NotPlaying) {
			if (isWithinBounds) { 
				mLayoutOverFrame.setVisibility(View.INVISIBLE);
			} else {				
				// Only on this model does an out-of-bounds region show the black layout-over
				// frame; elsewhere the region is treated as in bounds, so the video follows it
				// partly off-screen.
				if (Build.MODEL.contentEquals("SHW-M500W")) {
					
					// Content is centred in the display, so a 1920 display with 1280 content gives
					// dx 320 added to the region x.
					int dx = (int)((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
					int dy = (int)((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
					MTopLayout.positionView(mLayoutOverFrame, x + dx, y + dy, width, height);	
					mLayoutOverFrame.setVisibility(View.VISIBLE);
				} else {
					isWithinBounds = true;
				}
			}
		}
				
		if (mVideoState != VideoState.NotPlaying && isWithinBounds) {					
				
			// A position above zero means playback has begun, so the spinner cover is removed and
			// the view made transparent.
			if (videoView.getCurrentPosition() > 0) {
				mVideoCoverFrame.setVisibility(View.INVISIBLE);
				mParent.removeView(mVideoCoverFrame);
				videoView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				mVideoCoverFrame.setVisibility(View.VISIBLE);
			} 
			if (MTopLayout.getShowAppLayer()) {
				if (mIsFullScreen) {
					positionVideoPlayer(	0, 
											0, 
											(int)MTopLayout.getDisplayWidth(), 
											(int)MTopLayout.getDisplayHeight());
					mAspectBar.setVisibility(View.VISIBLE);
				} else {
					// Uses the size stored at activateRegion, not the width and height passed
					// here; only x and y move the video.
					positionVideoPlayer( x, y, mRegionWidth, mRegionHeight);
					mAspectBar.setVisibility(View.GONE);
				}
				// Playback restarts and controls reappear only when coming back from hidden, not
				// on every region update, and the controls only for a video activated with them.
				if (mVideoHidden) {
					videoView.start();
					if (mShowControls)
						mControllerView.show();
				}
				mVideoHidden = false;
			} else {
				hideVideoPlayer();				
			}			
		} else if (!mVideoHidden){
			videoView.pause();
			hideVideoPlayer();			
		}
		
		
	}
	/**
	 * Milliseconds, and 0 whenever the video is paused or stopped, not just before it starts.
	 */
	public static int currentTime() {
		return videoView != null && videoView.isPlaying() ? 
					videoView.getCurrentPosition() : 0;
		
	}

	public static void resume() {	
		videoView.resume();
	}

	public static void pause() {		
		videoView.pause();
		// Clears only the flag; orientation and mVideoState stay as they were.
		if (mIsFullScreen) {
			mIsFullScreen = false;
		}			
	}

	public static void onDestroy() {
		videoView.onDestroy();		
		mParent.removeView(videoView);		
	}

	public static boolean isPlaying() {
		return videoView != null ? videoView.isPlaying() : false;
	}

	/**
	 * True in the last 300 ms of a playing video; a duration of -1 or 0 counts as unknown and
	 * gives false.
	 */
	boolean isAboutToComplete() {
		return videoView != null && videoView.isPlaying() && 
				videoView.getDuration() != -1 && 
				videoView.getDuration() != 0 && 
				videoView.getDuration() - videoView.getCurrentPosition() < 300;
	}


	public static boolean isTouchingInVideoRegion(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		MTopLayout.LayoutParams layoutParam = (MTopLayout.LayoutParams) videoView.getLayoutParams();
		// Strict comparisons leave touches on the exact border outside; the layout params hold the
		// last spot given to positionVideoPlayer.
		return (x > layoutParam.x && x < layoutParam.x + layoutParam.width)
				&& (y > layoutParam.y && y < layoutParam.y + layoutParam.height);
	}
	
	
	/**
	 * Fullscreen fits the video to the display keeping its aspect: a 640x480 video on 1920x1080
	 * has aspect 1.33 below 1.78, so it becomes 1440x1080 at x 240, y 0.
	 */
	public static void positionVideoPlayer(int video_x, int video_y, int video_width, int video_height)
	{
		int dx = (int)((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
		int dy = (int)((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
		
		int cx = video_x + dx;
		int cy = video_y + dy;
		int cw = video_width;
		int ch = video_height;
		if (isPlayingFullscreenVideo() || mIsFullScreen) {
			 cx = 0;
			 cy = 0;
			 cw = (int)MTopLayout.getDisplayWidth();
			 ch = (int)MTopLayout.getDisplayHeight();
		}
		
		int ax = cx;
		int ay = cy;
		int aw = cw;		
		int ah = ch;
		if (isPlayingFullscreenVideo() || mIsFullScreen) {
			int width = videoView.getVideoWidth();
			int height = videoView.getVideoHeight();
			// Before the video size is known width is 0, so the view fills the whole area without
			// aspect fitting.
			if (width > 0) {
				float aspect = (float)width / height;
				float regionAspect = (float)cw / ch;
				if (aspect > regionAspect) {
					aw = cw;
					ah = (int)(cw / aspect);
				} else {
					aw = (int)(ch * aspect);
					ah = ch;
				}				
				ax = (cw / 2) + cx - (aw / 2);
				ay = (ch / 2 ) + cy - (ah / 2) ;
			}		
		}
		
		// Stores the fitted size, not the requested one, for getVideoWidth and getVideoHeight.
		setVideoHeight(ah);
		setVideoWidth(aw);
		
		MTopLayout.positionView(videoView, ax, ay, aw, ah);
		MTopLayout.positionView(mVideoCoverFrame, ax, ay, aw, ah);		
	}
		
	public static boolean isPlayingFullscreenVideo()
	{
		return mVideoState == VideoState.Fullscreen;
	}
	
	public static String getFullPath(String contentDir) {	
		
		// A local file "a.mp4" with content dir "/data/c" becomes "/data/c/a.mp4"; a URL is used
		// as given.
		return mIsUrl ? mFileName : (contentDir + "/" + mFileName);
	}
	
	private static void enableVideoPlayer()
	{
		videoView.setVisibility(View.VISIBLE);		
	}
	private static void disableVideoPlayer()
	{
		videoView.setVisibility(View.INVISIBLE);
	}
	
	
	public static void hideVideoPlayer()
	{
		// Hides by a zero-size placement while leaving visibility as is, so setRegion can bring
		// the player back by repositioning and restarting it.
		MTopLayout.positionView(videoView, 0, 0, 0, 0);
		mVideoHidden = true;
		mControllerView.hide();
		
		mVideoCoverFrame.setVisibility(View.INVISIBLE);
		mParent.removeView(mVideoCoverFrame);
	}

	public static int getVideoWidth() {
		return mVideoWidth;
	}

	public static void setVideoWidth(int videoWidth) {
		mVideoWidth = videoWidth;
	}

	public static int getVideoHeight() {
		return mVideoHeight;
	}

	public static void setVideoHeight(int videoHeight) {
		mVideoHeight = videoHeight;
	}

	public static boolean isFullScreen() {
		return mIsFullScreen;
	}

	public static void bringControllerToFront() {
		mControllerView.bringToFront();
	}

	/**
	 * Hands the stop to the MTopLayout parent rather than calling deactivate here.
	 */
	public static void stopVideo() {
		((MTopLayout)mParent).stopVideo();
	}
}
