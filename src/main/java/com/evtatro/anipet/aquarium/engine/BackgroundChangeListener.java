/*
 * Turns a chosen background name into an android.resource URI that names this package's drawable
 * of that name, and saves that URI through WallpaperSettings.
 */
package com.evtatro.anipet.aquarium.engine;

import android.preference.Preference;

final class BackgroundChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    BackgroundChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object newValue) {
        // The new value must be a String, since it is cast and appended after /drawable/.
        // Returning true lets the preference store the value even when nothing is saved.
        if (p != null) {
            String uri = new StringBuilder("android.resource://")
                    .append(settings.getPackageName())
                    .append("/drawable/")
                    .append((String) newValue)
                    .toString();
            WallpaperSettings.saveBackgroundUri(settings, uri);
        }
        return true;
    }
}
