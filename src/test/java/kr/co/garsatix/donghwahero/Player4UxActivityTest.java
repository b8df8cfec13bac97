/*
 * Runs the player activity under Robolectric in landscape and checks how it handles a downloaded
 * content folder, content it cannot open, share requests, app-launch, page-view and photo-album
 * requests from the engine, and the expansion file helpers. Helpers build a content folder that
 * holds either the bundled content.zip or broken bytes, plus the intent that carries the folder's
 * path. That intent then goes to PlayerTest.play or straight to Robolectric. Engine requests are
 * queued on ShadowCoreLib and only take effect after PlayerTest.run advances the main looper, so
 * every queue call is followed by a run before anything is asserted.
 */
package kr.co.garsatix.donghwahero;

import static kr.co.welrirex.playercore.PlayerTest.play;
import static kr.co.welrirex.playercore.PlayerTest.player;
import static kr.co.welrirex.playercore.PlayerTest.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.renrivik.donghwahero.glrepair.R;
import kr.co.welrirex.playercore.MTopLayout;
import kr.co.welrirex.playercore.ShadowCoreLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Player4UxActivityTest {
	/**
	 * Robolectric's application, which every helper uses for assets, storage folders, strings and
	 * the package manager.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the whole content.zip from the app's assets; try-with-resources closes the stream even
	 * if the read fails.
	 */
	byte[] bundled() throws Exception {
		try (InputStream in = app.getAssets().open("content.zip")) {
			return in.readAllBytes();
		}
	}

	/** A content folder as HomeActivity downloads it: its content.zip. */
	File downloaded(byte[] zip) throws Exception {
		// System.nanoTime gives each folder its own name, so the two broken archives in one test,
		// and the later tests, never share a folder or an unpacked document.st.
		File dir = new File(app.getExternalFilesDir(null), "contents/tale" + System.nanoTime());
		dir.mkdirs();
		Files.write(new File(dir, "content.zip").toPath(), zip);
		return dir;
	}

	/** The intent that HomeActivity's view button builds. */
	Intent fromHome(File dir) {
		// contents_path names the folder. The tracker_id extra is the id that later appears as
		// &tid on the page-view hit.
		return new Intent(app, Player4UxActivity.class).putExtra("contents_path", dir.getPath())
				.putExtra("remote_read_server", "http://127.0.0.1/").putExtra("tracker_id", "UA-7").putExtra("position", 0);
	}

	@Test
	public void downloadedContentIsUnzippedAndPlayed() throws Exception {
		// Passing true to play also delivers the GL surface, which is what lets the engine stub
		// report started.
		File dir = downloaded(bundled());
		play(fromHome(dir), true);
		// The archive is unpacked next to itself, and both the engine's document path and the
		// layout's content folder point into that same folder.
		assertTrue(new File(dir, "document.st").exists());
		assertEquals(dir + "/document.st", ShadowCoreLib.documentPath);
		assertEquals(dir.getPath(), MTopLayout.getContentDir());
		assertTrue(ShadowCoreLib.started);
	}

	@Test
	public void brokenZipOrMissingDocumentShowsTheErrorAndClosesThePlayer() throws Exception {
		// There are two bad inputs: the real archive cut to its first 60 bytes, and bytes that are
		// not an archive at all. Each one gets a fresh folder and a fresh activity.
		for (byte[] broken : new byte[][] { Arrays.copyOf(bundled(), 60), "not a zip".getBytes() }) {
			Activity a = Robolectric.buildActivity(Player4UxActivity.class, fromHome(downloaded(broken))).setup().get();
			// The error appears as an alert with a non-empty message, and the engine stays
			// unstarted while the alert is shown.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().length() > 0);
			assertFalse(ShadowCoreLib.started);
			// Pressing the positive button and then running 20 ms of frames is what leads to the
			// activity finishing.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			run(20);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void shareGoesThroughShareActivityToTheChosenApp() {
		// A single fake app that answers ACTION_SEND, so the chooser in ShareActivity lists
		// exactly one row.
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = chat.getPackageName();
		info.activityInfo.name = chat.getClassName();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = chat.getPackageName();
		info.activityInfo.applicationInfo.name = "Chat";
		// Registers that resolve info with the shadow package manager for a plain send intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), info);
		play(null, true);
		// Each pair is a share type and its message: 0 for text, 1 for an image file path, and 5
		// for a type the share screen does not handle.
		String[][] shares = { { "0", "Once upon a time" }, { "1", "/sdcard/DCIM/hero.png" }, { "5", "?" } };
		for (String[] share : shares) {
			// The share request reaches the player only on later frames, and the player then
			// starts ShareActivity with the message in shareMsg.
			ShadowCoreLib.queueSupportInfo("isshareMsg", true, "shareMsg", share[1], "shareMsgtype", Integer.parseInt(share[0]));
			run(20);
			Intent toShare = shadowOf(player.get()).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
			assertEquals(share[1], toShare.getStringExtra("shareMsg"));
			// ShareActivity is built from the exact intent the player started, so the message
			// arrives unchanged.
			ShareActivity s = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
			ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(1, list.getAdapter().getCount());
			// Clicking the only row sends ACTION_SEND to the chat component for every type,
			// including the unknown one.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent sent = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(chat, sent.getComponent());
			// Type 0 travels as EXTRA_TEXT. Type 1 travels as a PNG stream whose URI comes from
			// the file path. Any other type shows the unknown-type toast.
			if (share[0].equals("0"))
				assertEquals(share[1], sent.getStringExtra(Intent.EXTRA_TEXT));
			else if (share[0].equals("1")) {
				assertEquals("image/png", sent.getType());
				assertEquals(Uri.fromFile(new File(share[1])), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			} else
				assertEquals(app.getString(R.string.sharing_unknowtype), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void launchAppPageAnalyticsAndPickedPhoto() throws Exception {
		play(fromHome(downloaded(bundled())), true);
		Activity a = player.get();
		// Two requests in one queue: open a market URL and report a page name. Running 50 ms lets
		// both be handled.
		ShadowCoreLib.queueSupportInfo("showAppLaunchUrl", true, "appLaunchUrl", "market://details?id=kr.example");
		ShadowCoreLib.queueSupportInfo("ispageName", true, "pageName", "forest");
		run(50);
		Intent launch = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals("market://details?id=kr.example", launch.getDataString());
		// The last sent hit must be an appview named after the page and carrying the tracker id
		// from the intent.
		List<Map<String, String>> hits = EasyTracker.getInstance(a).getSentHits();
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals(Arrays.asList("appview", "forest", "UA-7"), Arrays.asList(hit.get("&t"), hit.get("&cd"), hit.get("&tid")));
		// a hit sent after the content's page view goes out without the content's tracker id
		EasyTracker.getInstance(a).send(MapBuilder.createAppView().build());
		// The hits list is read again after the new send, and its last entry is expected to be
		// that new hit.
		assertNull(hits.get(hits.size() - 1).get("&tid"));

		// photoAlbum makes the player start a GET_CONTENT picker.
		ShadowCoreLib.queueSupportInfo("photoAlbum", true);
		run(20);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 30x20 PNG written to the cache folder is returned as the picker's result.
		File photo = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The result is handled with no frames run: the player writes the photo to a non-empty
		// .jpg file and puts that name on the engine stub.
		assertTrue(new File(ShadowCoreLib.photoFileName).length() > 0);
		assertTrue(ShadowCoreLib.photoFileName.endsWith(".jpg"));
	}

	@Test
	public void expansionFileNamePathAndSize() throws Exception {
		// A main file (true) at version 3 is named main.3.<package>.obb.
		String name = ExpansionHelper.getExpansionAPKFileName(app, true, 3);
		assertEquals("main.3." + app.getPackageName() + ".obb", name);
		File obb = new File(ExpansionHelper.generateSaveFileName(app, name));
		assertTrue(obb.getPath().endsWith("/Android/obb/" + app.getPackageName() + "/" + name));
		obb.getParentFile().mkdirs();
		// A 10-byte file: an expected size of 10 matches, 11 does not.
		Files.write(obb.toPath(), new byte[10]);
		assertTrue(ExpansionHelper.doesFileExist(app, name, 10, true));
		// On a size mismatch the last flag decides what happens to the file: false keeps it and
		// true deletes it, as the exists checks after each call show.
		assertFalse(ExpansionHelper.doesFileExist(app, name, 11, false));
		assertTrue(obb.exists());
		assertFalse(ExpansionHelper.doesFileExist(app, name, 11, true));
		assertFalse(obb.exists());
	}
}
