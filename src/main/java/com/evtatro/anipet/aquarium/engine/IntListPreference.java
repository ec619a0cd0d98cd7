package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of numbers stored as an int, as the WallpaperSettings getters read it with getInt.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Every entry value of the list must be an integer string, or parseInt throws.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// An absent key gives the list's default rather than 0.
		if (getSharedPreferences() == null || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return Integer.toString(getPersistedInt(0));
	}
}
