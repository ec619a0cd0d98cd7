/*
 * Declares the single callback through which EGL setup picks a framebuffer configuration for a
 * display.
 */
package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EglConfigChooser {

	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
