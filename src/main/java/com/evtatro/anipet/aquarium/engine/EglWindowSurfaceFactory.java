/*
 * Builds EGL window surfaces by retrying creation every 10 ms until a non-null surface comes back,
 * logging any exception and ignoring interrupts, so the calling thread blocks until it succeeds;
 * destruction passes straight to EGL.
 */
package com.evtatro.anipet.aquarium.engine;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglWindowSurfaceFactory implements EglSurfaceFactory {

	@Override
	public final EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {

		// Retry until the window surface has been created.
		EGLSurface result = null;
		// The loop ends only on a non-null result; a thrown call or a null return both fall
		// through to the sleep and try again.
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (Throwable t) {
				Log.w("Wallpaper", "egl.eglCreateWindowSurface() exception, retry...");
			} finally {
				if (result == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException t) {
					}
				}
			}
		}
		return result;
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}
