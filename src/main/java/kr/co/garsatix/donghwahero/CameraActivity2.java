/*
 * Full-screen camera screen that takes one face photo. onCreate builds the controls, opens
 * CameraPopup with the application's state value at once, and registers itself as the
 * SurfaceHolder callback, so the camera is opened in surfaceCreated and released in
 * surfaceDestroyed. The static num holds the camera id that is used to open the camera, choose the
 * rotation, switch cameras and fill the result intent. A capture writes the JPEG through
 * jpegCallback, restarts the preview with refreshCamera and passes the file path and num to the
 * screen given by resultActivity(). The capture and switch buttons are disabled after each action
 * and re-enabled later by a delayed splashhandler.
 */
package kr.co.garsatix.donghwahero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.renrivik.donghwahero.glrepair.R;

@SuppressLint("NewApi")
public class CameraActivity2 extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Opened in surfaceCreated and set to null in surfaceDestroyed, so it is null while no surface
	 * exists.
	 */
	Camera camera;
	Button button;
	Button button2;
	Button home;
	ImageView sound;
	ImageView sound2;
	ImageView camera2_iv;
	Button close;
	ViewerApplication flag;
	private AudioManager audio;
	Intent intent;
	FileOutputStream outStream = null;
	String photoPath = null;
	/**
	 * Camera id passed to Camera.open; being static, the last chosen camera is kept for the next
	 * instance of this screen.
	 */
	static int num = 0;
	String storageDir = null;
	/**
	 * State value read from ViewerApplication and forwarded to CameraPopup as the "flag" extra.
	 */
	int flag_num;
	/**
	 * Set in surfaceCreated and passed to the size setters as (height, width), so 1080 and 1920
	 * give a 1920x1080 picture and preview.
	 */
	int width = 0;
	int height = 0;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	private View decorView;
	private int uiOption;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera2);

		// The immersive flags are applied only when the device has neither a permanent menu key
		// nor a hardware back key; onResume applies them again.
		if (Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(this)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (!hasMenuKey && !hasBackKey) {
				decorView = getWindow().getDecorView();
				uiOption = getWindow().getDecorView()
						.getSystemUiVisibility();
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

		flag = (ViewerApplication) getApplicationContext();
		flag_num = flag.getState();
		home = (Button) findViewById(R.id.btn_home);
		sound = (ImageView) findViewById(R.id.btn_sound);
		sound2 = (ImageView) findViewById(R.id.btn_sound2);
		close = (Button) findViewById(R.id.btn_close);

		// sound is shown while music volume is above zero and sound2 while it is zero; the sound
		// buttons, the volume keys and onResume keep this pairing.
		audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		} else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}

		// The popup is started on every creation of this screen, before any listener below is set.
		intent = new Intent(CameraActivity2.this, CameraPopup.class);
		intent.putExtra("flag", flag_num);
		startActivity(intent);
		button = (Button) findViewById(R.id.camera2_btn1);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons stay off for two seconds, so a second tap can't start another
				// capture or a camera switch while a photo is being taken.
				button.setEnabled(false);
				button2.setEnabled(false);
				Handler h = new Handler();
				h.postDelayed(new splashhandler(), 2000); // 2초 후에 handler 실행

				// On API 21 and above with camera 0, the picture is taken only if autofocus
				// reports success; a failed focus takes no picture, and the buttons come back
				// after the delay. In every other case it shoots at once.
				if (Build.VERSION.SDK_INT >= 21) {
					if (num != 0) {
						camera.takePicture(shutterCallback, null, jpegCallback);
					} else {
						camera.autoFocus(new AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if (success) {
									camera.takePicture(shutterCallback, null, jpegCallback);
								}
							}

						});

					}

				} else {
					camera.takePicture(shutterCallback, null, jpegCallback);
				}

			}
		});

		button2 = (Button) findViewById(R.id.camera2_btn2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: with at least one camera, findFrontSideCamera returns 0 for num 0 and 1
				// for num 1, and the branch below flips that value, so num alternates between 0
				// and 1.
				num = findFrontSideCamera(num);

				if (num == 0) {
					num = 1;
				} else if (num == 1) {
					num = 0;
				}
				// Calling the surface callbacks directly releases the current camera and opens the
				// one at the new num on the same surface.
				surfaceDestroyed(surfaceHolder);
				surfaceCreated(surfaceHolder);
				button.setEnabled(false);
				button2.setEnabled(false);
				Handler h = new Handler();
				h.postDelayed(new splashhandler(), 1000); // 1초 후에 handler 실행
			}
		});

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CameraActivity2.this, MainActivity.class);
				// CLEAR_TOP brings back the MainActivity already on the back stack and closes the
				// screens above it.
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
				// Volume 0 mutes music.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
			}

		});
		sound2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sound2.setVisibility(View.GONE);
				sound.setVisibility(View.VISIBLE);
				// Unmuting sets music volume to the fixed index 3, not to the level it had before
				// muting.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, AudioManager.FLAG_PLAY_SOUND);
			}

		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CameraActivity2.this, FaceSelect.class);
				finish();
				startActivity(intent);
			}

		});
		// The buttons start disabled and are re-enabled after one second, while surfaceCreated
		// opens the camera.
		button.setEnabled(false);
		button2.setEnabled(false);
		Handler h = new Handler();
		h.postDelayed(new splashhandler(), 1000); // 1초 후에 handler 실행

		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is required for a camera preview on API levels below 11 and is
		// ignored on later ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Assigned last in onCreate; the capture button is the only place that reads it.
		jpegCallback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Every capture overwrites the same face00.jpg, and the folder is created on first
				// use. After a write failure the preview goes on and no result screen is started.
				storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				try {
					photoPath = String.format(storageDir + "/fairytalehero/face/face00.jpg");
					File face = new File(storageDir + "/fairytalehero/face");
					if (!face.exists()) {
						face.mkdirs();
					}

					outStream = new FileOutputStream(photoPath);
					// finally closes the stream even if write throws; the outer catch then logs,
					// restarts the preview and returns.
					try {
						outStream.write(data);
					} finally {
						outStream.close();
					}
					// The media-scanner broadcast makes the overwritten file visible to gallery
					// apps.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + photoPath)));
				} catch (Exception e) {
					e.printStackTrace();
					refreshCamera();
					return;
				}

				// takePicture stops the preview, so it is restarted here before the result screen
				// is started.
				refreshCamera();
				intent = new Intent(CameraActivity2.this, resultActivity());
				// "strParamName" carries the saved file path and "camera" the id that took the
				// photo.
				intent.putExtra("strParamName", photoPath);
				intent.putExtra("camera", num);
				finish();
				startActivity(intent);

			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				sound.setVisibility(View.GONE);
				sound2.setVisibility(View.VISIBLE);
			}
			break;

		default:
			super.onKeyDown(keyCode, event);
			break;
		}
		return true;
	}

	PictureCallback jpegCallback;

	/**
	 * The screen that receives the shot; CameraActivity sends it to ResultActivity instead.
	 */
	protected Class<? extends Activity> resultActivity() {
		return ResultActivity2.class;
	}

	/**
	 * Re-enables both buttons. It is posted one second after start and after a switch, and two
	 * seconds after a capture.
	 */
	class splashhandler implements Runnable {
		public void run() {
			button.setEnabled(true);
			button2.setEnabled(true);
		}
	}

	/**
	 * Does nothing at the shutter moment; it is passed to each takePicture call.
	 */
	ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * Called from surfaceChanged and after each capture. Errors from stopPreview, such as when no
	 * preview is running, are ignored, and so are errors from rebinding and restarting the
	 * preview.
	 */
	public void refreshCamera() {
		if (surfaceHolder.getSurface() == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {

		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back leads to FaceSelect and finishes this screen.
		super.onBackPressed();
		intent = new Intent(CameraActivity2.this, FaceSelect.class);
		finish();
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private int findFrontSideCamera(int num) {
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo cmInfo = new CameraInfo();
			Camera.getCameraInfo(i, cmInfo);

			if (num == 0) {
				cameraId = i;
				break;
			} else if (num == 1) {
				cameraId = i + 1;
				break;
			}
		}
		return cameraId;
	}

	@Override
	@SuppressLint("NewApi")
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open(num);
		camera.stopPreview();
		Camera.Parameters param = camera.getParameters();
		// The display is turned 90 degrees for a portrait preview; setRotation below sets the
		// saved JPEG's orientation for each camera.
		camera.setDisplayOrientation(90); // 카메라 회전 각도

		try {
			// First attempt uses a 1920x1080 picture and preview. If setParameters rejects them,
			// the outer catch retries with sizes chosen per camera.
			width = 1080;
			height = 1920;
			param.setPictureSize(height, width); // 카메라 미리보는 화면 사이즈 조절
			param.setPreviewSize(height, width);

			// Continuous-picture focus is set only below API 21; from 21 on, the capture button
			// runs autofocus for camera 0 instead.
			if (Build.VERSION.SDK_INT < 21) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			if (num == 0) {
				param.setRotation(90); // 카메라 회전 각도
			} else {
				param.setRotation(270); // 카메라 회전 각도
			}
			camera.setParameters(param);
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
				System.err.println(e);
			}

		} catch (Exception e) {

			// Fallback: keeps 1920x1080 for camera 0, adds JPEG quality 100, and uses 1600x1000
			// for any other id.
			try {
				if (Build.VERSION.SDK_INT < 21) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				param.setJpegQuality(100);
				if (num == 0) {
					param.setRotation(90); // 카메라 회전 각도
					width = 1080;
					height = 1920;
					param.setPictureSize(height, width); // 카메라 미리보는 화면 사이즈 조절
					param.setPreviewSize(height, width);
				} else {
					param.setRotation(270); // 카메라 회전 각도
					width = 1000;
					height = 1600;
					param.setPictureSize(height, width); // 카메라 미리보는 화면 사이즈 조절
					param.setPreviewSize(height, width);
				}

				camera.setParameters(param);
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (Exception e2) {
					System.err.println(e2);
				}
			} catch (Exception e1) {
				// Last resort: the preview starts with whatever parameters the camera already
				// holds.
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (Exception e4) {
					System.err.println(e4);
				}
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Any change of surface size or format rebinds the preview through refreshCamera.
		refreshCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Runs from the system and from the switch button and expects an open camera; camera stays
		// null afterwards until surfaceCreated runs again.
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Volume may have changed while the screen was paused, so the icons are synced again; the
		// immersive flags are reapplied because the system can clear them.
		if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			sound.setVisibility(View.GONE);
			sound2.setVisibility(View.VISIBLE);
		} else {
			sound2.setVisibility(View.GONE);
			sound.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(this)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (!hasMenuKey && !hasBackKey) {
				decorView = getWindow().getDecorView();
				uiOption = getWindow().getDecorView()
						.getSystemUiVisibility();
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
