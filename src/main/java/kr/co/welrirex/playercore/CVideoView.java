package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that also tells the video's own size. (first form)
 */
public class CVideoView extends VideoView
{
    public interface OnSizeChangedListener
    {
        void onSizeChanged();
    }

    public CVideoView(Context context)
    {
        super(context);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener)
    {
    }

    public int getVideoWidth()
    {
        return 0;
    }

    public int getVideoHeight()
    {
        return 0;
    }
}
