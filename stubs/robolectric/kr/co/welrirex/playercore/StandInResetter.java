// Part of the stand-ins: Robolectric calls the @Resetter of its own shadows only, through
// ShadowProviders, so this one (listed in META-INF/services) resets the state of the engine
// stand-in and of the camera's picture after each test.
package kr.co.welrirex.playercore;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

@DoNotInstrument
public class StandInResetter implements ShadowProvider
{
    @Override
    public void reset(ClassTracker classTracker)
    {
        ShadowCoreLib.reset();
        kr.co.welrirex.device.ShadowCameraPicture.picture = new byte[0];
    }

    @Override
    public String[] getProvidedPackageNames()
    {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows()
    {
        return Collections.emptyList();
    }
}
