/*
 * Shows a face-selection screen that previews up to four face images and lets the user go on to
 * one of two camera screens or back to the main screen. onCreate binds the views, chooses between
 * saved PNGs in the fairytalehero/face folder on external storage and bundled drawables, and wires
 * the click handlers. The sound and sound2 icons stand for unmuted and muted music, and the icon
 * listeners, volume keys and onResume each set one visible and the other gone. A nested call-state
 * listener is registered in onCreate and removed in onDestroy, and it stops a service when a call
 * goes off-hook.
 */
package kr.co.garsatix.donghwahero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import kr.co.renrivik.donghwahero.glrepair.R;

@SuppressLint("NewApi")
public class FaceSelect extends Activity implements OnClickListener {

	/**
	 * Reused by every navigation handler; each one builds a fresh Intent here before starting the
	 * next screen.
	 */
	Intent intent;
	ImageView iv_0, iv_1, iv_2, iv_3, iv_4;
	Bitmap bm_1, bm_2, bm_3, bm_4;
	Button home, close;

	Button btn_1, btn_2;

	/**
	 * Root of external storage, set once in onCreate and prefixed to every face file path.
	 */
	String basic_path = null;

	/**
	 * Assigned only when face_btn2 is clicked, just before the state is set on it.
	 */
	ViewerApplication flag;

	/**
	 * Whether these two files exist decides which of the three preview layouts onCreate uses.
	 */
	String path_1 = null;
	String path_4 = null;
	File file_1, file_4;

	private AudioManager audio;
	ImageView sound, sound2;

	/**
	 * Accumulates system UI flags read from the decor view; it is rebuilt on each onCreate and
	 * onResume.
	 */
	private int uiOption;
	private View decorView;

