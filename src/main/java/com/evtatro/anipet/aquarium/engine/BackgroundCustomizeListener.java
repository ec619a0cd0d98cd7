package com.evtatro.anipet.aquarium.engine;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;

/**
 * Opens the system image picker; WallpaperSettings.onActivityResult (request code 1) crops and
 * saves the picked image.
 */
final class BackgroundCustomizeListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;

	BackgroundCustomizeListener(WallpaperSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// WallpaperSettings.onActivityResult only handles request code 1, so the two values must
		// change together.
		settings.startActivityForResult(intent, 1);
		// Returning true marks the click as handled.
		return true;
	}
}
