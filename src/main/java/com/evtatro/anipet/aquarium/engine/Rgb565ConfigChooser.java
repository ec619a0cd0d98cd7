/*
 * Asks its colour chooser for a config with 5 red, 6 green and 5 blue bits.
 */
package com.evtatro.anipet.aquarium.engine;

final class Rgb565ConfigChooser extends ColorConfigChooser {
	public Rgb565ConfigChooser() {
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
	}
}
