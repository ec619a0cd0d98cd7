/*
 * Lets EglHelper replace a new surface's GL object with the one that wrap returns.
 */
package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.opengles.GL;

public interface GLWrapper {
	GL wrap();
}
