// Stand-in for the system compositor, which Robolectric does not have: a run calls it to hand a
// SurfaceView's callbacks a surface of the view's laid-out size, as Android does once the view
// is on screen.
package kr.co.welrirex.gpu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class Compositor
{
    public static void deliverSurface(SurfaceView view)
    {
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }
}
