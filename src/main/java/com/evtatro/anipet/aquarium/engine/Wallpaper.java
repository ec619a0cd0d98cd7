package com.evtatro.anipet.aquarium.engine;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service that the system binds; each engine draws its own aquarium.
 */
public class Wallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		// Each call makes a separate engine with its own aquarium.
		return new AquariumEngine(this);
	}
}
