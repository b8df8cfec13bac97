// Part of the GPU stand-in (see EGLImpl here): takes the place of the framework's EGLContextImpl,
// whose GLImpl needs natives that are not available, and hands out the stand-in's GL10.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
    long mEGLContext;

    public EGLContextImpl(long ctx)
    {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL()
    {
        return EGLImpl.GL;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(mEGLContext);
    }
}
