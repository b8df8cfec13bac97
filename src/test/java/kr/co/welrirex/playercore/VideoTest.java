/*
 * Drives the player's video the way the engine would, through VideoManager's static calls, and
 * checks the views through Robolectric's shadows. Each test first calls play, which builds the
 * activity and hands the GL view its surface, then activates a video and calls prepared to act as
 * the media framework finishing preparation. Only after that does the engine get its videoPlayed
 * notification and does full screen take the picture's aspect. Notifications are read from
 * ShadowCoreLib.notifications, and places are checked in display pixels, where content y plus 32
 * is display y.
 */
package kr.co.welrirex.playercore;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.garsatix.donghwahero.Player4UxActivity;
import kr.co.renrivik.donghwahero.glrepair.R;
import kr.co.welrirex.gpu.Compositor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player's video, driven as the engine drives VideoManager; the display is 1280x1024, the content 1280x960 at y 32. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1024dp-land-mdpi")
public class VideoTest {
	ActivityController<Player4UxActivity> player;
	MTopLayout top;
	ShadowVideoView video;
	MediaPlayer media;

	void play() {
		player = Robolectric.buildActivity(Player4UxActivity.class).setup();
		top = (MTopLayout) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		PlayerTest.run(50);
		// Delivered after a run so the GL view has been laid out; Compositor hands its callbacks
		// the view's current width and height.
		Compositor.deliverSurface(top.getGlView());
		PlayerTest.run(50);
		// VideoManager keeps one static video view; its shadow gives the path, state and listeners
		// the manager set on it.
		video = Shadow.extract(VideoManager.videoView);
	}

	/** The media framework's part: the file is prepared with its duration and picture size. */
	void prepared(int width, int height, int duration) throws Exception {
		String path = video.getVideoPath();
		// ShadowMediaPlayer only prepares a data source it has media info for; this registers the
		// duration, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
		media = new MediaPlayer();
		media.setDataSource(path);
		media.prepare();
		// The picture size is written into the shadow's fields so the manager's listener reads it
		// from getVideoWidth and getVideoHeight.
		ReflectionHelpers.setField(Shadow.extract(media), "videoWidth", width);
		ReflectionHelpers.setField(Shadow.extract(media), "videoHeight", height);
		video.setDuration(media.getDuration());
		// Calls the listener the manager registered, as the framework would once the file is
		// ready.
		video.getOnPreparedListener().onPrepared(media);
		PlayerTest.run(50);
	}

