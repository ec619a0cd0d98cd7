package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first config whose red, green and blue sizes are exactly those that the subclass
 * sets; none matching gives null, which BaseConfigChooser reports.
 */
abstract class ColorConfigChooser extends BaseConfigChooser {
	protected int redSize;
	protected int greenSize;
	protected int blueSize;

	ColorConfigChooser() {
		// Every config is listed; the colour sizes are compared in chooseConfig below, since the
		// subclass sets them only after this constructor.
		super(new int[] { EGL10.EGL_NONE });
	}

	@Override
	final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		int[] value = new int[1];
		for (EGLConfig config : configs) {
			// One value array serves all three reads; getAttrib copies each answer out before the
			// next query overwrites it.
			if (getAttrib(egl, display, config, EGL10.EGL_RED_SIZE, value) == redSize
					&& getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == greenSize
					&& getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == blueSize) {
				return config;
			}
		}
		return null;
	}

	private static int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		// A failed query gives -1, which no wanted size equals, so that config is skipped.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : -1;
	}
}
