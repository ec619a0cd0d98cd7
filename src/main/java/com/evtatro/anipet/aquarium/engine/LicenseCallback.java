/*
 * Records license-check outcomes on a TrialManager. a() clears the expired flag and lifts the fish
 * cap. b() stores its first call time in preferences; once a day has passed since then it marks
 * the license expired, caps the fish and prompts for limited settings. Every method clears
 * controller.licensing so that a new check can start.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.a.a.a.a.m;

final class LicenseCallback implements m {

	final TrialManager controller;

	private LicenseCallback(TrialManager ctrl) {
		controller = ctrl;
	}

	LicenseCallback(TrialManager ctrl, byte b) {
		this(ctrl);
	}

	@Override
	public final void a() {
		TrialManager.licenseExpired = false;
		TrialManager.setFishCount(false);
		controller.licensing = false;
	}

	@Override
	public final void a(int i) {
		String.format("%1$s", new Object[] { Integer.valueOf(i) });
		controller.licensing = false;
	}

	@Override
	public final void b() {
		Context ctx = controller.context;
		SharedPreferences pref = ctx.getSharedPreferences("License", 0);
		long license_check_time = pref.getLong("FirstLicenseCheckTime", 0L);
		long check_time = System.currentTimeMillis();
		if (license_check_time != 0L && check_time - license_check_time >= 86400000L) {
			TrialManager.licenseExpired = true;
			TrialManager.setFishCount(true);
			controller.showLimitedSettings();
		} else if (license_check_time == 0L || check_time < license_check_time) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("FirstLicenseCheckTime", check_time);
			editor.commit();
		}
		controller.licensing = false;
	}
}
