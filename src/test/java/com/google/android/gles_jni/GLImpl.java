package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * The host's part, beside the test copy of javax.microedition.khronos.egl.EGLContext: the
 * platform's EGL10 constants create a GL context object whose class needs a native library that
 * Robolectric lacks. This copy comes first on the test class path and holds nothing, as no GL call
 * is made on a host without a GPU.
 */
public class GLImpl implements GL {
}
