/*
 * Stand-in, on the test class path only, for the platform's EGL context handle, whose
 * constructor loads the native GL library that Robolectric lacks. EGL10's constants
 * (EGL_NO_CONTEXT) are built from it when the interface is set up. See EGLContext beside
 * javax/microedition/khronos/egl.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	/** There is no GL without a device. */
	@Override
	public GL getGL() {
		return null;
	}
}
