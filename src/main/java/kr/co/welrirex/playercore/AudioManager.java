package kr.co.welrirex.playercore;

/**
 * The content's sounds. (first form)
 */
public class AudioManager
{
    public static void loadAllAudio()
    {
    }

    public static void saveAllAudio()
    {
    }

    public static void stopAllAudio()
    {
    }
}
