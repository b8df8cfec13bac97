/*
 * Sets up the engine and wires MTopLayout's share, app-launch and page-change callbacks to
 * ShareActivity, ACTION_VIEW intents and Analytics hits. It then prepares a content folder and
 * loads document.st from it through CoreLib at the display's pixel size. The ContentInfo handed to
 * the layout is the same object that CoreLib fills after loading, so the layout has the loaded
 * values before startContent runs. Any failure before startContent ends onCreate early and shows a
 * dialog, and dismissing that dialog finishes the screen. onResume and onPause start and stop the
 * frame loop around the layout's own resume and pause.
 */
package kr.co.garsatix.donghwahero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.renrivik.donghwahero.glrepair.R;
import kr.co.welrirex.playercore.ContentInfo;
import kr.co.welrirex.playercore.CoreLib;
import kr.co.welrirex.playercore.MTopLayout;

/**
 * The player screen that hosts MTopLayout. With the extra contents_path it plays that folder
 * (unzipping its content.zip when document.st is not there yet); with no extras it plays the
 * app's own content, unzipped into getFilesDir() from the main expansion file or, without one,
 * from the bundled assets/content.zip. A frame loop drives MTopLayout while the screen is resumed.
 */
public class Player4UxActivity extends Activity
{
	// 60 frames a second
	static final long FRAME_DELAY = 16;

	MTopLayout mTopLayout;
	/**
	 * Shared with the layout by reference, and filled in place after loading, so it must not be
	 * replaced by a new object.
	 */
	ContentInfo mContentInfo = new ContentInfo();
	/**
	 * The tracking id from the tracker_id extra; null means page views carry no id of their own.
	 */
	String mTrackerId;
	Handler mHandler = new Handler();
	/**
	 * Reposts itself after each update, so the layout keeps updating until onPause removes the
	 * pending post.
	 */
	Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			mTopLayout.update();
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CoreLib.init();
		mTopLayout = new MTopLayout(this);
		// The content info is filled in place by CoreLib.getContentInfo below, and is there
		// before the first layout reads it.
		mTopLayout.setContentInfo(mContentInfo);
		setContentView(mTopLayout);

		// Forwards the content's share request to ShareActivity, with the text as shareMsg and the
		// type as shareMsgtype.
		mTopLayout.setshareMsgListener(new MTopLayout.OnshareMsgListener() {
			@Override
			public void onshareMsg(String shareMsg, int MsgType) {
				Intent intent = new Intent(Player4UxActivity.this, ShareActivity.class);
				intent.putExtra("shareMsg", shareMsg);
				intent.putExtra("shareMsgtype", MsgType);
				startActivity(intent);
			}
		});
		mTopLayout.setOnLaunchAppListener(new MTopLayout.OnLaunchAppListener() {
			@Override
			public void onLaunchApp(String url) {
				// A URL that no installed app can open throws here; the error is logged and the
				// player stays open.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch(Exception e) {
					Log.e("Player4UX", "Couldn't launch app: " + url + ". " + e.getMessage());
				}
			}
		});
		mTrackerId = getIntent().getStringExtra("tracker_id");
		mTopLayout.setOnPageChangedListener(new MTopLayout.OnPageChangedListener() {
			@Override
			public void onPageChanged(String pageName) {
				EasyTracker tracker = EasyTracker.getInstance(Player4UxActivity.this);
				MapBuilder hit = MapBuilder.createAppView();
				// the content's tracker id goes with its own page views only, not onto the shared tracker
				if(mTrackerId != null)
					hit.set("&tid", mTrackerId);
				// The screen name is set on the shared tracker itself, so it also stays on later
				// hits until the next page change replaces it.
				tracker.set("&cd", pageName);
				tracker.send(hit.build());
			}
		});

		String dir = getIntent().getStringExtra("contents_path");
		// A missing contents_path selects local playing, and that flag is passed on to
		// startContent.
		boolean isLocalPlaying = dir == null;
		try {
			if(!isLocalPlaying) {
				File zip = new File(dir, "content.zip");
				// An existing document.st marks the folder as already unpacked. When neither it
				// nor content.zip exists, nothing is unpacked and loadContent reports the error.
				if(!new File(dir, "document.st").exists() && zip.exists())
					unzip(new FileInputStream(zip), dir);
			} else {
				// Local content is unpacked on every launch, over what the previous launch wrote.
				dir = getFilesDir().getAbsolutePath();
				if(ExpansionFileInfo.hasFile) {
					// The expansion file name is built from this package's versionCode, so the
					// file must match the installed version.
					String name = ExpansionHelper.getExpansionAPKFileName(this, true,
							getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
					if(!ExpansionHelper.doesFileExist(this, name, ExpansionFileInfo.fileSize, false)) {
						showErrorAndClose(getString(R.string.expansion_file_not_found));
						// Returns before loadContent; the dialog's dismissal finishes the screen.
						return;
					}
					unzip(new FileInputStream(ExpansionHelper.generateSaveFileName(this, name)), dir);
				} else
					unzip(getAssets().open("content.zip"), dir);
			}
		} catch(Exception e) {
			showErrorAndClose(e.toString());
			return;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A non-null return is the error text shown to the user; null means the content loaded.
		String error = CoreLib.loadContent(dir + "/document.st", dm.widthPixels, dm.heightPixels, getPackageName());
		if(error != null) {
			showErrorAndClose(error);
			return;
		}
		// Must run after a successful load and before startContent, because the layout reads this
		// shared object.
		CoreLib.getContentInfo(mContentInfo);
		mTopLayout.startContent(dir, isLocalPlaying);
	}

	/**
	 * Each entry name is resolved against dir. Directory entries only create folders. Parent
	 * folders are created for every file because an archive need not list its folders, and
	 * existing files are overwritten.
	 */
	static void unzip(InputStream in, String dir) throws IOException
	{
		ZipInputStream zin = new ZipInputStream(in);
		try {
			byte[] buf = new byte[8192];
			for(ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
				File file = new File(dir, entry.getName());
				if(entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					// The loop stops when read returns -1 at the end of the entry, and each output
					// file is closed even if a write fails.
					for(int n; (n = zin.read(buf)) > 0; )
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			// Closing the zip stream also closes the stream passed in.
			zin.close();
		}
	}

	/**
	 * Dismissing the dialog by OK or by Back finishes the activity.
	 */
	void showErrorAndClose(String message)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(R.string.confirm, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			})
			.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mTopLayout.onResume();
		// The layout is resumed before the first frame is posted, so update never runs on a paused
		// layout.
		mHandler.post(mFrame);
	}

	@Override
	protected void onPause()
	{
		// The loop is stopped first, so no update runs after the layout has paused.
		mHandler.removeCallbacks(mFrame);
		mTopLayout.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mTopLayout.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Passes the new orientation on so the layout can rearrange itself.
		mTopLayout.notifyOrientationChanged(newConfig.orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 111: the image that MTopLayout's photo album request picked, handed to the engine as a
		// JPEG file.
		if(requestCode == 111 && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				// A timestamped name gives each pick its own file in app storage.
				File file = new File(getFilesDir(), "PhotoAlbum_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// Only a fully written file's path reaches the engine; on any failure the engine
				// is not told.
				CoreLib.photoSetFileName(file.getPath());
			} catch(Exception e) {
				Log.e("Player4UX", "Couldn't read the picked image: " + e);
			}
		}
	}
}
