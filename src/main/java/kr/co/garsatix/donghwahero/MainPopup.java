/*
 * Shows a dialog-style screen over a blurred background that asks whether to go on to FaceSelect.
 * The OK button finishes this popup and opens FaceSelect; the other button just closes it. Volume
 * keys adjust the music stream.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kr.co.renrivik.donghwahero.glrepair.R;

//사진 촬영하기
public class MainPopup extends Activity implements View.OnClickListener {
	private AudioManager audio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.mainpopup);
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		findViewById(R.id.main_ok).setOnClickListener(this);
		findViewById(R.id.main_no).setOnClickListener(this);
	}
	/**
	 * Volume keys change the music stream and show the system volume UI. Other keys go to super,
	 * yet true is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		break;
		default:
			super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.main_ok:
				intent = new Intent(this, FaceSelect.class);
				// CLEAR_TOP reuses an existing FaceSelect in the task by removing the activities
				// above it; finish is called first, so this popup is gone either way.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
				break;
			case R.id.main_no:
				finish();
				break;
		}
	}
	

}
