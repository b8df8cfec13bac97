package kr.co.welrirex.playercore;

/**
 * An audio request of the engine, read by AudioManager.
 */
public class AudioPlayerOperation
{
}
