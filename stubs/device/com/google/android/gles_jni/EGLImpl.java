// Stand-in for the device's EGL (a device is not rebuilt here). Compiled into the test class path
// ahead of android-all, it replaces the native EGL: every call succeeds, one RGB565 config with a
// 16-bit depth buffer is offered, and nothing is drawn.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private static final EGLSurface SURFACE = new EGLSurface() { };
    private static long nextContext = 1;

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    /**
     * Leaves value unwritten and returns true, unlike a real EGL, which fills in the queried
     * attribute.
     */
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    /**
     * Reports one config whatever attribList asks for, where a real EGL returns only the configs
     * that match.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (numConfig != null) {
            numConfig[0] = 1;
        }
        if (configs != null && configs.length > 0) {
            configs[0] = CONFIG;
        }
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_BLUE_SIZE:
                value[0] = 5;
                break;
            case EGL_GREEN_SIZE:
                value[0] = 6;
                break;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                break;
            default:
                value[0] = 0;
        }
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    /**
     * Gives an empty string for every name, where a real EGL returns vendor, version or extension
     * text.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public static int getInitCount(EGLDisplay display) {
        return 1;
    }

    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(nextContext++);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return SURFACE;
    }

    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    /**
     * Stays EGL_NO_CONTEXT even after eglMakeCurrent, unlike a real EGL, which returns the context
     * made current on the thread.
     */
    public synchronized EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return DISPLAY;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return SURFACE;
    }
}
