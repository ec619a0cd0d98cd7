/*
 * Callbacks that GLThread makes on its render thread: onSurfaceCreated, then onSurfaceChanged with
 * the size, then onDrawFrame each frame, plus onPause while paused.
 */
package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.opengles.GL10;

public interface Scene {
	void onDrawFrame(GL10 gl);

	void onPause();

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onSurfaceCreated(GL10 gl);
}
