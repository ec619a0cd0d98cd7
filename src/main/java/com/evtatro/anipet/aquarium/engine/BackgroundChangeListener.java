package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.preference.Preference;

final class BackgroundChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    BackgroundChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object newValue) {
        if (p != null) {
            Context context = settings;
            String uri = new StringBuilder("android.resource://")
                    .append(context.getPackageName())
                    .append("/drawable/")
                    .append((String) newValue)
                    .toString();
            WallpaperSettings.saveBackgroundUri(context, uri);
        }
        return true;
    }
}
