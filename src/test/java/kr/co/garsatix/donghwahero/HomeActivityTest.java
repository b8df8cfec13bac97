/*
 * Drives the home screen under Robolectric against a local CatalogueServer that serves a generated
 * list XML and per-book files from a temporary folder. It checks the rows, downloads, thumbnails,
 * player launch and stored server list. Each test first lays out server files with catalogue, book
 * folders under the external-storage home directory and the server URL preferences, then calls
 * launch, which builds the activity and waits for its load progress to go away. Loading and
 * downloads finish off the main thread, so await polls the main looper; row and shows then read
 * one list row's button states. The server is stopped after every test.
 */
package kr.co.garsatix.donghwahero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import kr.co.renrivik.donghwahero.glrepair.R;
import stubserver.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so files served
	 * in one test never show up in the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	CatalogueServer server;
	File home, root;
	/**
	 * Seeded with Random(1) in setUp, these 49152 bytes are the same on every run; tests compare
	 * downloaded files byte for byte against them.
	 */
	byte[] payload = new byte[48 * 1024];
	ActivityController<HomeActivity> controller;
	HomeActivity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("srv");
		server = new CatalogueServer(root, 0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Tests seed book folders here before launch: a complete content.zip or a partial
		// content.zip_ decides which buttons a row starts with.
		home = new File(Environment.getExternalStorageDirectory(), "Player4UX");
		new Random(1).nextBytes(payload);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	String url() {
		return "http://127.0.0.1:" + server.port() + "/list.xml";
	}

	/** Writes a list XML naming the given ids, with a thumbnail and a content zip for each. */
	String catalogue(String... ids) throws Exception {
		StringBuilder xml = new StringBuilder("<list>");
		String base = "http://127.0.0.1:" + server.port() + "/";
		for (String id : ids) {
			// The name holds a backslash followed by n, not a newline; the first test expects the
			// row to show a real line break, as in "Book\na".
			xml.append("<book><name>Book\\n").append(id).append("</name><thumbnail>").append(base).append(id)
					.append("/t.png</thumbnail><id>").append(id).append("</id><zipurl>").append(base).append(id)
					.append("/content.zip</zipurl><icon>i</icon><trackingID>UA-").append(id).append("</trackingID></book>");
			File dir = new File(root, id);
			dir.mkdirs();
			// The source path resolves against the working directory. Files.copy without a replace
			// option throws if the target exists, so an id may appear only once per call.
			Files.copy(new File("stubs/server/catalogue/hero/thumbnail.png").toPath(), new File(dir, "t.png").toPath());
			Files.write(new File(dir, "content.zip").toPath(), payload);
		}
		String text = xml.append("</list>").toString();
		Files.write(new File(root, "list.xml").toPath(), text.getBytes("UTF-8"));
		return text;
	}

	/**
	 * Stores URLs the way the screen reads them: a count under server_url_size and each URL under
	 * server_url0, server_url1 and so on. commit writes synchronously, so the activity sees them
	 * when it is created.
	 */
	void servers(String... urls) {
		SharedPreferences.Editor edit = context().getSharedPreferences("server_url", 0).edit().putInt("server_url_size", urls.length);
		for (int i = 0; i < urls.length; i++)
			edit.putString("server_url" + i, urls[i]);
		edit.commit();
	}

	Context context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	void launch() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.contents_list);
		// setup() runs create, start and resume. Waiting for load_progress to be GONE lets the
		// list load finish or fail before any test touches rows.
		await(() -> activity.findViewById(R.id.load_progress).getVisibility() == View.GONE);
	}

	/**
	 * Each round runs pending main-looper work, then sleeps 20 ms so background threads can post
	 * results. 500 rounds give about ten seconds plus idle time before the final assert fails with
	 * "timed out".
	 */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * ListView has child views only for rows on screen, so the position is shifted by the first
	 * visible one: position 2 with first visible 0 is child 2. A row off screen gives null and
	 * throws.
	 */
	View row(int position, int id) {
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	/**
	 * True only if, of these five buttons, exactly the listed ones are VISIBLE; shows(2,
	 * R.id.download) is false if delete is also visible. Listed ids outside the five are ignored.
	 */
	boolean shows(int position, int... ids) {
		int[] all = { R.id.download, R.id.download_continue, R.id.view, R.id.delete, R.id.cancel };
		for (int id : all) {
			boolean wanted = false;
			for (int w : ids)
				wanted |= w == id;
			if ((row(position, id).getVisibility() == View.VISIBLE) != wanted)
				return false;
		}
		return true;
	}

	@Test
	public void serverFromMenuDialogLoadsAndShowsTheList() throws Exception {
		// Seven books, one with an id that climbs out of its folder; the list is later expected to
		// hold six rows, so that entry must be dropped.
		catalogue("a", "b", "c", "d", "e", "f", "../x");
		new File(home, "a").mkdirs();
		Files.write(new File(home, "a/content.zip").toPath(), payload);
		// Book a has a complete download and b only a 10-byte partial file, which fix the buttons
		// of rows 0 and 1; c and later books have nothing.
		new File(home, "b").mkdirs();
		Files.write(new File(home, "b/content.zip_").toPath(), new byte[10]);
		// Three stored entries including an empty one; the dialog is expected to list all three.
		servers("", "http://old.example/list.xml", url());
		launch();

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.serverUrl));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView servers = dialog.findViewById(R.id.listServer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, servers.getAdapter().getCount());
		// Deleting the second entry removes the stale host and leaves two.
		servers.getChildAt(1).findViewById(R.id.btnDel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, servers.getAdapter().getCount());
		TextView etUrl = dialog.findViewById(R.id.etUrl);
		// An empty URL must leave the dialog open; only a non-empty one closes it and reloads the
		// list.
		etUrl.setText("");
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(dialog.isShowing());
		etUrl.setText(url());
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
		// A child count above 2 makes sure rows 0 to 2 exist as views before row() reads them.
		await(() -> list.getCount() == 6 && list.getChildCount() > 2);
		assertEquals("Book\na", ((TextView) row(0, R.id.name)).getText().toString());
		assertTrue(shows(0, R.id.view, R.id.delete));
		assertTrue(shows(1, R.id.download_continue, R.id.delete));
		assertTrue(shows(2, R.id.download));
		// Thumbnails are saved beside each book's folder; the fifth arrives but the sixth is not
		// fetched yet, and scrollingToRestFetchesMissingThumbnails covers getting it.
		await(() -> new File(home, "e/thumbnail_player4ux.image").exists());
		assertFalse(new File(home, "f/thumbnail_player4ux.image").exists());

		// Pausing saves the server list: the two remaining entries, with the URL just chosen at
		// index 0.
		controller.pause();
		SharedPreferences pref = context().getSharedPreferences("server_url", 0);
		assertEquals(2, pref.getInt("server_url_size", 0));
		assertEquals(url(), pref.getString("server_url0", null));
	}

	/** Starts the screen on a server list of the given books and waits for the rows. */
	void open(String... ids) throws Exception {
		catalogue(ids);
		servers(url());
		launch();
		// Returns once there is a child view for every book, so row() can reach each position.
		await(() -> list.getChildCount() == ids.length);
	}

	/**
	 * Presses the positive button of the latest dialog, as the cancel, delete and storage prompts
	 * need.
	 */
	void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	String percent() {
		return ((TextView) row(0, R.id.download_progress_text)).getText().toString();
	}

	@Test
	public void downloadShowsPercentAndEndsWithViewAndDelete() throws Exception {
		open("a");
		server.bytesPerSecond = 24 * 1024;
		row(0, R.id.download).performClick();
		// The regex accepts a non-zero whole percent such as "37%" but not "0%", so the wait ends
		// only after progress is reported; while it runs only cancel is visible.
		await(() -> percent().matches("[1-9]\\d*%"));
		assertTrue(shows(0, R.id.cancel));
		await(() -> shows(0, R.id.view, R.id.delete));
		assertArrayEquals(payload, Files.readAllBytes(new File(home, "a/content.zip").toPath()));
	}

	@Test
	public void cancelThenContinueResumesWithRange() throws Exception {
		open("a");
		server.bytesPerSecond = 16 * 1024;
		row(0, R.id.download).performClick();
		await(() -> percent().matches("[1-9]\\d*%"));
		row(0, R.id.cancel).performClick();
		confirm();
		await(() -> shows(0, R.id.download_continue, R.id.delete));
		// The cancelled download stays as content.zip_, and its length is the resume offset,
		// strictly between 0 and 49152.
		long part = new File(home, "a/content.zip_").length();
		assertTrue(part > 0 && part < payload.length);
		server.bytesPerSecond = 0;
		row(0, R.id.download_continue).performClick();
		await(() -> shows(0, R.id.view, R.id.delete));
		// Resuming must request from the partial length: with part 20000 the server logs "GET
		// /a/content.zip bytes=20000-".
		assertTrue(server.requests.contains("GET /a/content.zip bytes=" + part + "-"));
		assertArrayEquals(payload, Files.readAllBytes(new File(home, "a/content.zip").toPath()));
	}

	@Test
	public void continueFromAServerWithoutRangesStartsOver() throws Exception {
		new File(home, "a").mkdirs();
		// 1000 stale bytes; with ranges refused the final file must still equal payload exactly,
		// so those bytes must not be kept.
		Files.write(new File(home, "a/content.zip_").toPath(), new byte[1000]);
		open("a");
		server.ranges = false;
		row(0, R.id.download_continue).performClick();
		await(() -> shows(0, R.id.view, R.id.delete));
		assertArrayEquals(payload, Files.readAllBytes(new File(home, "a/content.zip").toPath()));
	}

	@Test
	public void deleteKeepsThumbnailAndOffersDownload() throws Exception {
		new File(home, "a").mkdirs();
		Files.write(new File(home, "a/content.zip").toPath(), payload);
		open("a");
		// Waits for both the thumbnail and the row state so the delete runs after the thumbnail is
		// on disk.
		await(() -> new File(home, "a/thumbnail_player4ux.image").exists() && shows(0, R.id.view, R.id.delete));
		row(0, R.id.delete).performClick();
		confirm();
		await(() -> shows(0, R.id.download));
		assertFalse(new File(home, "a/content.zip").exists());
		assertTrue(new File(home, "a/thumbnail_player4ux.image").exists());
	}

	@Test
	public void viewStartsThePlayerOnTheContent() throws Exception {
		new File(home, "a").mkdirs();
		Files.write(new File(home, "a/content.zip").toPath(), payload);
		open("a");
		row(0, R.id.view).performClick();
		// View hands the player the book folder, the remote base with the id and a trailing slash,
		// a config bundle starting at scene 0, the book's trackingID and its list position.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Player4UxActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(home, "a").getPath(), intent.getStringExtra("contents_path"));
		assertEquals("http://127.0.0.1:" + server.port() + "/a/", intent.getStringExtra("remote_read_server"));
		assertEquals("0", intent.getBundleExtra("xml_config").getString("lastScene"));
		assertEquals("UA-a", intent.getStringExtra("tracker_id"));
		assertEquals(0, intent.getIntExtra("position", -1));
	}

	@Test
	public void offlineReadsCachedListAndNoStorageClosesTheScreen() throws Exception {
		home.mkdirs();
		// The cached list.xml in the home folder must be used when both network types report no
		// connection; the empty request log shows nothing was fetched.
		Files.write(new File(home, "list.xml").toPath(), catalogue("a", "b").getBytes("UTF-8"));
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		servers(url());
		launch();
		await(() -> list.getChildCount() == 2);
		assertEquals("Book\nb", ((TextView) row(1, R.id.name)).getText().toString());
		assertTrue(server.requests.isEmpty());

		// With storage unmounted a fresh activity must show the storage alert, and confirming it
		// must finish the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(context().getString(R.string.sdcard_not_available), message());
		confirm();
		await(closed.get()::isFinishing);
		closed.pause().stop().destroy();
		// Destroying the closed screen must leave the stored server list in place.
		assertEquals(url(), context().getSharedPreferences("server_url", 0).getString("server_url0", null));
	}

	@Test
	public void scrollingToRestFetchesMissingThumbnails() throws Exception {
		open("a", "b", "c", "d", "e", "f");
		await(() -> new File(home, "e/thumbnail_player4ux.image").exists());
		File last = new File(home, "f/thumbnail_player4ux.image");
		assertFalse(last.exists());
		long t = 0;
		// A drag from y 300 to y 200 inside the list, released a second later, scrolls it; the
		// sixth book's thumbnail is then expected to arrive.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
		await(() -> last.exists());
	}

	@Test
	public void unreachableListWithoutCacheEndsWithAnAlert() throws Exception {
		// gone.xml is never written and home holds no cached list, so loading fails and an alert
		// shows the error string.
		servers("http://127.0.0.1:" + server.port() + "/gone.xml");
		launch();
		assertEquals(context().getString(R.string.error), message());
	}
}
