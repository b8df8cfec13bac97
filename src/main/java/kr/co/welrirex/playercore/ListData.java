/*
 * Plain record of two Strings and three ints, used by CoreLib's list lookups.
 */
package kr.co.welrirex.playercore;

class ListData
{
    public String tv1;
    public int tv2;
    public int tv3;
    public String tv4;
    public int tv5;
}
