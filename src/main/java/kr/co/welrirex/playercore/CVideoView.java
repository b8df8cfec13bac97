package kr.co.welrirex.playercore;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * VideoView that also tells the video's own size. VideoView keeps its own listeners on its
 * MediaPlayer, so the size is read from the player handed to the prepared listener: this view
 * keeps that listener for itself and passes the event on to the one set from outside, after
 * telling the size (so what the prepared listener places sees the video's final rectangle).
 */
public class CVideoView extends VideoView
{
    public interface OnSizeChangedListener
    {
        void onSizeChanged();
    }

    private OnSizeChangedListener mOnSizeChangedListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private int mVideoWidth, mVideoHeight;

    public CVideoView(Context context)
    {
        super(context);
        // The listener is installed on super because this class's override only stores listeners
        // set from outside.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // The size is reported only when both sides are positive. Media with no picture (0
                // x 0) never triggers it.
                if (mVideoWidth > 0 && mVideoHeight > 0 && mOnSizeChangedListener != null)
                    mOnSizeChangedListener.onSizeChanged();
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        // The internal listener stays in place. This one is called after the size is known, and
        // null turns it off.
        mOnPreparedListener = listener;
    }

    /** A new video's size is unknown (0) until it is prepared. */
    @Override
    public void setVideoPath(String path)
    {
        // Reset before loading, so readers never see the previous video's size.
        mVideoWidth = mVideoHeight = 0;
        super.setVideoPath(path);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener)
    {
        mOnSizeChangedListener = listener;
    }

    public int getVideoWidth()
    {
        // Stays 0 until the video is prepared.
        return mVideoWidth;
    }

    public int getVideoHeight()
    {
        return mVideoHeight;
    }
}
