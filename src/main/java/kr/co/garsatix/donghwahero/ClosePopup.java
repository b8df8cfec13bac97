/*
 * Exit confirmation dialog. OK closes this popup, stops the app's service, finishes MainActivity
 * and ends the process; No only closes the popup. Volume keys adjust music volume, and every key
 * is reported as handled.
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

public class ClosePopup extends Activity implements View.OnClickListener {
	private AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.closepopup);

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		findViewById(R.id.close_ok).setOnClickListener(this);
		findViewById(R.id.close_no).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_ok:
			finish();
			// setPackage makes the implicit action intent explicit to this app, which stopService
			// requires from API 21 on.
			stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));
			// MainActivity.mainActivity is used without a null check.
			MainActivity.mainActivity.finish();
            // System.exit ends the whole process, so nothing left on the back stack stays in
            // memory.
            System.exit(0);
			break;
		case R.id.close_no:
			finish();
			break;
		}
	}
}
