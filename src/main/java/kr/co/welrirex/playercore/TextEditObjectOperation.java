/*
 * Public-field record like TextEditObjectInfo plus an int type; the class defines TypeHandled as 0
 * and TypeFocusOut as 1.
 */
package kr.co.welrirex.playercore;

class TextEditObjectOperation 
{
	public static final int TypeHandled = 0;
	public static final int TypeFocusOut = 1;
	public int x;
	public int y;
	public int w;
	public int h;
	public int pointSize;
	public int faceIndex;
	public String fontFile;
	public long id;
	public int type;
	public boolean bold;
	public boolean italic;
}
