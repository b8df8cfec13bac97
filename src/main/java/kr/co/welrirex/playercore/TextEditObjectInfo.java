/*
 * Package-private record of a box's position, size, font and style.
 */
package kr.co.welrirex.playercore;

class TextEditObjectInfo 
{
	int x;
	int y;
	int w;
	int h;
	int pointSize;
	int faceIndex;
	String fontFile;
	long id;
	boolean bold;
	boolean italic;
}
