package com.evtatro.anipet.aquarium.engine;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system answers isPreview() through the engine's binder connection, which an engine that
 * Robolectric makes directly does not have: here the engine is the home screen's.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@Implementation
	protected boolean isPreview() {
		return false;
	}
}
