/*
 * Opens the aniPet info activity in a new task, flagged as launched from settings, so its main
 * button closes the screen instead of opening the wallpaper chooser.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Intent;
import android.preference.Preference;

final class InfoClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    InfoClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings, aniPet.class);
        intent.putExtra("LaunchedFromSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settings.startActivity(intent);
        return true;
    }
}
