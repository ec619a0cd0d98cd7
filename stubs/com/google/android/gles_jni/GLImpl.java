// Stand-in for the device's GL object, which EGL10.EGL_NO_CONTEXT makes; the real one needs the
// device's native GL, which Robolectric lacks. The GL that the stand-in EGL hands out is in
// EGLImpl.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Implements only GL here, so casting to GL10 fails, unlike Android's.
 */
public class GLImpl implements GL {
}