	PhoneStateCheckListener phoneCheckListener;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_face);

		// Immersive mode is applied only when the device has neither a permanent menu key nor a
		// back key. The flags then stack by API level, so API 19 gets hide-navigation, fullscreen
		// and immersive-sticky, while API 16 gets only the first two.
		if (Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			if (!hasMenuKey && !hasBackKey) {
				decorView = getWindow().getDecorView();
				uiOption = getWindow().getDecorView().getSystemUiVisibility();

				if (Build.VERSION.SDK_INT >= 14) {
					uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}

				if (Build.VERSION.SDK_INT >= 16) {
					uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}

				if (Build.VERSION.SDK_INT >= 19) {
					uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}

				decorView.setSystemUiVisibility(uiOption);

			}
		}

		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		iv_0 = (ImageView) findViewById(R.id.face_iv0);
		iv_1 = (ImageView) findViewById(R.id.face_iv1);
		iv_2 = (ImageView) findViewById(R.id.face_iv2);
		iv_3 = (ImageView) findViewById(R.id.face_iv3);
		iv_4 = (ImageView) findViewById(R.id.face_iv4);

		btn_1 = (Button) findViewById(R.id.face_btn1);
		btn_2 = (Button) findViewById(R.id.face_btn2);

		home = (Button) findViewById(R.id.btn_home);
		sound = (ImageView) findViewById(R.id.btn_sound);
		sound2 = (ImageView) findViewById(R.id.btn_sound2);
		close = (Button) findViewById(R.id.btn_close);

		phoneCheckListener = new PhoneStateCheckListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events are delivered to phoneCheckListener until onDestroy unregisters it.
		telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Both face buttons go to this activity's onClick, which tells them apart by view id.
		findViewById(R.id.face_btn1).setOnClickListener(this);
		findViewById(R.id.face_btn2).setOnClickListener(this);

		basic_path = Environment.getExternalStorageDirectory().getAbsolutePath();

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A music volume of zero shows the muted icon (sound2); any other level shows sound.
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		}

		else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}

		path_1 = String.format(basic_path + "/fairytalehero/face/face01.png");
		path_4 = String.format(basic_path + "/fairytalehero/face/face04.png");

		file_1 = new File(path_1);
		file_4 = new File(path_4);

		// If face04 exists, the full saved set is shown, with face01 to face04 decoded into slots
		// 1 to 4 and the default face in slot 0. If only face01 exists, it goes in slot 0 and the
		// defaults fill slots 1 to 4. With neither file, slots 0 and 1 both show ori_face01.
		// decodeFile returns null for a file it cannot read.
		if (file_4.exists()) {
			iv_0.setImageResource(R.drawable.ori_face01);
			bm_1 = BitmapFactory.decodeFile(basic_path + "/fairytalehero/face/face01.png");
			iv_1.setImageBitmap(bm_1);
			bm_2 = BitmapFactory.decodeFile(basic_path + "/fairytalehero/face/face02.png");
			iv_2.setImageBitmap(bm_2);
			bm_3 = BitmapFactory.decodeFile(basic_path + "/fairytalehero/face/face03.png");
			iv_3.setImageBitmap(bm_3);
			bm_4 = BitmapFactory.decodeFile(basic_path + "/fairytalehero/face/face04.png");
			iv_4.setImageBitmap(bm_4);

		} else if (file_1.exists() && !file_4.exists()) {
			bm_1 = BitmapFactory.decodeFile(path_1);
			iv_0.setImageBitmap(bm_1);
			iv_1.setImageResource(R.drawable.ori_face01);
			iv_2.setImageResource(R.drawable.ori_face02);
			iv_3.setImageResource(R.drawable.ori_face03);
			iv_4.setImageResource(R.drawable.ori_face04);

		} else {
			iv_0.setImageResource(R.drawable.ori_face01);
			iv_1.setImageResource(R.drawable.ori_face01);
			iv_2.setImageResource(R.drawable.ori_face02);
			iv_3.setImageResource(R.drawable.ori_face03);
			iv_4.setImageResource(R.drawable.ori_face04);

		}

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings an existing MainActivity in the task forward and removes the
				// activities above it. finish() only takes effect after this handler returns, so
				// calling it before startActivity still works.
				intent = new Intent(FaceSelect.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				finish();

				startActivity(intent);
			}
		});

		sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);

				// Muting sets the music stream to index 0. FLAG_PLAY_SOUND asks the system to play
				// its feedback sound.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		sound2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sound2.setVisibility(View.GONE);
				sound.setVisibility(View.VISIBLE);

				// Unmuting sets a fixed index of 3 and does not restore the level that was set
				// before muting.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(FaceSelect.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				finish();

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// LISTEN_NONE unregisters the listener. Because it is an inner class that holds this
		// activity, it would otherwise keep getting call events after the activity is destroyed.
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys adjust STREAM_MUSIC and show the system volume UI. The method returns true
		// for every key.
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);

			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

			// The muted icon appears only once lowering reaches zero. For example, a press at
			// index 1 drops the level to 0 and switches to sound2, while a press at 5 leaves sound
			// showing.
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
			}

			break;

		default:
			super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes this activity first, and then the main screen is started with
		// CLEAR_TOP, the same as home and close.
		super.onBackPressed();

		intent = new Intent(FaceSelect.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		finish();

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.face_btn1:

			intent = new Intent(FaceSelect.this, CameraActivity.class);
			finish();
			startActivity(intent);

			break;

		// The application-wide state is set to 1 before CameraActivity2 starts, so any code
		// reading ViewerApplication afterwards sees it. face_btn1 changes no state.
		case R.id.face_btn2:
			flag = (ViewerApplication) getApplicationContext();
			flag.setState(1);

			intent = new Intent(FaceSelect.this, CameraActivity2.class);

			finish();

			startActivity(intent);

			break;
		}

	}

	/**
	 * The constructor stores the activity, but onCallStateChanged calls the enclosing instance's
	 * stopService directly.
	 */
	public class PhoneStateCheckListener extends PhoneStateListener {

		FaceSelect faceSelect;

		PhoneStateCheckListener(FaceSelect _face) {
			faceSelect = _face;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				// Only an off-hook call acts: it stops the service matched by this action, limited
				// to this app's package. Idle and ringing states do nothing.
				stopService(new Intent("kr.co.garsatix.donghwahero").setPackage(getPackageName()));

				break;

			case TelephonyManager.CALL_STATE_RINGING:

				break;
			}
		}
	}

	/**
	 * The volume can change while the screen is away, so the icon pair is synced again here. The
	 * immersive flags are also rebuilt from the current decor visibility, using the same key and
	 * API-level checks as onCreate.
	 */
	public void onResume() {
		super.onResume();

		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		}

		else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}

		if (Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			if (!hasMenuKey && !hasBackKey) {
				decorView = getWindow().getDecorView();
				uiOption = getWindow().getDecorView().getSystemUiVisibility();

				if (Build.VERSION.SDK_INT >= 14) {
					uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}

				if (Build.VERSION.SDK_INT >= 16) {
					uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}

				if (Build.VERSION.SDK_INT >= 19) {
					uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}

				decorView.setSystemUiVisibility(uiOption);

			}
		}

	}
}
