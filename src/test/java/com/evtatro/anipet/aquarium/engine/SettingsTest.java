package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.evtatro.anipet.freshwater.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startTrial(app, System.currentTimeMillis());
	}

	private static Preference find(WallpaperSettings settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	private static Uri drawableUri(String name) {
		return Uri.parse("android.resource://com.evtatro.anipet.freshwater.trial/drawable/" + name);
	}

	@Test
	public void changedSettingsAreReadBackAndSeenByTheWallpaperWhenSettingsPause() throws Exception {
		GL10 gl = TestSupport.gl();
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		renderer.setParallax(0.0f);
		assertEquals(-2.0f, aquarium.getTiltOffset(), 0.0001f);

		ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
		WallpaperSettings settings = controller.get();
		((ListPreference) find(settings, R.string.preference_fish_speed)).setValue("9");
		((ListPreference) find(settings, R.string.preference_fish_growth_speed)).setValue("3");
		((ListPreference) find(settings, R.string.preference_light_animation_speed)).setValue("7");
		int[] checks = { R.string.preference_fish_speed_variation, R.string.preference_fish_touch_vibration,
				R.string.preference_fish_feed_with_icon, R.string.preference_fish_die,
				R.string.preference_background_movable, R.string.preference_landscape_mode,
				R.string.preference_launch_settings };
		for (int key : checks) {
			CheckBoxPreference check = (CheckBoxPreference) find(settings, key);
			check.setChecked(!check.isChecked());
		}

		assertEquals(3.0f, WallpaperSettings.getFishSpeed(app), 0.0f);
		assertEquals(3, WallpaperSettings.getFishGrowthSpeed(app));
		assertEquals(7, WallpaperSettings.getLightAnimationSpeed(app));
		assertTrue(WallpaperSettings.isFishSpeedVariation(app));
		assertFalse(WallpaperSettings.isFishTouchVibration(app));
		assertTrue(WallpaperSettings.isFishFeedWithIcon(app));
		assertTrue(WallpaperSettings.isFishDie(app));
		assertFalse(WallpaperSettings.isBackgroundMovable(app));
		assertTrue(WallpaperSettings.isLandscapeMode(app));
		assertTrue(WallpaperSettings.isLaunchSettings(app));

		assertEquals(-2.0f, aquarium.getTiltOffset(), 0.0001f);
		controller.pause();
		renderer.onDrawFrame(gl);
		assertEquals(0.0f, aquarium.getTiltOffset(), 0.0f);
		assertEquals(7, BubbleLayer.animationSpeed);
	}

	@Test
	public void defaultsMatchTheGettersAndFishSpeedMapsOneToNine() {
		ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
		WallpaperSettings settings = controller.get();
		assertEquals("5", ((ListPreference) find(settings, R.string.preference_fish_speed)).getValue());
		assertEquals(2.0f, WallpaperSettings.getFishSpeed(app), 0.0f);
		((ListPreference) find(settings, R.string.preference_fish_speed)).setValue("1");
		assertEquals(1.0f, WallpaperSettings.getFishSpeed(app), 0.0f);
		assertEquals(1, WallpaperSettings.getFishGrowthSpeed(app));
		assertEquals(5, WallpaperSettings.getLightAnimationSpeed(app));
		assertTrue(((CheckBoxPreference) find(settings, R.string.preference_fish_touch_vibration)).isChecked());
		assertTrue(((CheckBoxPreference) find(settings, R.string.preference_background_movable)).isChecked());
	}

	@Test
	public void aBackgroundPickedFromTheListIsSavedAndLoaded() throws Exception {
		GL10 gl = TestSupport.gl();
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		Preference list = find(settings, R.string.preference_background_change);
		assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, "background_2"));
		assertEquals(drawableUri("background_2"), WallpaperSettings.getBackgroundUri(app));

		AquariumRenderer.markDirty(false);
		renderer.onDrawFrame(gl);
		assertEquals(drawableUri("background_2"), TestSupport.get(renderer, "backgroundUri"));
	}

	@Test
	public void aBackgroundThatFailsToLoadFallsBackToBackgroundOne() throws Exception {
		GL10 gl = TestSupport.gl();
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		// The custom background's file is gone.
		WallpaperSettings.saveBackgroundUri(app, WallpaperSettings.backgroundUri.toString());
		AquariumRenderer.markDirty(false);
		renderer.onDrawFrame(gl);
		assertEquals(drawableUri("background_1"), TestSupport.get(renderer, "backgroundUri"));
	}

	@Test
	public void aCustomImageIsCroppedSavedAndDrawn() throws Exception {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		Preference customize = find(settings, R.string.preference_background_customize);
		customize.getOnPreferenceClickListener().onPreferenceClick(customize);
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals(WallpaperSettings.backgroundUri, WallpaperSettings.getBackgroundUri(app));
		Bitmap saved = WallpaperSettings.loadBackground(app);
		assertNotNull(saved);
		assertEquals(1024, saved.getWidth());
		assertEquals(1024, saved.getHeight());

		GL10 gl = TestSupport.gl();
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		assertEquals(WallpaperSettings.backgroundUri, TestSupport.get(renderer, "backgroundUri"));
	}

	@Test
	public void cropToSquareKeepsTheCentreOfWideAndTallImages() {
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		for (int x = 100; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				wide.setPixel(x, y, Color.GREEN);
			}
		}
		Bitmap square = AquariumRenderer.cropToSquare(wide);
		assertEquals(1024, square.getWidth());
		assertEquals(Color.GREEN, square.getPixel(5, 512));
		assertEquals(Color.GREEN, square.getPixel(1018, 512));
		assertTrue(wide.isRecycled());

		Bitmap tall = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.RED);
		for (int y = 100; y < 300; y++) {
			for (int x = 0; x < 200; x++) {
				tall.setPixel(x, y, Color.BLUE);
			}
		}
		square = AquariumRenderer.cropToSquare(tall);
		assertEquals(1024, square.getHeight());
		assertEquals(Color.BLUE, square.getPixel(512, 5));
		assertEquals(Color.BLUE, square.getPixel(512, 1018));

		Bitmap done = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		assertSame(done, AquariumRenderer.cropToSquare(done));
	}

	@Test
	public void infoAndFishKeepingEntriesOpenTheirScreens() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		Preference info = find(settings, R.string.preference_info);
		info.getOnPreferenceClickListener().onPreferenceClick(info);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(aniPet.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("LaunchedFromSettings", false));

		Preference keeping = find(settings, R.string.preference_fishkeeping);
		keeping.getOnPreferenceClickListener().onPreferenceClick(keeping);
		assertEquals(FishKeeping.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		aniPet fromSettings = Robolectric.buildActivity(aniPet.class, intent).setup().get();
		fromSettings.findViewById(R.id.info_done_trial).performClick();
		assertTrue(fromSettings.isFinishing());
		assertEquals(null, shadowOf(fromSettings).getNextStartedActivity());
	}

	@Test
	public void infoScreenDoneOpensTheChooserAndBuyTheStore() {
		aniPet info = Robolectric.buildActivity(aniPet.class).setup().get();
		info.findViewById(R.id.info_done_trial).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
		assertTrue(info.isFinishing());

		info = Robolectric.buildActivity(aniPet.class).setup().get();
		info.findViewById(R.id.info_buy).performClick();
		Intent store = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	@Test
	public void infoSectionsKeepTheirOpenStateAcrossVisits() {
		ActivityController<aniPet> first = Robolectric.buildActivity(aniPet.class).setup();
		assertEquals(5, first.get().getExpandableListAdapter().getGroupCount());
		assertTrue(first.get().getExpandableListView().isGroupExpanded(0));
		first.get().getExpandableListView().collapseGroup(0);
		first.get().getExpandableListView().expandGroup(3);
		first.pause().stop().destroy();

		aniPet second = Robolectric.buildActivity(aniPet.class).setup().get();
		assertFalse(second.getExpandableListView().isGroupExpanded(0));
		assertTrue(second.getExpandableListView().isGroupExpanded(3));
	}
}
