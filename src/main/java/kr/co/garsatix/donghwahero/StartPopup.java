/*
 * Shows a start popup from the startpopup layout with the window behind blurred, closing when its
 * OK button is pressed. While it is open, the volume keys change the music stream and show the
 * system volume UI.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import kr.co.renrivik.donghwahero.glrepair.R;

public class StartPopup extends Activity implements OnClickListener {

	Intent intent;
	ImageView popup;
	private AudioManager audio;
	private static MediaPlayer mp = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Must run before setContentView, or the title bar cannot be removed.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
    	setContentView(R.layout.startpopup);
    	audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	findViewById(R.id.start_popup_ok).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			 super.onKeyDown(keyCode, event);
		}
		// Every key is reported as handled, whatever super.onKeyDown returned.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.start_popup_ok:
			finish();
			break;
		}
	}
	
	
    
}
