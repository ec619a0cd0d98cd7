/*
 * Settings screen for the wallpaper plus static getters that read each option from one named
 * preferences file, each with its own default when unset. The activity inflates the preference
 * screen into that same file, wires listeners to four entries, and sends the user to
 * LimitedSettings when the trial has expired. When a picked image comes back, it is cropped
 * square, written as a JPEG to the private file "background" and its URI stored, which
 * loadBackground and getBackgroundUri read back. On pause, the renderer is told through markDirty
 * whether a refresh is needed.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.evtatro.anipet.freshwater.trial.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Container activity.
public class WallpaperSettings extends PreferenceActivity {

	/**
	 * Looked up by key in onCreate; a listener is attached only when the entry exists in the
	 * inflated screen.
	 */
	private ListPreference backgroundChangePref;
	private Preference customizePref;
	private Preference infoPref;
	private Preference fishkeepingPref;

	/**
	 * Set once a new background has been saved in onActivityResult; onCreate resets it.
	 */
	private boolean backgroundChanged = false;

	/**
	 * Static so it outlives the activity; onCreate clears it and onPause passes it to
	 * AquariumRenderer.markDirty.
	 */
	public static boolean needsRefresh = false;

	/**
	 * Holds the URI for the background image saved in the application's files.
	 */
	public static final Uri backgroundUri = Uri.parse("background");


	/* --- begin public methods --- */

	public static Bitmap loadBackground(Context context) {
		Bitmap bitmap = null;
		FileInputStream fis = null;

		// A missing or unreadable file, or any decode exception, leaves bitmap null; errors on
		// close are ignored too.
		try {
			fis = context.openFileInput("background");
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (Exception e1) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e2) {
			}
		}

		return bitmap;
	}

	public static void saveBackgroundUri(Context context, String uri) {

		SharedPreferences settings = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.preference_background_uri), uri);
		// commit writes the value to storage before returning.
		editor.commit();

	}

	public static Uri getBackgroundUri(Context context) {

		SharedPreferences settings = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String uriVal = settings.getString(context.getString(R.string.preference_background_uri), null);
		if (uriVal == null) {
			// With nothing stored yet, the renderer's default background is used.
			return AquariumRenderer.DEFAULT_BACKGROUND_URI;
		}

		Uri uri = Uri.parse(uriVal);
		return uri;
	}

	/**
	 * Return the fish speed preference, remapped to a speed factor of 1.0f + (speed - 1) / 4.0f.
	 */
	public static float getFishSpeed(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishSpeedPref = context.getString(R.string.preference_fish_speed);
		// Defaults to 5, which maps to 1 + 4 / 4 = 2.0; a setting of 1 gives 1.0 and 3 gives 1.5,
		// using float division.
		int fishSpeed = preferences.getInt(fishSpeedPref, 5);

		return (1.0f + (fishSpeed - 1) / 4.0f);
	}

	public static boolean isFishSpeedVariation(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishSpeedVariationPref = context.getString(R.string.preference_fish_speed_variation);

		return preferences.getBoolean(fishSpeedVariationPref, false);
	}

	public static int getFishGrowthSpeed(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishGrowthSpeedPref = context.getString(R.string.preference_fish_growth_speed);
		// Returned unchanged, with 1 when unset.
		int fishGrowthSpeed = preferences.getInt(fishGrowthSpeedPref, 1);

		return fishGrowthSpeed;
	}

	public static boolean isFishTouchVibration(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishTouchVibrationPref = context.getString(R.string.preference_fish_touch_vibration);
		// Vibration on fish touch is on unless turned off.
		boolean touchVibration = preferences.getBoolean(fishTouchVibrationPref, true);

		return touchVibration;
	}

	public static boolean isFishFeedWithIcon(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishFeedWithIconPref = context.getString(R.string.preference_fish_feed_with_icon);
		boolean feedWithIcon = preferences.getBoolean(fishFeedWithIconPref, false);

		return feedWithIcon;
	}

	public static boolean isFishDie(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishDiePref = context.getString(R.string.preference_fish_die);
		boolean fishDie = preferences.getBoolean(fishDiePref, false);

		return fishDie;
	}

	public static int getLightAnimationSpeed(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String lightAnimationSpeedPref = context.getString(R.string.preference_light_animation_speed);
		// Defaults to 5 and is passed as is to the light layer.
		int lightAnimationSpeed = preferences.getInt(lightAnimationSpeedPref, 5);

		return lightAnimationSpeed;
	}

	public static boolean isBackgroundMovable(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String backgroundMovablePref = context.getString(R.string.preference_background_movable);

		return preferences.getBoolean(backgroundMovablePref, true);
	}

	public static boolean isLandscapeMode(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String landscapeModePref = context.getString(R.string.preference_landscape_mode);

		return preferences.getBoolean(landscapeModePref, false);
	}

	public static boolean isLaunchSettings(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String launchSettingsPref = context.getString(R.string.preference_launch_settings);

		return preferences.getBoolean(launchSettingsPref, false);
	}

	public static long getFishRandomTime(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);

		String fishRandomTimePref = context.getString(R.string.preference_fish_random_time);

		// Stored as milliseconds since the epoch; 0 means it has never been saved.
		return preferences.getLong(fishRandomTimePref, 0);
	}

	public static void saveFishRandomTime(Context context) {

		SharedPreferences settings = context.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Records the moment of the call, read back by getFishRandomTime.
		editor.putLong(context.getString(R.string.preference_fish_random_time), System.currentTimeMillis());
		editor.commit();
	}

	/* --- end public methods --- */

	/* --- begin protected methods --- */

	// This is invoked when a start activity for result returns.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled; request code 1 carries the chosen image URI in
		// data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap source = null;
					try {
						// Any failure to load the image leaves source null, and nothing further
						// happens.
						source = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					} catch (Exception e) {
						// No error handling required.
					}
					if (source != null) {

						// Only a non-null square crop is saved and recorded.
						Bitmap bitmap = AquariumRenderer.cropToSquare(source);
						if (bitmap != null) {

							// Persist the bitmap.
							FileOutputStream fos = null;
							try {
								fos = this.openFileOutput("background", MODE_PRIVATE);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
								fos.flush();
								// uri points at the saved file only after the JPEG has been
								// written and flushed; if writing fails, the picked image's own
								// URI is stored instead.
								uri = backgroundUri;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							// The crop has already been compressed to disk, so its pixels are
							// released here.
							bitmap.recycle();

							// Cache the new preference.
							saveBackgroundUri(this, uri.toString());

							backgroundChanged = true;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Check if the license has expired.
		if (TrialManager.isTrialExpired(this)) {
			// Start the limited settings activity.
			Intent intent = new Intent(this, LimitedSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Hand off control and finish.
			startActivity(intent);
			finish();
		}

		Intent i = getIntent();
		boolean showFishKeeping = true;
		if (i != null) {
			// The caller can pass false for "displayFishkeeping" to disable the fishkeeping entry;
			// it defaults to enabled.
			showFishKeeping = i.getBooleanExtra("displayFishkeeping", true);
		}

		// The name must be set before inflating so the screen reads and writes the same file the
		// static getters use.
		getPreferenceManager().setSharedPreferencesName("com.evtatro.anipet.freshwater.trial_preferences");
		addPreferencesFromResource(R.xml.wallpaper_settings);

		setTitle(R.string.trial_wallpaper_settings_title);

		backgroundChangePref = (ListPreference) findPreference(getString(R.string.preference_background_change));
		if (backgroundChangePref != null) {
			backgroundChangePref.setOnPreferenceChangeListener(new BackgroundChangeListener(this));
		}

		customizePref = findPreference(getString(R.string.preference_background_customize));
		if (customizePref != null) {
			customizePref.setOnPreferenceClickListener(new BackgroundCustomizeListener(this));
		}

		infoPref = findPreference(getString(R.string.preference_info));
		if (infoPref != null) {
			infoPref.setOnPreferenceClickListener(new InfoClickListener(this));
		}

		fishkeepingPref = findPreference(getString(R.string.preference_fishkeeping));
		if (fishkeepingPref != null) {
			fishkeepingPref.setOnPreferenceClickListener(new FishkeepingClickListener(this));
			fishkeepingPref.setEnabled(showFishKeeping);
		}

		// Starts each screen with no background change and no pending refresh.
		backgroundChanged = false;
		needsRefresh = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the renderer on every pause whether a refresh is needed, so changes take effect
		// when the user leaves the screen.
		AquariumRenderer.markDirty(needsRefresh);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
