package kr.co.welrirex.playercore.network;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.net.URL;

/**
 * Downloads and local reads for the catalogue. (first form)
 */
public class NetworkExceptionProcessor
{
    public static boolean getFile(Context context, URL url, Handler handler, int what, File file, int icon)
    {
        return false;
    }

    public static boolean processXmlInLocal(Context context, File file, LoadXmlData data, Handler handler, int what)
    {
        return false;
    }
}
