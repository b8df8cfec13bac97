/*
 * Inflates its controls by resource name and drives a MediaPlayerControl. While shown, it places
 * itself across the bottom of VideoManager.videoView's rectangle inside the anchor. A
 * once-a-second runnable on the main looper keeps the seek bar and time labels current. That
 * runnable is posted by show and removed by hide, and the seek bar maps its 0 to 1000 range onto
 * the player's duration in both directions.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The player's video controller: pause/play, a seek bar, the current and total time and a
 * full-screen button. Shown inside the anchor (the MTopLayout) at the bottom of the video's
 * rectangle.
 */
public class VideoControllerView extends FrameLayout
{
    /**
     * Told when the full-screen button is tapped, before the button's art is refreshed.
     */
    public interface OnFullScreenListener
    {
        void onFullScreen();
    }

    private OnFullScreenListener mFullScreenListener;
    /**
     * May be null; every use checks it first.
     */
    private MediaController.MediaPlayerControl mPlayer;
    /**
     * The view that show adds this controller to; it must be set before show does anything.
     */
    private ViewGroup mAnchor;
    /**
     * True exactly while this view is added to the anchor; it also ends the progress loop.
     */
    private boolean mShowing;
    private ImageButton mPauseButton, mFullScreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime, mEndTime;
    /**
     * Bound to the main looper so progress updates touch the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // While shown, the seek bar and times follow the playback once a second.
    private final Runnable mShowProgress = new Runnable()
    {
        @Override
        public void run()
        {
            setProgress();
            if (mShowing)
                mHandler.postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Context context)
    {
        super(context);
        // Layout, view ids and drawables are looked up by name in the running app's package, so
        // the host app must provide resources with these ntv_ names.
        LayoutInflater.from(context).inflate(id("ntv_media_controller", "layout"), this, true);
        mPauseButton = (ImageButton) findViewById(id("ntv_pause", "id"));
        mProgress = (SeekBar) findViewById(id("ntv_mediacontroller_progress", "id"));
        mCurrentTime = (TextView) findViewById(id("ntv_time_current", "id"));
        mEndTime = (TextView) findViewById(id("ntv_time", "id"));
        mFullScreenButton = (ImageButton) findViewById(id("ntv_fullscreen", "id"));
        // Progress is kept in thousandths of the duration.
        mProgress.setMax(1000);

        mPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPlayer == null)
                    return;
                if (mPlayer.isPlaying())
                    mPlayer.pause();
                else
                    mPlayer.start();
                // Refreshes the button art to the new playing state.
                initPauseBtn();
            }
        });
        mFullScreenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mFullScreenListener != null)
                    mFullScreenListener.onFullScreen();
                // Refreshes the icon after the listener has had the chance to switch modes.
                updateFullScreen();
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // Only a user's drag seeks; the progress set by setProgress each second is ignored
                // here.
                if (!fromUser || mPlayer == null)
                    return;
                // Long math avoids overflow: for example, a 90000 ms duration at progress 250
                // seeks to 22500 ms. An int product would overflow for durations over about
                // 2147483 ms.
                int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
                mPlayer.seekTo(position);
                mCurrentTime.setText(stringForTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public void onStopTrackingTouch(SeekBar bar) {}
        });
    }

    private int id(String name, String type)
    {
        // Returns 0 when no resource of that name and type exists.
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    public void setOnFullScreenListener(OnFullScreenListener listener)
    {
        mFullScreenListener = listener;
    }

    public void setAnchorView(ViewGroup view)
    {
        mAnchor = view;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player)
    {
        mPlayer = player;
        // Refreshes both buttons for the new player.
        initPauseBtn();
        updateFullScreen();
    }

    public void show()
    {
        // Does nothing if already showing or if no anchor is set.
        if (mShowing || mAnchor == null)
            return;
        // Added at 0,0 first; positionController then moves it into place once it is marked as
        // showing.
        mAnchor.addView(this, new MTopLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
        mShowing = true;
        positionController();
        initPauseBtn();
        updateFullScreen();
        mHandler.post(mShowProgress);
    }

    public void hide()
    {
        if (!mShowing)
            return;
        // The pending update is removed first, so it cannot run after the view leaves the anchor.
        mHandler.removeCallbacks(mShowProgress);
        mAnchor.removeView(this);
        mShowing = false;
    }

    public boolean isShowing()
    {
        return mShowing;
    }

    /** Shows the pause art while playing and the play art otherwise. */
    public void initPauseBtn()
    {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(id(playing ? "ntv_selector_media_pause" : "ntv_selector_media_play", "drawable"));
    }

    private void updateFullScreen()
    {
        // The region icon shows while in full screen, the full-screen icon otherwise.
        mFullScreenButton.setImageResource(id(VideoManager.isFullScreen() ? "ntv_selector_media_region" : "ntv_selector_media_fullscreen", "drawable"));
    }

    /** Places the controller across the bottom of the video's rectangle. */
    public void positionController()
    {
        // Nothing to place when hidden or when there is no video view.
        if (!mShowing || VideoManager.videoView == null)
            return;
        MTopLayout.LayoutParams video = (MTopLayout.LayoutParams) VideoManager.videoView.getLayoutParams();
        // Measured at exactly the video's width, with free height, to find the controller's
        // natural height. A negative width is measured as 0.
        measure(MeasureSpec.makeMeasureSpec(Math.max(video.width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getMeasuredHeight();
        // Bottom-aligned: a video at y 100 with height 400 and a controller 60 tall puts the
        // controller's top at 440.
        MTopLayout.positionView(this, video.x, video.y + video.height - height, video.width, height);
    }

    private void setProgress()
    {
        if (mPlayer == null)
            return;
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown or zero duration leaves the seek bar as it is. For example, 30000 of 120000
        // ms gives progress 250.
        if (duration > 0)
            mProgress.setProgress((int) (1000L * position / duration));
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
    }

    private static String stringForTime(int ms)
    {
        // Minutes are not wrapped into hours: 125000 ms gives 2:05, and 3725000 ms gives 62:05.
        // Locale.US keeps the digits ASCII.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
