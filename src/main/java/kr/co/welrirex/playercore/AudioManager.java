package kr.co.welrirex.playercore;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content's sounds: one MediaPlayer per sound id, driven by the engine's audio operations
 * (polled with each frame) and by the player's pause, resume and destroy. The engine is told of
 * each sound played, paused, resumed and stopped.
 */
public class AudioManager
{
	/**
	 * At most one player per sound id. The map is static, so it is shared by every player screen.
	 */
	static HashMap<Integer, MediaPlayer> mPlayers = new HashMap<Integer, MediaPlayer>();
	// The sounds that were playing when the player paused, resumed with it.
	static ArrayList<Integer> mPausedByPlayer = new ArrayList<Integer>();

	public static void handleAudioOperations()
	{
		if(!CoreLib.existsAudioPlayerOperations())
			return;
		for(AudioPlayerOperation op : CoreLib.checkAudioPlayerOperations()) {
			// Read before the switch. For a play request this player is replaced rather than used.
			MediaPlayer player = mPlayers.get(op.id);
			switch(op.type) {
			case AudioPlayerOperation.TypePlay:
				// Playing an id that is already in use releases the old player first, and the
				// engine hears that it stopped before it hears play.
				stop(op.id);
				play(op);
				break;
			case AudioPlayerOperation.TypePause:
				// Pausing only a playing sound keeps duplicate pause notices from reaching the
				// engine.
				if(player != null && player.isPlaying()) {
					player.pause();
					CoreLib.notifyAudioPaused(op.id);
				}
				break;
			case AudioPlayerOperation.TypeResume:
				if(player != null && !player.isPlaying()) {
					player.start();
					CoreLib.notifyAudioResumed(op.id);
				}
				break;
			case AudioPlayerOperation.TypeStop:
				stop(op.id);
				break;
			}
		}
	}

	private static void play(final AudioPlayerOperation op)
	{
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(MTopLayout.getContentDir() + "/" + op.fileName);
			player.prepare();
		} catch(Exception e) {
			Log.e("Player4UX", "Couldn't play " + op.fileName + ": " + e);
			player.release();
			CoreLib.notifyAudioStopped(op.id);
			return;
		}
		float volume = CoreLib.getAudioVolume(op.id);
		player.setVolume(volume, volume);
		player.setLooping(op.loop);
		// Completion fires only for sounds that do not loop. It releases the player and removes
		// it, as a stop request would.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop(op.id);
			}
		});
		// The player is put in the map before start, so a completion or stop can always find it.
		mPlayers.put(op.id, player);
		player.start();
		CoreLib.notifyAudioPlayed(op.id);
	}

	private static void stop(int id)
	{
		MediaPlayer player = mPlayers.remove(id);
		if(player != null) {
			player.release();
			CoreLib.notifyAudioStopped(id);
		}
	}

	/** The player resumes: the sounds paused with it play on. */
	public static void loadAllAudio()
	{
		// Ids stopped while the player was paused are no longer in the map and are skipped.
		for(int id : mPausedByPlayer) {
			MediaPlayer player = mPlayers.get(id);
			if(player != null) {
				player.start();
				CoreLib.notifyAudioResumed(id);
			}
		}
		mPausedByPlayer.clear();
	}

	/** The player pauses: the playing sounds pause and are kept to resume. */
	public static void saveAllAudio()
	{
		// Sounds the engine had already paused are not added to the list, so a resume does not
		// restart them.
		for(int id : mPlayers.keySet()) {
			MediaPlayer player = mPlayers.get(id);
			if(player.isPlaying()) {
				player.pause();
				mPausedByPlayer.add(id);
				CoreLib.notifyAudioPaused(id);
			}
		}
	}

	public static void stopAllAudio()
	{
		// The keys are copied because stop removes entries from the map while the loop runs.
		for(int id : new ArrayList<Integer>(mPlayers.keySet()))
			stop(id);
		mPausedByPlayer.clear();
	}
}
