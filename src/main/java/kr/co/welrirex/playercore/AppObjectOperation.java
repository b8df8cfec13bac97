package kr.co.welrirex.playercore;

/**
 * An app object request of the engine: type 1 creates (appObjectType 0 image, else web view; mode
 * 0 URL, 1 HTML), any other type removes the object with that id.
 */
public class AppObjectOperation
{
    /**
     * The same id names the object in its create request and its remove request.
     */
    public long id;
    public int type;
    public int appObjectType;
    public int mode;
    public String stringData;
}
