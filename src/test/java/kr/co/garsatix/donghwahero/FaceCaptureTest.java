/*
 * Drives the face capture screens with Robolectric: a shadow camera returns a synthetic JPEG, and
 * saved faces are checked pixel by pixel. setUp registers a back and a front camera, resets
 * CameraActivity2.num and prepares a portrait photo with a red square on green. The tests check
 * which activity each button or Back starts, the state kept in ViewerApplication and the PNG faces
 * written under fairytalehero/face on external storage. Timed waits rely on the main looper's
 * simulated clock, advanced through idle.
 */
package kr.co.garsatix.donghwahero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import kr.co.renrivik.donghwahero.glrepair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The face capture jobs: FaceSelect, the cameras, CameraPopup and both result screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceCaptureTest.JpegCamera.class)
public class FaceCaptureTest {

	/** The camera's part in a shot: it hands the JPEG made for the test to the picture callback. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The bytes every takePicture call delivers; setUp replaces them before each test.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			// Delivers the JPEG at once; the shutter and raw callbacks are never called.
			j.onPictureTaken(jpeg, null);
		}
	}

	/**
	 * Expected centre colours of the four built-in faces, as assertFaces compares them.
	 */
	static final int[] ORI = { 0xFFFF8000, 0xFF00C000, 0xFF0080FF, 0xFFC000C0 };
	/**
	 * Expected centre colour of the popup image for flags 1 to 4.
	 */
	static final int[] POPUP = { 0xFFE04040, 0xFF40A040, 0xFF4040E0, 0xFFE0C020 };
	File faces;

	@Before
	public void setUp() throws Exception {
		faces = new File(Environment.getExternalStorageDirectory(), "fairytalehero/face");
		// Camera 0 faces back and camera 1 faces front, as Camera.CameraInfo numbers them.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
		// A static value, reset before each test so every test starts alike.
		CameraActivity2.num = 0;
		// the photo the camera takes: 1920x1080, upright 1080x1920 with the face square red
		JpegCamera.jpeg = photo(1080, 1920, 230, 686, 1);
	}

