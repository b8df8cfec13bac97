package kr.co.welrirex.playercore;

/**
 * An audio request of the engine, read by AudioManager: play fileName (relative to the content
 * dir, looped or once), pause, resume or stop the sound with this id.
 */
public class AudioPlayerOperation
{
	public static final int TypePlay = 0;
	public static final int TypePause = 1;
	public static final int TypeResume = 2;
	public static final int TypeStop = 3;
	/**
	 * The id is the key into AudioManager's players. The type is one of the constants above; any
	 * other value is ignored.
	 */
	public int id;
	public int type;
	public String fileName;
	public boolean loop;
}
