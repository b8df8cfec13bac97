package kr.co.welrirex.playercore;

/**
 * The content's design size and orientation (0 landscape, 1 portrait), filled by
 * CoreLib.getContentInfo.
 */
public class ContentInfo
{
    public int width;
    public int height;
    /**
     * All zero until getContentInfo fills the object.
     */
    public int orientation;
}
