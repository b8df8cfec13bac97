/*
 * Popup that shows one of four face images, chosen by the "flag" extra. Pressing OK plays the
 * matching sound and closes the popup; volume keys adjust the music stream while it is open.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import kr.co.renrivik.donghwahero.glrepair.R;

public class CameraPopup extends Activity implements View.OnClickListener {
	private AudioManager audio;
	ImageView popup;
	int num;
	Intent intent;
	/**
	 * The static player keeps the sound playing after this activity finishes, until the next
	 * popup's sound releases it.
	 */
	private static MediaPlayer mp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.camerapopup);

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		intent = getIntent();
		// Defaults to 1 when the extra is absent; values outside 1 to 4 leave the layout's own
		// image.
		num = intent.getIntExtra("flag", 1);
		popup = (ImageView)findViewById(R.id.camera_popup);
		if(num==1){
			popup.setImageResource(R.drawable.face_popup_01);
		}else if(num==2){
			popup.setImageResource(R.drawable.face_popup_02);
		}else if(num==3){
			popup.setImageResource(R.drawable.face_popup_03);
		}else if(num==4){
			popup.setImageResource(R.drawable.face_popup_04);
		}
		
		findViewById(R.id.camera_popup_ok).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, including those passed to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;

		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		return true;
	}


	public void onMusic(){
		// The old player is kept before mp is reassigned so it can be released once the new one
		// exists. If num is outside 1 to 4, mp is not reassigned, previous equals mp, and that
		// same player is started again without being released.
		MediaPlayer previous = mp;
		if(num==1){
			mp=MediaPlayer.create(this, R.raw.basic);
		}else if(num==2){
			mp=MediaPlayer.create(this, R.raw.smile);
		}else if(num==3){
			mp=MediaPlayer.create(this, R.raw.cry);
		}else if(num==4){
			mp=MediaPlayer.create(this, R.raw.angry);
		}
		// The previous popup's player is released once a new one replaces it.
		if(previous!=null && previous!=mp){
			previous.release();
		}

		mp.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_popup_ok:
			onMusic();
			finish();
			break;

		}
	}
}
