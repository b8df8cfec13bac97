/*
 * Video view that reports playback back to its MTopLayout: an error shows an OK dialog and calls
 * notifyVideoError, while completion and onPause both call stopVideo. onMeasure takes whatever
 * size the parent offers and ignores the video's own dimensions.
 */
package kr.co.welrirex.playercore;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;

public class MVideoView extends CVideoView
{
	Context mContext;
	MTopLayout mLayout;
	String mPath;
	public MVideoView(Context context, MTopLayout topView )
	{
		super(context);
		mContext = context;
		mLayout = topView;
		setOnErrorListener (new MediaPlayer.OnErrorListener() 
		{
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage("Could not play video")
				.setPositiveButton("OK",null)
				.show();
				mLayout.notifyVideoError();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				mLayout.stopVideo();
			}
		});
	}

	
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(0, widthMeasureSpec);
	    int height = getDefaultSize(0, heightMeasureSpec);
	    setMeasuredDimension(width, height);
	}

	public void onDestroy()
	{
	}
	
	public void onPause()
	{
		mLayout.stopVideo();
	}
	
	@Override
	public void setVideoPath(String path) 
	{
		super.setVideoPath(path);
		mPath = path;
	}
	
	/**
	 * Example: duration 10000 and position 9750 leave 250, under 300, so this returns true while
	 * playing; durations of -1 or 0 always give false.
	 */
	public boolean isAboutToComplete()
	{
		return isPlaying() && getDuration() != -1 && getDuration() !=0 && getDuration()- getCurrentPosition() < 300;
	}
	
}
