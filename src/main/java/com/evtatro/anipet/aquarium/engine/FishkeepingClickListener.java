/*
 * Opens the FishKeeping activity from the settings screen with displaySettings set to false, and
 * reports the click as handled.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Intent;
import android.preference.Preference;

final class FishkeepingClickListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;

	FishkeepingClickListener(WallpaperSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(settings, FishKeeping.class);
		intent.putExtra("displaySettings", false);
		settings.startActivity(intent);
		return true;
	}
}
