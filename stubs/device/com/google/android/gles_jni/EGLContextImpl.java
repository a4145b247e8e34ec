// Stand-in for the device's EGL context (a device is not rebuilt here), on the test class path
// ahead of android-all: it keeps its handle and has no GL of its own.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    public GL getGL() {
        return null;
    }
}
