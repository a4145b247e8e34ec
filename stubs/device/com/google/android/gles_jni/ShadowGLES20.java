// Stand-in for the device's GPU (a renderer is not rebuilt here): a Robolectric shadow of GLES20
// that hands out fresh names, reports shaders compiled and programs linked, and draws nothing.
// Every other GLES20 call is already a no-op under Robolectric.
package com.google.android.gles_jni;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int nextName = 1;

    @Implementation
    protected static synchronized int glCreateShader(int type) {
        return nextName++;
    }

    @Implementation
    protected static synchronized int glCreateProgram() {
        return nextName++;
    }

    @Implementation
    protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextName++;
        }
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return "";
    }
}