	static void assertRect(View v, int x, int y, int w, int h) {
		// Comparing lists shows all four values when it fails.
		assertEquals(asList(x, y, w, h), asList(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
	}

	static void touch(View v) {
		// A down event at (10, 10) in the view's own coordinates, which the tests use as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	static int art(ImageButton b) {
		// The resource id the button's current drawable was made from, which tells the play,
		// pause, region and fullscreen art apart.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void activatePlaysInRegionAndFullScreen() throws Exception {
		play();
		MVideoView view = VideoManager.videoView;
		View cover = VideoManager.mVideoCoverFrame;
		// Region at content (100, 50), 320x240: the view and its cover sit at display y 50 + 32 =
		// 82, and the relative path is resolved against the content directory.
		VideoManager.activateRegion(4, "clip.mp4", 100, 50, 320, 240, false, false, 0);
		PlayerTest.run(50);
		assertEquals(top.getContentDir() + "/clip.mp4", video.getVideoPath());
		assertTrue(view.isPlaying());
		assertEquals(0, view.getCurrentPosition());
		assertRect(view, 100, 82, 320, 240);
		assertRect(cover, 100, 82, 320, 240);
		prepared(640, 480, 10000);
		// videoPlayed reaches the engine on preparation, not on activation.
		assertEquals(asList("videoPlayed 4"), ShadowCoreLib.notifications);
		touch(view);
		assertFalse(VideoManager.mControllerView.isShowing());

		// Full screen starting at 2.5 s: the position is 2500 ms at once, and until preparation
		// the view fills the display with the cover over it.
		VideoManager.activate(3, "http://127.0.0.1/movie.mp4", true, true, 2.5f);
		assertEquals("http://127.0.0.1/movie.mp4", video.getVideoPath());
		assertEquals(2500, view.getCurrentPosition());
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertSame(top, cover.getParent());
		PlayerTest.run(50);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.get().getRequestedOrientation());
		assertRect(view, 0, 0, 1280, 1024);
		prepared(1920, 1080, 60000);
		assertEquals(asList("videoPlayed 4", "videoPlayed 3"), ShadowCoreLib.notifications);
		// 1920x1080 fitted to the 1280 width is 1280x720, centred at (1024 - 720) / 2 = 152; once
		// prepared the cover is taken out of the layout.
		assertRect(view, 0, 152, 1280, 720);
		assertNull(cover.getParent());
		VideoControllerView controller = VideoManager.mControllerView;
		assertTrue(controller.isShowing());
		// The controller's bottom is the picture's bottom, 152 + 720 = 872.
		assertEquals(asList(0, 872, 1280), asList(controller.getLeft(), controller.getBottom(), controller.getWidth()));
		touch(view);
		assertFalse(controller.isShowing());
		touch(view);
		assertTrue(controller.isShowing());

		// a region video after it keeps its region and has no controls to toggle
		VideoManager.deactivate();
		VideoManager.activateRegion(8, "clip.mp4", 100, 50, 320, 240, false, false, 0);
		prepared(640, 480, 10000);
		assertRect(view, 100, 82, 320, 240);
		touch(view);
		assertFalse(controller.isShowing());
	}

	@Test
	public void controllerPlaysPausesSeeksAndTogglesFullScreen() throws Exception {
		play();
		VideoManager.activate(1, "movie.mp4", false, true, 0);
		prepared(1920, 1080, 95000);
		VideoControllerView c = VideoManager.mControllerView;
		ImageButton pause = (ImageButton) c.findViewById(R.id.ntv_pause), full = (ImageButton) c.findViewById(R.id.ntv_fullscreen);
		assertEquals(R.drawable.ntv_selector_media_pause, art(pause));
		pause.performClick();
		assertFalse(VideoManager.isPlaying());
		assertEquals(R.drawable.ntv_selector_media_play, art(pause));
		pause.performClick();
		assertTrue(VideoManager.isPlaying());
		assertEquals(R.drawable.ntv_selector_media_pause, art(pause));

		SeekBar bar = (SeekBar) c.findViewById(R.id.ntv_mediacontroller_progress);
		// Progress runs 0 to 1000 over the duration: 500 of 95000 ms is 47500 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		assertEquals(47500, VideoManager.currentTime());
		PlayerTest.run(1000);
		assertEquals(500, bar.getProgress());
		// 47.5 s shows as 0:47 and 95 s as 1:35, so seconds are cut off, not rounded.
		assertEquals("0:47", ((TextView) c.findViewById(R.id.ntv_time_current)).getText().toString());
		assertEquals("1:35", ((TextView) c.findViewById(R.id.ntv_time)).getText().toString());

		// The button shows the mode a click goes to; region mode asks for landscape, full screen
		// for the sensor.
		assertEquals(R.drawable.ntv_selector_media_region, art(full));
		full.performClick();
		PlayerTest.run(50);
		assertFalse(VideoManager.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		assertEquals(R.drawable.ntv_selector_media_fullscreen, art(full));
		full.performClick();
		PlayerTest.run(50);
		assertTrue(VideoManager.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.get().getRequestedOrientation());
		assertEquals(R.drawable.ntv_selector_media_region, art(full));
	}

	@Test
	public void completionOrErrorStopsAndNotifiesOnce() throws Exception {
		play();
		VideoManager.activate(5, "movie.mp4", false, true, 0);
		prepared(1920, 1080, 60000);
		// Completion followed by deactivate gives exactly one videoStopped and one videoStopped
		// with the id.
		video.getOnCompletionListener().onCompletion(media);
		VideoManager.deactivate();
		PlayerTest.run(50);
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals(View.INVISIBLE, VideoManager.videoView.getVisibility());
		assertFalse(VideoManager.mControllerView.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
		assertEquals(asList("videoPlayed 5", "videoStopped", "videoStopped 5"), ShadowCoreLib.notifications);

		ShadowCoreLib.notifications.clear();
		VideoManager.activateRegion(6, "clip.mp4", 0, 0, 320, 240, false, false, 0);
		// An error before preparation shows an alert and sends the same pair of stop
		// notifications, with no videoPlayed.
		video.getOnErrorListener().onError(media, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Could not play video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(asList("videoStopped", "videoStopped 6"), ShadowCoreLib.notifications);
	}

	@Test
	public void regionShowsPlacesOrHidesAndFollowsThePlayer() throws Exception {
		play();
		MVideoView view = VideoManager.videoView;
		View cover = VideoManager.mVideoCoverFrame;
		VideoManager.activateRegion(7, "clip.mp4", 0, 0, 320, 240, false, false, 0);
		// A negative x is kept as given, partly off the left edge, at display y 100 + 32 = 132.
		VideoManager.setRegion(-4, 100, 320, 240);
		PlayerTest.run(50);
		assertRect(view, -4, 132, 320, 240);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// At position 0 the cover stays visible; after the seek to 1000 ms, the next placement
		// takes it out of the layout.
		view.seekTo(1000);
		VideoManager.setRegion(200, 100, 320, 240);
		PlayerTest.run(50);
		assertRect(view, 200, 132, 320, 240);
		assertNull(cover.getParent());

		// With the build model set to SHW-M500W, a region past the right edge (1000 + 320 > 1280)
		// pauses the video, shrinks it to 0x0 and puts mLayoutOverFrame in its place; back inside,
		// it resumes and the frame is hidden.
		ShadowBuild.setModel("SHW-M500W");
		VideoManager.setRegion(1000, 100, 320, 240);
		PlayerTest.run(50);
		assertFalse(view.isPlaying());
		assertRect(view, 0, 0, 0, 0);
		assertRect(VideoManager.mLayoutOverFrame, 1000, 132, 320, 240);
		VideoManager.setRegion(200, 100, 320, 240);
		PlayerTest.run(50);
		assertTrue(view.isPlaying());
		assertEquals(View.INVISIBLE, VideoManager.mLayoutOverFrame.getVisibility());
		assertRect(view, 200, 132, 320, 240);

		VideoManager.hideVideoPlayer();
		PlayerTest.run(50);
		assertRect(view, 0, 0, 0, 0);
		// Activity pause and resume reach the video view.
		player.pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		player.resume();
		assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
	}
}
