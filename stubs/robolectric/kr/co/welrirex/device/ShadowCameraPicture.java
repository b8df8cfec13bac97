// Stand-in for the camera hardware's pictures: Robolectric's camera hands an empty JPEG to
// takePicture's callbacks; this one hands over the picture a run has put in front of the camera
// (`picture`, a JPEG, empty by default) and otherwise behaves as Robolectric's camera.
package kr.co.welrirex.device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraPicture extends ShadowCamera
{
    public static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
    {
        // Calls back at once, where Android calls these later, asynchronously.
        if (shutter != null)
            shutter.onShutter();
        if (raw != null)
            raw.onPictureTaken(null, camera);
        if (jpeg != null)
            jpeg.onPictureTaken(picture, camera);
    }
}
