/*
 * Each helper does its I/O on the calling thread and reports failure two ways: it returns false,
 * and it posts an alert dialog to the given handler. The dialog is built and shown when the
 * handler runs it, and it is skipped if the context is an Activity that is finishing.
 */
package kr.co.welrirex.playercore.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.welrirex.playerres.R;

/**
 * Downloads and local reads for the catalogue. A failure answers false after posting an alert
 * through the caller's handler.
 */
public class NetworkExceptionProcessor
{
    /**
     * Copies the whole response body into file. It returns true only after the full copy, and any
     * exception gives false plus an error alert with the given icon.
     */
    public static boolean getFile(Context context, URL url, Handler handler, int what, File file, int icon)
    {
        try {
            URLConnection connection = url.openConnection();
            // Each timeout is 4000 ms; the read timeout applies to every read, not to the whole
            // download.
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when the copy fails midway.
                output.close();
                input.close();
            }
            return true;
        } catch (Exception e) {
            alert(context, handler, icon, R.string.error);
            return false;
        }
    }

    /**
     * Opens file as a UTF-8 pull parser stored in data.parser, positioned before the first event.
     * The stream stays open for the caller to read through.
     */
    public static boolean processXmlInLocal(Context context, File file, LoadXmlData data, Handler handler, int what)
    {
        try {
            data.parser = Xml.newPullParser();
            data.parser.setInput(new FileInputStream(file), "UTF-8");
            return true;
        } catch (Exception e) {
            alert(context, handler, 0, R.string.file_not_found);
            return false;
        }
    }

    private static void alert(final Context context, Handler handler, final int icon, final int message)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog is not shown on an activity that is already going away.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setIcon(icon);
                alert.setTitle(R.string.notification);
                alert.setMessage(message);
                alert.setPositiveButton(R.string.confirm, null);
                alert.show();
            }
        });
    }
}
