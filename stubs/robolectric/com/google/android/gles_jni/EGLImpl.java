// Stand-in for the GPU behind EGL10/GL10. EGLContext.getEGL() creates this class; javax.* classes
// are loaded outside Robolectric's sandbox, where nothing can be shadowed, so this class and
// EGLContextImpl take the place of the framework's (whose natives are not available) on the test
// class path. One display, one config of 8/8/8 colour, 16 depth and 8 stencil for OpenGL ES 2,
// contexts and window surfaces as numbered handles; a context's GL10 does nothing on any call, so
// glReadPixels leaves the buffer as it was given. Nothing is rendered.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLImpl implements EGL10
{
    static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    static final EGLConfig CONFIG = new EGLConfig() {};
    /** The config's attributes: name, value. EGL_RENDERABLE_TYPE 4 is OpenGL ES 2. */
    static final int[] ATTRIBS = { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_DEPTH_SIZE, 16,
            EGL_STENCIL_SIZE, 8, EGL_RENDERABLE_TYPE, 4 };
    static final GL GL = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);

    private long handles = 1;
    private EGLContext current = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    static int attrib(int name)
    {
        for (int i = 0; i < ATTRIBS.length; i += 2)
            if (ATTRIBS[i] == name)
                return ATTRIBS[i + 1];
        return 0;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor)
    {
        if (majorMinor != null) {
            // Always 1.4 here; EGL reports the platform's version.
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return display == DISPLAY;
    }

    /** The one config matches when it has at least each size asked for and the renderable bits. */
    public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] num)
    {
        boolean match = true;
        for (int i = 0; spec[i] != EGL_NONE; i += 2)
            match &= spec[i] == EGL_RENDERABLE_TYPE ? (attrib(spec[i]) & spec[i + 1]) == spec[i + 1] : attrib(spec[i]) >= spec[i + 1];
        num[0] = match ? 1 : 0;
        if (match && configs != null && size > 0)
            configs[0] = CONFIG;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num)
    {
        num[0] = 1;
        if (configs != null && size > 0)
            configs[0] = CONFIG;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
    {
        value[0] = attrib(attribute);
        return config == CONFIG;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs)
    {
        return config != CONFIG ? EGL_NO_CONTEXT : new EGLContextImpl(++handles);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribs)
    {
        return config != CONFIG ? EGL_NO_SURFACE : new EGLSurfaceImpl(++handles);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return eglCreateWindowSurface(display, config, null, attribs); }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return eglCreateWindowSurface(display, config, null, attribs); }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
    {
        // Never checks display, surfaces or context, unlike EGL.
        current = context;
        currentSurface = draw;
        return true;
    }

    public EGLContext eglGetCurrentContext() { return current; }
    public EGLDisplay eglGetCurrentDisplay() { return current.equals(EGL_NO_CONTEXT) ? EGL_NO_DISPLAY : DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }
    /**
     * Always EGL_SUCCESS, unlike EGL, which reports the last error.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return !surface.equals(EGL_NO_SURFACE); }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    /**
     * Both return false and fill nothing, where EGL fills value on success.
     */
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    public String eglQueryString(EGLDisplay display, int name) { return name == EGL_VENDOR ? "stand-in" : ""; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
