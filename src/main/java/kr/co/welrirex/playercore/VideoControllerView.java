package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.view.ViewGroup;

/**
 * The player's video controller. (first form)
 */
public class VideoControllerView extends FrameLayout
{
    public interface OnFullScreenListener
    {
        void onFullScreen();
    }

    public VideoControllerView(Context context)
    {
        super(context);
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {}
    public void setAnchorView(ViewGroup view) {}
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {}
    public void show() {}
    public void hide() {}
    public boolean isShowing() { return false; }
    public void initPauseBtn() {}
    public void positionController() {}
}
