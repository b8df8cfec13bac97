/*
 * Checks the main menu under Robolectric: what opening MainActivity starts, tracks and shows,
 * where each button and key leads, the popups it opens, and the background music service. setUp
 * routes http requests for server.example to an in-memory answer taken from status, so each test
 * picks the service-status response, and it makes AsyncTask work run inline. start builds the
 * activity, runs pending main-looper work and clears the stopped-service log, so later checks see
 * only the stops a test itself causes. exits runs actions that call System.exit with exiting
 * blocked and checks the code is 0.
 */
package kr.co.garsatix.donghwahero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import kr.co.renrivik.donghwahero.glrepair.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The main menu's jobs, each run from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Action of the music service intent; assertMusic also requires the intent to be limited to
	 * this app's package.
	 */
	static final String MUSIC = "kr.co.garsatix.donghwahero";
	/** The status XML this machine answers for server.example; null fails the fetch. */
	static volatile String status;
	/**
	 * URL.setURLStreamHandlerFactory may be set only once per JVM, so this static flag stops later
	 * setUp calls from installing it again.
	 */
	static boolean served;
	Application app;

	@Before
	public void setUp() throws Exception {
		if (!served) {
			// Once per JVM: http to server.example is answered here; other hosts go on to the
			// JVM's own handler (kept by a URL made before the factory).
			final URL base = new URL("http://127.0.0.1/");
			URL.setURLStreamHandlerFactory(p -> !p.equals("http") ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					if (!u.getHost().equals("server.example"))
						return new URL(base, u.toString()).openConnection();
					return new URLConnection(u) {
						public void connect() {}
						public InputStream getInputStream() throws IOException {
							// A null status makes the read fail with IOException;
							// serviceStatusOffBlocksAnythingElseShowsNothing checks that this case
							// shows no dialog.
							if (status == null)
								throw new IOException("no answer");
							return new ByteArrayInputStream(status.getBytes("UTF-8"));
						}
					};
				}
			});
			served = true;
		}
		app = RuntimeEnvironment.getApplication();
		// Reset on every run so each test starts with a failing status fetch unless it sets an
		// answer.
		status = null;
		// AsyncTask background work runs at once on the calling thread, so the status check
		// finishes inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// run=first keeps StartPopup from opening in the other tests, which expect their first
		// started activity to be their own target; the two tests that want the popup clear the
		// settings first.
		app.getSharedPreferences("setting", 0).edit().putString("run", "first").commit();
	}

	ActivityController<MainActivity> start() {
		MainActivity.text = ""; // each launch is a new process
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// After idling, the empty loop drains every stopped-service record, so later
		// getNextStoppedService calls see only the stops the test causes.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStoppedService() != null);
		return c;
	}

	MainActivity launch() {
		return start().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pops the next started activity and checks its class, so calling it twice expects two starts.
	 */
	static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	void assertMusic(Intent i) {
		assertEquals(MUSIC, i.getAction());
		assertEquals(app.getPackageName(), i.getPackage());
	}

	/**
	 * Creates an empty face file on external storage; the badge and the photo branches depend on
	 * these files.
	 */
	static File face(String name) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "fairytalehero/face/" + name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/**
	 * Resource id the badge drawable was created from.
	 */
	static int badge(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.cnt_iv)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * on means btn_sound visible and btn_sound2 hidden, off the reverse; either way exactly one of
	 * the two shows.
	 */
	static void assertIcons(Activity a, boolean on) {
		assertEquals(on, a.findViewById(R.id.btn_sound).getVisibility() == View.VISIBLE);
		assertEquals(!on, a.findViewById(R.id.btn_sound2).getVisibility() == View.VISIBLE);
	}

	/** Runs what ends the process, with System.exit refused. */
	static void exits(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		// checkExit refuses every exit with its code in the message, while the empty
		// checkPermission allows everything else, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int code) {
				throw new SecurityException("exit " + code);
			}

			public void checkPermission(Permission p) {}
		});
		try {
			r.run();
			// Idling runs exits that were posted to the main looper. fail throws AssertionError,
			// which is not a RuntimeException, so "no exit" escapes the catch below.
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (RuntimeException e) {
			Throwable t = e;
			// The SecurityException may arrive wrapped in other exceptions, so the cause chain is
			// walked; the message "exit 0" proves System.exit(0) was called.
			while (!(t instanceof SecurityException) && t.getCause() != null)
				t = t.getCause();
			assertEquals("exit 0", t.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void openingTracksBadgesIconsStartsMusicAndStartPopup() throws Exception {
		app.getSharedPreferences("setting", 0).edit().clear().commit();
		ActivityController<MainActivity> c = start();
		MainActivity a = c.get();
		// The last hit must be a screen view named after the app: &t holds the hit type and &cd
		// the screen name.
		List<Map<String, String>> hits = EasyTracker.getInstance(a).getSentHits();
		assertEquals("appview", hits.get(hits.size() - 1).get("&t"));
		assertEquals(a.getString(R.string.app_name), hits.get(hits.size() - 1).get("&cd"));
		// With no face files and the starting volume, the badge shows 0 and the sound icons show
		// off.
		assertEquals(R.drawable.photo_cnt_0, badge(a));
		assertIcons(a, false);
		assertMusic(shadowOf(app).getNextStartedService());
		started(a, StartPopup.class);
		// Opening with cleared settings shows StartPopup and records run=second.
		assertEquals("second", app.getSharedPreferences("setting", 0).getString("run", ""));

		face("face01.png");
		((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		c.pause().resume();
		assertEquals(R.drawable.photo_cnt_1, badge(a));
		assertIcons(a, true);
		face("face04.png");
		c.pause().resume();
		// With face01 and face04 present the badge is photo_cnt_4, so it is not simply the number
		// of face files.
		assertEquals(R.drawable.photo_cnt_4, badge(a));

		// onDestroy marks a clean end, so the next opening has no StartPopup
		exits(() -> c.pause().stop().destroy());
		assertMusic(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void startPopupOkCloses() {
		app.getSharedPreferences("setting", 0).edit().clear().commit();
		StartPopup p = open(StartPopup.class, started(launch(), StartPopup.class));
		click(p, R.id.start_popup_ok);
		assertTrue(p.isFinishing());
	}

	@Test
	public void noConnectionBlocksWithAnExitThatStopsMusic() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types report DISCONNECTED, so the check finds no connection.
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					t, 0, true, NetworkInfo.State.DISCONNECTED));
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The blocking dialog can't be dismissed and has only its negative button, which exits
		// with 0 and stops the music.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		exits(() -> d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		assertMusic(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void serviceStatusOffBlocksAnythingElseShowsNothing() {
		// A glrepair value of off gives a blocking dialog whose positive button exits.
		status = "<?xml version=\"1.0\"?>\n<access>\n <glrepair>off</glrepair>\n</access>\n";
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(d).isCancelable());
		exits(() -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertMusic(shadowOf(app).getNextStoppedService());

		// Neither on nor a failed fetch adds a dialog: the shown list still holds only the one
		// from the off case.
		for (String s : new String[] { "<access><glrepair>on</glrepair></access>", null }) {
			status = s;
			launch();
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void takePhotoGoesToFaceSelectOrAsksFirstWhenAFaceExists() throws Exception {
		MainActivity a = launch();
		click(a, R.id.btn01);
		started(a, FaceSelect.class);
		face("face01.png");
		click(a, R.id.btn01);
		Intent popup = started(a, MainPopup.class);
		MainPopup p = open(MainPopup.class, popup);
		click(p, R.id.main_ok);
		assertTrue(p.isFinishing());
		// OK finishes the popup and opens FaceSelect with CLEAR_TOP set; No only finishes it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(p, FaceSelect.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		p = open(MainPopup.class, popup);
		click(p, R.id.main_no);
		assertTrue(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void playStopsMusicForThePlayerOrOffersPhotoPopup() throws Exception {
		MainActivity a = launch();
		// Without face files Play offers PhotoPopup; its OK goes to the player and its No to
		// FaceSelect.
		click(a, R.id.btn02);
		Intent popup = started(a, PhotoPopup.class);
		PhotoPopup p = open(PhotoPopup.class, popup);
		click(p, R.id.photo_ok);
		assertTrue(p.isFinishing());
		started(p, Player4UxActivity.class);
		p = open(PhotoPopup.class, popup);
		click(p, R.id.photo_no);
		started(p, FaceSelect.class);

		face("face01.png");
		click(a, R.id.btn02);
		// With a face file Play stops the music first and opens the player directly.
		assertMusic(shadowOf(app).getNextStoppedService());
		started(a, Player4UxActivity.class);
	}

	@Test
	public void officialPageIsViewed() {
		MainActivity a = launch();
		click(a, R.id.btn05);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.facebook.com/exampleapp/", i.getDataString());
	}

	@Test
	public void muteUnmuteAndVolumeKeysKeepIconsInStep() {
		MainActivity a = launch();
		AudioManager au = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// btn_sound mutes to 0 and shows off; volume up shows on, volume down at 0 shows off;
		// btn_sound2 restores 3, then one up gives 4, two downs give 2, and the icons stay on.
		click(a, R.id.btn_sound);
		assertEquals(0, au.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertIcons(a, false);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertIcons(a, true);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN); // at 0
		assertIcons(a, false);
		click(a, R.id.btn_sound2);
		assertEquals(3, au.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertIcons(a, true);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(4, au.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(2, au.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertIcons(a, true);
	}

	/**
	 * Sends only ACTION_DOWN; the back test adds the matching ACTION_UP itself.
	 */
	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void closeAndBackAskThenOkStopsMusicAndEndsTheApp() {
		MainActivity a = launch();
		click(a, R.id.btn_close);
		Intent popup = started(a, ClosePopup.class);
		// Back, sent as a down and an up, opens ClosePopup just as the close button does.
		key(a, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		started(a, ClosePopup.class);
		ClosePopup p = open(ClosePopup.class, popup);
		click(p, R.id.close_no);
		assertTrue(p.isFinishing());
		assertFalse(a.isFinishing());
		ClosePopup q = open(ClosePopup.class, popup);
		// OK exits with 0, finishes both the popup and the main activity, and stops the music.
		exits(() -> click(q, R.id.close_ok));
		assertTrue(q.isFinishing());
		assertTrue(a.isFinishing());
		assertMusic(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void callGoingOffHookStopsMusic() {
		MainActivity a = launch();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing alone leaves the music on; only going off hook stops it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStoppedService());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		assertMusic(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void musicServiceLoopsBgmFromStartUntilStopped() {
		launch();
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(s, 0).serviceInfo.name);
		// Registers the bgm raw resource with a 1000 ms duration and no preparation delay so the
		// shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.bgm), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// startCommand passes flags 0 and start id 1, as the system would for a first start.
		ServiceController<MusicService> c = Robolectric.buildService(MusicService.class, s).create().startCommand(0, 1);
		ShadowMediaPlayer player = shadowOf(c.get().player);
		assertEquals(R.raw.bgm, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(c.get().player.isLooping());
		// Destroying the service must release the player, which the shadow reports as END.
		c.destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