	/** A JPEG whose upright (turned a quarter) form is w x h, red in the 634 square at x, y (x s). */
	static byte[] photo(int w, int h, int x, int y, float s) {
		// Drawn upright, then turned a quarter, so a 1080x1920 upright photo is stored as a
		// 1920x1080 JPEG.
		Bitmap upright = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		upright.eraseColor(Color.GREEN);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(upright).drawRect(x * s, y * s, (x + 634) * s, (y + 634) * s, red);
		Matrix m = new Matrix();
		m.postRotate(-90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(upright, 0, 0, w, h, m, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static int centre(Activity a, int id) {
		// Assumes the view's image is a BitmapDrawable; any other drawable fails the cast.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean red(int c) {
		// The bounds leave room for JPEG colour error around pure red.
		return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	/** The last activity started since the previous call, or null. */
	static Intent started(Activity a) {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			last = i;
		return last;
	}

	static void assertStarts(Activity a, Class<?> type) {
		// Compares only the component's class name of the last started activity.
		assertEquals(type.getName(), started(a).getComponent().getClassName());
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Clicks the button with this id, or presses Back when the id is 0. */
	static void press(Activity a, int id) {
		if (id == 0)
			a.onBackPressed();
		else
			a.findViewById(id).performClick();
	}

	static ViewerApplication app() {
		// The app object that holds the capture state read and set by these tests.
		return (ViewerApplication) RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	void assertFaces(Activity a, int... colours) {
		// Slot i must match colours[i], so a call always passes five colours.
		int[] ids = { R.id.face_iv0, R.id.face_iv1, R.id.face_iv2, R.id.face_iv3, R.id.face_iv4 };
		for (int i = 0; i < 5; i++)
			assertEquals("slot " + i, colours[i], centre(a, ids[i]));
	}

	@Test
	public void faceSelectShowsTheFacesAndOpensTheCameras() throws Exception {
		ActivityController<FaceSelect> first = Robolectric.buildActivity(FaceSelect.class).setup();
		assertFaces(first.get(), ORI[0], ORI[0], ORI[1], ORI[2], ORI[3]);
		// a call going off-hook stops the music; a screen that is gone hears no more calls
		ShadowTelephonyManager phone = shadowOf(first.get().getSystemService(TelephonyManager.class));
		// The off-hook state has to stop the music service.
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNotNull(shadowOf(first.get()).getNextStoppedService());
		first.pause().stop().destroy();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// After destroy, a new call stops no service.
		assertNull(shadowOf(first.get()).getNextStoppedService());
		int[] cap = new int[4];
		for (int i = 0; i < 4; i++) {
			// Distinct greys: i 0 gives 0xFF303030, and i 3 gives 0xFFC0C0C0.
			cap[i] = 0xFF000000 | (i + 1) * 0x303030;
			Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			b.eraseColor(cap[i]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			write(new File(faces, "face0" + (i + 1) + ".png"), out.toByteArray());
			if (i == 0)
				assertFaces(launch(FaceSelect.class, null), cap[0], ORI[0], ORI[1], ORI[2], ORI[3]);
		}
		FaceSelect a = launch(FaceSelect.class, null);
		// With all four faces saved, slot 0 shows the default again and slots 1 to 4 show the
		// saved faces.
		assertFaces(a, ORI[0], cap[0], cap[1], cap[2], cap[3]);

		a.findViewById(R.id.face_btn1).performClick();
		assertStarts(a, CameraActivity.class);
		app().setState(3);
		a.findViewById(R.id.face_btn2).performClick();
		assertStarts(a, CameraActivity2.class);
		// Opening the second camera resets the state from 3 to 1.
		assertEquals(1, app().getState());
		for (int id : new int[] { R.id.btn_home, R.id.btn_close, 0 }) {
			a = launch(FaceSelect.class, null);
			press(a, id);
			Intent i = started(a);
			assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
			// Home, close and Back each return to MainActivity with CLEAR_TOP and finish
			// FaceSelect.
			assertTrue(a.isFinishing() && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void cameraTwoShowsThePopupFocusesShootsAndSwitches() throws Exception {
		app().setState(3);
		CameraActivity2 a = launch(CameraActivity2.class, null);
		Intent popup = started(a);
		assertEquals(CameraPopup.class.getName(), popup.getComponent().getClassName());
		// The popup is told the current state through the flag extra.
		assertEquals(3, popup.getIntExtra("flag", 0));
		// Robolectric creates no real surface, so the surface callbacks are called directly to
		// open the camera and start its preview.
		a.surfaceCreated(a.surfaceHolder);
		a.surfaceChanged(a.surfaceHolder, 0, 720, 1280);
		Camera back = a.camera;
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isPreviewing());

		// Both buttons start disabled and are enabled after 1000 ms.
		assertFalse(a.button.isEnabled() || a.button2.isEnabled());
		idle(1000);
		assertTrue(a.button.isEnabled() && a.button2.isEnabled());
		a.button.performClick();
		assertFalse(a.button.isEnabled() || a.button2.isEnabled());
		// A failed focus takes no picture; the buttons come back after 2000 ms.
		shadowOf(back).invokeAutoFocusCallback(false, back);
		assertNull(started(a));
		idle(2000);
		assertTrue(a.button.isEnabled() && a.button2.isEnabled());
		a.button.performClick();
		shadowOf(back).invokeAutoFocusCallback(true, back);
		Intent shot = started(a);
		File face00 = new File(faces, "face00.jpg");
		assertEquals(ResultActivity2.class.getName(), shot.getComponent().getClassName());
		assertEquals(face00.getPath(), shot.getStringExtra("strParamName"));
		assertEquals(0, shot.getIntExtra("camera", -1));
		// The shot is written to face00.jpg unchanged, and its path and camera index go to
		// ResultActivity2.
		assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(face00.toPath()));

		idle(2000);
		// Switching releases the back camera and opens the front one with a running preview;
		// shooting is locked again for 1000 ms.
		a.button2.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased() && shadowOf(a.camera).isPreviewing());
		assertFalse(a.button.isEnabled());
		idle(1000);
		a.button.performClick();
		assertEquals(1, started(a).getIntExtra("camera", -1));
		idle(2000);
		a.button2.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		for (int id : new int[] { R.id.btn_close, 0, R.id.btn_home }) {
			a = launch(CameraActivity2.class, null);
			started(a);
			press(a, id);
			// Only Home leads to MainActivity; close and Back lead to FaceSelect.
			assertStarts(a, id == R.id.btn_home ? MainActivity.class : FaceSelect.class);
		}
	}

	@Test
	public void cameraPopupShowsTheFaceAndPlaysItsSound() {
		// Every sound reports 250 ms and no preparation delay, so it can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
		int[] sounds = { R.raw.basic, R.raw.smile, R.raw.cry, R.raw.angry };
		for (int n = 1; n <= 4; n++) {
			CameraPopup p = launch(CameraPopup.class, new Intent().putExtra("flag", n));
			assertEquals(POPUP[n - 1], centre(p, R.id.camera_popup));
			p.findViewById(R.id.camera_popup_ok).performClick();
			// The popup's player is a static field, read by reflection.
			ShadowMediaPlayer mp = shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(CameraPopup.class, "mp"));
			assertEquals(sounds[n - 1], mp.getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
			// OK starts the sound of the flag and closes the popup.
			assertTrue(p.isFinishing());
		}
	}

	/** ResultActivity2 for a photo; its upright form is w x h, the face square at x, y (x s). */
	ResultActivity2 result2(int w, int h, int x, int y, float s) throws Exception {
		return result2(photo(w, h, x, y, s));
	}

	/** ResultActivity2 for the shot saved as this JPEG. */
	ResultActivity2 result2(byte[] jpeg) throws Exception {
		File f = write(new File(faces, "face00.jpg"), jpeg);
		// Launched as CameraActivity2 would launch it, with the saved file's path.
		return launch(ResultActivity2.class, new Intent().putExtra("strParamName", f.getPath()));
	}

	@Test
	public void resultTwoCropsEachCodedSizeAtItsOrigin() throws Exception {
		// Each row is width, height and the face square's position in upright coordinates; all
		// five sizes must yield the same face.
		int[][] sizes = { { 1000, 1600, 183, 483 }, { 960, 1280, 163, 323 }, { 1600, 1200, 483, 283 },
				{ 3264, 2448, 483, 283 }, { 1080, 1920, 230, 686 } };
		for (int[] c : sizes) {
			String size = c[0] + "x" + c[1];
			// a height of 2448 is scaled to 1600x1200 before the crop
			Bitmap b = ((BitmapDrawable) ((ImageView) result2(c[0], c[1], c[2], c[3], c[1] == 2448 ? 2.04f : 1)
					.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
			assertEquals(size, 512, b.getWidth());
			assertEquals(size, 512, b.getHeight());
			// the frame's hole shows the red square to near its rim; the blue frame is transparent
			for (int[] p : new int[][] { { 256, 256 }, { 106, 256 }, { 406, 256 }, { 256, 66 }, { 256, 446 } })
				assertTrue(size + " at " + p[0] + "," + p[1], red(b.getPixel(p[0], p[1])));
			// The corners are outside the frame and must be fully transparent.
			assertEquals(size, 0, Color.alpha(b.getPixel(12, 12)));
			assertEquals(size, 0, Color.alpha(b.getPixel(500, 500)));
		}
	}

	@Test
	public void resultTwoSavesTheFaceOfEachStateAndGoesOn() throws Exception {
		for (int n = 1; n <= 4; n++) {
			app().setState(n);
			ResultActivity2 a = result2(1080, 1920, 230, 686, 1);
			idle(1000);
			a.findViewById(R.id.result2_btn1).performClick();
			Bitmap face = BitmapFactory.decodeFile(new File(faces, "face0" + n + ".png").getPath());
			assertEquals(512, face.getWidth());
			assertTrue(red(face.getPixel(256, 256)));
			// The state moves on by one and wraps: 1 to 2, and 4 back to 1.
			assertEquals(n % 4 + 1, app().getState());
			if (n < 4) {
				// After states 1 to 3 the next camera opens only after a 2000 ms wait; after state
				// 4 the player starts at once.
				assertNull(started(a));
				idle(2000);
				assertStarts(a, CameraActivity2.class);
			} else {
				assertStarts(a, Player4UxActivity.class);
			}
		}
		// a face saved from a grey photo keeps no part-blue rim of the frame
		Bitmap grey = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.GRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		grey.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		app().setState(1);
		ResultActivity2 g = result2(jpeg.toByteArray());
		idle(1000);
		g.findViewById(R.id.result2_btn1).performClick();
		Bitmap face = BitmapFactory.decodeFile(new File(faces, "face01.png").getPath());
		for (int y = 0; y < 512; y++)
			for (int x = 0; x < 512; x++) {
				int c = face.getPixel(x, y);
				// No pixel may have blue more than 30 above both red and green.
				assertFalse(x + "," + y, Color.blue(c) > Math.max(Color.red(c), Color.green(c)) + 30);
			}
		for (int id : new int[] { R.id.result2_btn2, R.id.btn_close, 0 }) {
			ResultActivity2 a = result2(1080, 1920, 230, 686, 1);
			idle(1000);
			press(a, id);
			// Retake, close and Back all return to CameraActivity2.
			assertStarts(a, CameraActivity2.class);
		}
	}

	@Test
	public void cameraOneShootsForResultWhichSavesTheOnlyFace() throws Exception {
		CameraActivity c = launch(CameraActivity.class, null);
		started(c);
		c.surfaceCreated(c.surfaceHolder);
		idle(1000);
		c.button.performClick();
		shadowOf(c.camera).invokeAutoFocusCallback(true, c.camera);
		Intent shot = started(c);
		assertEquals(ResultActivity.class.getName(), shot.getComponent().getClassName());

		for (int i = 1; i <= 4; i++)
			write(new File(faces, "face0" + i + ".png"), new byte[] { 1 });
		app().setState(3);
		// The shot intent is passed on unchanged, as the camera produced it.
		ResultActivity r = launch(ResultActivity.class, shot);
		r.findViewById(R.id.button01).performClick();
		Bitmap face = BitmapFactory.decodeFile(new File(faces, "face01.png").getPath());
		assertEquals(512, face.getWidth());
		assertEquals(512, face.getHeight());
		assertTrue(red(face.getPixel(256, 256)));
		for (int i = 2; i <= 4; i++)
			assertFalse(new File(faces, "face0" + i + ".png").exists());
		// The single-face path writes face01 only, deletes faces 2 to 4 and resets the state to 1.
		assertEquals(1, app().getState());
		assertStarts(r, Player4UxActivity.class);

		for (int id : new int[] { R.id.button02, R.id.btn_close, 0 }) {
			r = launch(ResultActivity.class, shot);
			press(r, id);
			// Retake, close and Back all return to the single-face camera.
			assertStarts(r, CameraActivity.class);
		}
	}
}
