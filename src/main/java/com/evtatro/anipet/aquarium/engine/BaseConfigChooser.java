/*
 * Picks an EGL configuration in two passes: it first asks EGL only for the number of
 * configurations matching configSpec, then fetches that many and lets a subclass pick one from the
 * array. A count of zero and a null pick both end in IllegalArgumentException.
 */
package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements EglConfigChooser {
	protected int[] configSpec;

	public BaseConfigChooser(int[] spec) {
		configSpec = spec;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// A null array with size 0 makes EGL write only the match count into num_config[0].
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);
		int numConfigs = num_config[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs,
				num_config);
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);
}
