package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evtatro.anipet.freshwater.trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
	private static final long TWO_DAYS = 172800000L;

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TrialManager.setFishCount(false);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theFirstDrawStartsTheTrial() {
		assertEquals(0L, TrialManager.getTrialStartTime(app));
		long before = System.currentTimeMillis();
		TestSupport.renderer(app, TestSupport.gl());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TrialManager.getTrialStartTime(app) >= before);
		assertFalse(TrialManager.isTrialExpired(app));
		assertNull(nextStarted());
	}

	@Test
	public void anExpiredTrialOpensLimitedSettingsAndLeavesTwoFish() throws Exception {
		TestSupport.startTrial(app, System.currentTimeMillis() - TWO_DAYS - 60000);
		for (int i = 0; i < 4; i++) {
			TestSupport.saveFish(app, i, i, 1.0f, 1.0f);
		}
		AquariumRenderer renderer = TestSupport.renderer(app, TestSupport.gl());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LimitedSettings.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(2, TestSupport.aquarium(renderer).aquariumFish.countAlive());
	}

	@Test
	public void settingsHandOverToLimitedSettingsOnlyOnceExpired() {
		TestSupport.startTrial(app, System.currentTimeMillis() - TWO_DAYS + 60000);
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertFalse(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());

		TestSupport.startTrial(app, System.currentTimeMillis() - TWO_DAYS - 60000);
		settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertTrue(settings.isFinishing());
		assertEquals(LimitedSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void limitedSettingsBuyAndMoreAppsOpenTheStoreInANewTask() {
		LimitedSettings limited = Robolectric.buildActivity(LimitedSettings.class).setup().get();
		assertEquals(View.GONE, limited.findViewById(R.id.limited_settings_license_check).getVisibility());

		limited.findViewById(R.id.limited_settings_buy).performClick();
		Intent buy = shadowOf(limited).getNextStartedActivity();
		assertEquals("market://details?id=com.evtatro.anipet.freshwater", buy.getDataString());
		assertTrue((buy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(limited.isFinishing());

		limited = Robolectric.buildActivity(LimitedSettings.class).setup().get();
		limited.findViewById(R.id.limited_settings_more_apps).performClick();
		assertEquals("market://search?q=evtaTro", shadowOf(limited).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLicenceCheckIsRefusedAndClearsTheLicensingFlag() {
		TrialManager manager = new TrialManager(app, app);
		assertTrue(manager.startLicenseCheck(null));
		assertFalse(manager.licensing);
		assertFalse(TrialManager.licenseExpired);
		long firstCheck = app.getSharedPreferences("License", 0).getLong("FirstLicenseCheckTime", 0L);
		assertTrue(firstCheck > 0);

		// A day after the first refusal the licence counts as expired.
		app.getSharedPreferences("License", 0).edit().putLong("FirstLicenseCheckTime", firstCheck - 86400000L).commit();
		assertTrue(manager.startLicenseCheck(null));
		assertTrue(TrialManager.licenseExpired);
		assertEquals(2, aniPetFish.maxFishCount);
		assertEquals(LimitedSettings.class.getName(), nextStarted().getComponent().getClassName());
		TrialManager.licenseExpired = false;
	}

	@Test
	public void trialEndsExactlyTwoDaysAfterItsStartAndNotWhenTheStartIsAhead() {
		long now = System.currentTimeMillis();
		TestSupport.startTrial(app, now - TWO_DAYS + 5000);
		assertFalse(TrialManager.hasTrialExpired(app));
		TestSupport.startTrial(app, now - TWO_DAYS);
		assertTrue(TrialManager.hasTrialExpired(app));
		TestSupport.startTrial(app, now + TWO_DAYS);
		assertFalse(TrialManager.hasTrialExpired(app));
	}

	@Test
	public void limitedSettingsShowAtMostOnceEveryTwoDays() throws Exception {
		TrialManager manager = new TrialManager(app, app);
		manager.showLimitedSettings();
		assertEquals(LimitedSettings.class.getName(), nextStarted().getComponent().getClassName());
		manager.showLimitedSettings();
		assertNull(nextStarted());

		// A prompt time ahead of the clock (the clock was set back) shows it again.
		TestSupport.set(manager, "lastPromptTime", System.currentTimeMillis() + 60000);
		manager.showLimitedSettings();
		assertEquals(LimitedSettings.class.getName(), nextStarted().getComponent().getClassName());
	}
}
