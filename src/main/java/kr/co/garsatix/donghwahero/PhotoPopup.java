/*
 * Shows a dialog-style popup over a blurred background with two choices, each of which finishes
 * the popup before starting the next screen. OK opens Player4UxActivity and the other button opens
 * FaceSelect. Both use CLEAR_TOP, so an existing copy of the target in the task is brought forward
 * with the activities above it removed.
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

public class PhotoPopup extends Activity implements View.OnClickListener {
	private AudioManager audio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.photopopup);
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		findViewById(R.id.photo_ok).setOnClickListener(this);
		findViewById(R.id.photo_no).setOnClickListener(this);
	}
	/**
	 * Only the two volume keys are acted on, moving the music stream with the system UI shown;
	 * true is returned for every key.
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
			// Unlike MainActivity's player button, this path does not stop the background service
			// before the player starts.
			case R.id.photo_ok:
				intent = new Intent(this, Player4UxActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
				break;
			case R.id.photo_no:
				intent = new Intent(this, FaceSelect.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
				break;
		}
	}
	

}
