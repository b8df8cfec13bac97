/*
 * Starts the player activity under Robolectric in landscape and checks its lifecycle, layout,
 * engine requests, camera, app objects, text edits, touch routing, sounds and GL setup against the
 * ShadowCoreLib engine stub. The static play and run helpers are shared with other test classes.
 * play builds the activity, keeps its controller and root MTopLayout in static fields, and can
 * deliver the GL surface. run advances the main looper in 16 ms steps. Tests queue engine requests
 * on the stub, run frames so the requests get handled, then assert on views, shadows and the state
 * the stub recorded.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

import kr.co.garsatix.donghwahero.Player4UxActivity;
import kr.co.welrirex.device.ShadowCameraPicture;
import kr.co.welrirex.gpu.Compositor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerTest {
	/**
	 * Set by each call to play and read by other test classes afterwards; the values hold from one
	 * play call until the next.
	 */
	public static ActivityController<Player4UxActivity> player;
	public static MTopLayout top;

	/** Starts the player as MainActivity does (intent null) or with intent, lets frames run, then delivers the GL surface. */
	public static void play(Intent intent, boolean surface) {
		// setup takes the activity through create, start and resume, and the root layout is then
		// taken as the first child of the content frame.
		player = Robolectric.buildActivity(Player4UxActivity.class, intent).setup();
		top = (MTopLayout) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		run(50);
		// Without a surface the engine has its document path but has not started, as
		// bundledContentPlays checks.
		if (surface) {
			Compositor.deliverSurface(top.getGlView());
			run(50);
		}
	}

	/** Lets the main looper run for ms, frame by frame. */
	public static void run(long ms) {
		// Each step is 16 ms and ms is rounded up to whole steps: run(20) idles 32 ms, run(50)
		// idles 64 ms, and run(0) idles nothing.
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void bundledContentPlays() {
		// A null intent loads document.st from the app's files folder.
		play(null, false);
		assertEquals(player.get().getFilesDir() + "/document.st", ShadowCoreLib.documentPath);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		assertFalse(ShadowCoreLib.started);
		MGLSurfaceView gl = top.getGlView();
		// The GL view fills the full height at the content's 1024:768 ratio, leaving equal bars on
		// both sides. For example, an 800x480 layout gives a 640-wide view and two 80-pixel bars.
		int w = top.getWidth(), h = top.getHeight(), bar = (w - h * 1024 / 768) / 2;
		assertEquals(h, gl.getHeight());
		assertEquals(bar, gl.getLeft(), 1);
		assertEquals(w - bar, gl.getRight(), 1);
		assertEquals(bar, top.mAspectBar1.getWidth(), 1);
		assertEquals(w - bar, top.mAspectBar2.getLeft(), 1);

		// Once the surface arrives the engine starts, is given the GL view's width, and draws on
		// each frame.
		Compositor.deliverSurface(gl);
		int frames = ShadowCoreLib.frames;
		run(100);
		assertTrue(ShadowCoreLib.started && ShadowCoreLib.documentInitialized);
		assertEquals(gl.getWidth(), ShadowCoreLib.surfaceWidth);
		assertTrue(ShadowCoreLib.frames > frames + 3 && ShadowCoreLib.draws > 3);

		// The flag is cleared first, so finding it set again proves the configuration change
		// updated it.
		MTopLayout.mIsLandscape = false;
		Configuration turned = new Configuration(player.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		player.configurationChange(turned);
		assertTrue(MTopLayout.mIsLandscape);
	}

	static void cameras() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// the front camera first, so the player opens camera 0 (it takes the facing of the last one)
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// facing 1 - i makes camera 0 front-facing (1) and camera 1 back-facing (0), both with
			// sensor orientation 270.
			info.facing = 1 - i;
			info.orientation = 270;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** The camera as devices have it: it refuses new parameters while its preview runs. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCameraPicture {
		/**
		 * Delegates to the picture-taking shadow but throws when parameters are set during a
		 * preview. The later resize check can therefore pass only if the player does not change
		 * parameters while previewing.
		 */
		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			if (isPreviewing())
				throw new RuntimeException("setParameters failed");
			super.setParameters(parameters);
		}
	}

	@Test
	public void pauseResumeAndDestroyReachEngineVideoAndCamera() {
		cameras();
		play(null, true);
		ShadowCoreLib.queueSupportInfo("photoCameraOn", true, "photoCameraOnWidth", 200f, "photoCameraOnHeight", 150f);
		run(50);
		assertTrue(ShadowCoreLib.cameraOn);

		// Pausing reaches the engine, pauses the video, releases the camera, and stops frames from
		// being rendered until resume.
		player.pause();
		assertTrue(ShadowCoreLib.paused);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(VideoManager.videoView).getCurrentVideoState());
		assertFalse(ShadowCoreLib.cameraOn);
		assertNull(top.mCamera);
		int frames = ShadowCoreLib.frames;
		run(100);
		assertEquals(frames, ShadowCoreLib.frames);

		// Resuming restarts the engine and the video, and frames advance again.
		player.resume();
		run(50);
		assertFalse(ShadowCoreLib.paused);
		assertEquals(ShadowVideoView.RESUME, shadowOf(VideoManager.videoView).getCurrentVideoState());
		assertTrue(ShadowCoreLib.frames > frames);

		// Destroying tears down the engine and its document and detaches the shared video view
		// from its parent.
		player.pause().stop().destroy();
		assertFalse(ShadowCoreLib.initialized || ShadowCoreLib.documentInitialized);
		assertNull(VideoManager.videoView.getParent());
	}

	@Test
	public void engineRequestsUrlVibrationMessagesAndPhotoSave() {
		play(null, true);
		Activity a = player.get();
		ShadowCoreLib.queueSupportInfo("showUrl", true, "url", "example.com/tale");
		ShadowCoreLib.queueSupportInfo("isVibrateAction", true, "vibrateActionTime", 300);
		List<String> messages = new ArrayList<String>();
		// Messages broadcast by the engine reach the listener in the order they were sent.
		top.setOnMessageListener(messages::add);
		ShadowCoreLib.broadcast("next");
		ShadowCoreLib.broadcast("page 2");
		run(50);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/tale", view.getDataString());
		assertEquals(300, shadowOf((Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(Arrays.asList("next", "page 2"), messages);

		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// photoSave writes one image into DCIM named fairytalehero_ plus 14 digits and .jpg,
		// counts one save, and shows the capture toast.
		ShadowCoreLib.queueSupportInfo("photoSave", true, "photoSaveX", 10f, "photoSaveY", 10f, "photoSaveWidth", 100f, "photoSaveHeight", 80f);
		run(50);
		File[] saved = dcim.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("fairytalehero_\\d{14}\\.jpg"));
		assertEquals(1, ShadowCoreLib.photoSaves);
		assertEquals(a.getString(kr.co.renrivik.donghwahero.glrepair.R.string.screen_capture_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = BusyCamera.class)
	public void cameraOnSwitchTakePictureAndOff() throws Exception {
		// Native graphics decode the real JPEG, and BusyCamera makes setting parameters during a
		// preview fail.
		cameras();
		play(null, true);
		ShadowCoreLib.queueSupportInfo("photoCameraOn", true, "photoCameraOnX", 10f, "photoCameraOnY", 20f,
				"photoCameraOnWidth", 200f, "photoCameraOnHeight", 150f);
		run(50);
		CameraPreview preview = (CameraPreview) top.getChildAt(2);
		// Camera coordinates are content coordinates, so the preview is shifted right by the side
		// bar width dx.
		int dx = (int) (MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2;
		assertEquals(new Rect(10 + dx, 20, 210 + dx, 170), new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom()));
		assertTrue(ShadowCoreLib.cameraOn);
		// Delivering the preview's surface starts the preview.
		Compositor.deliverSurface(preview.mSurfaceView);
		assertTrue(shadowOf(top.mCamera).isPreviewing());
		// the surface changes again (a resize) while the preview runs
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 200, 150);
		assertTrue(shadowOf(top.mCamera).isPreviewing());

		// Switching opens camera 1 and leaves the preview running.
		ShadowCoreLib.queueSupportInfo("photoCameraSwitch", true);
		run(50);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(top.mCamera).isPreviewing());
		// turned for the back camera it switched to: a sensor at 270 on a display turned by 90
		assertEquals(180, shadowOf(top.mCamera).getDisplayOrientation());

		// a 40x20 picture that the camera stored turned by 90 degrees
		File shot = File.createTempFile("shot", ".jpg");
		// A JPEG that is 40 wide and 20 high, tagged ROTATE_90 in its EXIF, is what the shadow
		// camera hands back.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		ShadowCameraPicture.picture = Files.readAllBytes(shot.toPath());
		ShadowCoreLib.queueSupportInfo("photoTakePicture", true);
		run(50);
		// The saved image is turned by its EXIF tag, so width and height swap to 20x40.
		assertTrue(ShadowCoreLib.photoFileName.contains("/DCIM/CameraCapture_"));
		Bitmap saved = BitmapFactory.decodeFile(ShadowCoreLib.photoFileName);
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// taking a picture closes the camera
		assertFalse(ShadowCoreLib.cameraOn);
		assertNull(preview.getParent());

		// a picture that can't be decoded is kept as the camera took it
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// DCIM is emptied so that the next picture is the only file there.
		for (File f : dcim.listFiles())
			f.delete();
		ShadowCoreLib.queueSupportInfo("photoCameraOn", true, "photoCameraOnWidth", 200f, "photoCameraOnHeight", 150f);
		run(50);
		ShadowCameraPicture.picture = "no picture".getBytes();
		ShadowCoreLib.queueSupportInfo("photoTakePicture", true);
		run(50);
		// This time the picture arrives after the autofocus callback, and bytes that cannot be
		// decoded are written unchanged.
		shadowOf(top.mCamera).invokeAutoFocusCallback(true, top.mCamera);
		assertArrayEquals("no picture".getBytes(), Files.readAllBytes(dcim.listFiles()[0].toPath()));

		// Camera on and camera off queued together leave no camera open.
		ShadowCoreLib.queueSupportInfo("photoCameraOn", true, "photoCameraOnWidth", 200f, "photoCameraOnHeight", 150f);
		ShadowCoreLib.queueSupportInfo("photoCameraOff", true);
		run(50);
		assertFalse(ShadowCoreLib.cameraOn);
		assertNull(top.mCamera);

		// a camera handed in without a size keeps the sizes it reports (320x240 fits 300x100 at 133x100)
		CameraPreview bare = new CameraPreview(player.get(), player.get(), 0, top);
		bare.setCamera(Camera.open(0));
		bare.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		bare.layout(0, 0, 300, 100);
		// Fitting 320x240 into 300x100 keeps the ratio: a height of 100 gives 320*100/240 = 133.3,
		// truncated to 133.
		assertEquals(133, bare.mSurfaceView.getWidth());
	}

	@Test
	public void appObjectsAndTextEdits() throws Exception {
		play(null, true);
		// An 8x8 PNG in the content folder is the image that object 7 loads.
		try (FileOutputStream out = new FileOutputStream(new File(MTopLayout.getContentDir(), "star.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Object 7 names the PNG and becomes an MImageView, while object 8 carries HTML and
		// becomes a WebView.
		ShadowCoreLib.queueAppObject(7, 1, 0, 0, "star.png");
		// Each placement gives a frame as x, y, width, height, then a clip region in the same
		// form, then visibility; the frame and the clip are both shifted right by the GL view's
		// left edge.
		ShadowCoreLib.placeAppObject(7, 10, 20, 100, 50, 10, 20, 60, 50, true);
		ShadowCoreLib.queueAppObject(8, 1, 1, 1, "<p>hero</p>");
		ShadowCoreLib.placeAppObject(8, 0, 0, 30, 30, 0, 0, 30, 30, false);
		run(50);
		int dx = top.getGlView().getLeft();
		View image = MTopLayout.mAppObjects.get(7L).view, web = MTopLayout.mAppObjects.get(8L).view;
		assertTrue(image instanceof MImageView);
		assertEquals(new Rect(10 + dx, 20, 110 + dx, 70), new Rect(image.getLeft(), image.getTop(), image.getRight(), image.getBottom()));
		assertEquals(new Rect(10 + dx, 20, 70 + dx, 70), top.mViewClipRegions.get(image));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals("<p>hero</p>", shadowOf((WebView) web).getLastLoadData().data);
		assertEquals(View.INVISIBLE, web.getVisibility());

		ShadowCoreLib.placeAppObject(8, 0, 0, 30, 30, 0, 0, 30, 30, true);
		// Operation 2 removes object 7's view from its parent and its entry from the map.
		ShadowCoreLib.queueAppObject(7, 2, 0, 0, null);
		run(50);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertNull(image.getParent());
		assertFalse(MTopLayout.mAppObjects.containsKey(7L));

		ShadowCoreLib.queueTextEdit(3, 0, 512, 384, 200, 40, 12);
		run(50);
		EditText edit = top.mTextEditObjects.get(3L);
		int cw = (int) MTopLayout.getContentWidth(), ch = (int) MTopLayout.getContentHeight();
		MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) edit.getLayoutParams();
		// The width is scaled by both content ratios in integer steps while the height stays 40.
		// With 640x480 content, 200*640/1024 = 125 and 125*480/768 = 78, and x is dx + 320.
		assertEquals(Arrays.asList(200 * cw / 1024 * ch / 768, 40, dx + cw / 2, ch / 2), Arrays.asList(lp.width, lp.height, lp.x, lp.y));
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Hero");
		// Done sends the typed text to the engine and hides the box.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Hero", ShadowCoreLib.textEditText);
		assertEquals(View.GONE, edit.getVisibility());

		ShadowCoreLib.queueTextEdit(3, 0, 512, 384, 200, 40, 12);
		run(50);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Operation 1 hides the edit box again.
		ShadowCoreLib.queueTextEdit(3, 1, 0, 0, 0, 0, 0);
		run(50);
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void touchesInsideTheContentReachTheEngineOutsideOnlyReleases() {
		play(null, true);
		float x = top.getGlView().getLeft();
		// A drag from x+10 to x+15 inside the content, followed by a second one entirely to the
		// left of it.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			top.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + (action == MotionEvent.ACTION_DOWN ? 10 : 15), 20, 0));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			top.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x - 5, 30, 0));
		// Coordinates are relative to the GL view. Outside the content only the release is passed
		// on, with its negative x.
		assertEquals(Arrays.asList("press 0 10.0 20.0 true", "move 0 15.0 20.0", "release 0 15.0 20.0", "release 0 -5.0 30.0"),
				ShadowCoreLib.events);
	}

	@Test
	public void contentSoundsFollowTheEngineAndThePlayer() {
		play(null, true);
		// Both sounds are registered as 60-second media under the content folder so the shadow
		// player can prepare them.
		for (String sound : new String[] { "wind.ogg", "bell.ogg" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MTopLayout.getContentDir() + "/" + sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowCoreLib.queueAudio(1, AudioPlayerOperation.TypePlay, "wind.ogg", true, 0.5f);
		ShadowCoreLib.queueAudio(2, AudioPlayerOperation.TypePlay, "bell.ogg", false, 1f);
		run(50);
		assertEquals(0.5f, shadowOf(AudioManager.mPlayers.get(1)).getLeftVolume(), 0);
		assertTrue(AudioManager.mPlayers.get(1).isLooping());
		ShadowCoreLib.queueAudio(2, AudioPlayerOperation.TypePause, null, false, 1f);
		run(50);
		player.pause();
		player.resume();
		ShadowCoreLib.queueAudio(2, AudioPlayerOperation.TypeResume, null, false, 1f);
		run(50);
		player.pause().stop().destroy();
		// The engine pauses 2; the player's pause then pauses only 1, and its resume resumes only
		// 1. The engine later resumes 2, the final pause pauses both, and destroy stops both.
		assertEquals(Arrays.asList("audioPlayed 1", "audioPlayed 2", "audioPaused 2", "audioPaused 1", "audioResumed 1",
				"audioResumed 2", "audioPaused 1", "audioPaused 2", "audioStopped 1", "audioStopped 2"), ShadowCoreLib.notifications);
	}

	@Test
	public void aDeviceWithoutAnExactConfigTakesTheFirstItOffers() {
		// The shadow EGL's ATTRIBS describe the device's single config. Entries 1, 3 and 5 are set
		// to 10 for this test and set back to 8 in the finally block so later tests see the usual
		// value.
		int[] attribs = ReflectionHelpers.getStaticField(EGLContext.getEGL().getClass(), "ATTRIBS");
		// a device whose only config has 10-bit colour
		attribs[1] = attribs[3] = attribs[5] = 10;
		try {
			play(null, true);
		} finally {
			attribs[1] = attribs[3] = attribs[5] = 8;
		}
		// Even without an exact match, a context and a surface are created.
		assertNotEquals(EGL10.EGL_NO_CONTEXT, top.getGlView().mEglContext);
		assertNotEquals(EGL10.EGL_NO_SURFACE, top.getGlView().mEglSurface);
	}

	@Test
	public void antialiasingRebuildsTheEglContextAndSurface() {
		play(null, true);
		MGLSurfaceView gl = top.getGlView();
		EGLContext context = gl.mEglContext;
		EGLSurface surface = gl.mEglSurface;
		// Switching antialiasing on creates a new context and surface and keeps the document
		// initialized, and drawing continues once frames run.
		top.setAntialiasing(true);
		assertTrue(top.isAntialiasing());
		assertNotEquals(context, gl.mEglContext);
		assertNotEquals(surface, gl.mEglSurface);
		assertTrue(ShadowCoreLib.documentInitialized);
		assertFalse(ShadowCoreLib.tegra);
		run(50);
		assertTrue(ShadowCoreLib.draws > 0);
	}
}
