/*
 * Holds the place, clip and visibility of one app object, with value comparison and copying.
 */
package kr.co.welrirex.playercore;

/**
 * Place, clip and visibility of one app object, filled by CoreLib.checkAppObjectInfo.
 */
public class AppObjectInfo implements Cloneable
{
    public int x, y, width, height;
    public int clipX, clipY, clipWidth, clipHeight;
    public boolean visible;

    /**
     * Null-tolerant: two nulls are equal and one null is unequal. Otherwise all nine fields are
     * compared.
     */
    public static boolean equals(AppObjectInfo a, AppObjectInfo b)
    {
        if (a == null || b == null)
            return a == b;
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height
            && a.clipX == b.clipX && a.clipY == b.clipY
            && a.clipWidth == b.clipWidth && a.clipHeight == b.clipHeight
            && a.visible == b.visible;
    }

    /**
     * A field-by-field copy is complete because every field is a primitive. The class implements
     * Cloneable, so the catch cannot be reached.
     */
    @Override
    public AppObjectInfo clone()
    {
        try {
            return (AppObjectInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
