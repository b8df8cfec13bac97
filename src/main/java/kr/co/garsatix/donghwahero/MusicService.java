package kr.co.garsatix.donghwahero;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background music behind the action "kr.co.garsatix.donghwahero". (first form)
 */
public class MusicService extends Service
{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
