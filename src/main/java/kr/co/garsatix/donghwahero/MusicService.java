package kr.co.garsatix.donghwahero;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import kr.co.renrivik.donghwahero.glrepair.R;

/**
 * The background music behind the action "kr.co.garsatix.donghwahero": loops R.raw.bgm from
 * start until stop, and releases the player when destroyed.
 */
public class MusicService extends Service
{
	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound, so there is no binder to hand out.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, R.raw.bgm);
		// Looping means the track never completes, so only onDestroy stops it.
		player.setLooping(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		player.start();
		// If the system kills the service, it is recreated: onCreate builds a new player and this
		// start plays it again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		player.stop();
		player.release();
		super.onDestroy();
	}
}
