/*
 * Runnable that TrialManager.startTrialCheck posts. It writes the current time as the trial start
 * to system settings when no start is stored or the stored one lies in the future, then opens the
 * limited-settings prompt if the trial has passed.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.provider.Settings;

final class TrialCheckTask implements Runnable {
	final TrialManager controller;

	TrialCheckTask(TrialManager ctrl) {
		controller = ctrl;
	}

	public final void run() {
		Context context = controller.context;
		long r = TrialManager.getTrialStartTime(context);
		long s = System.currentTimeMillis();
		//store System Settings parameter "aniPetFreshwaterTrialStartTime"
		if ((r == 0L) || (s < r)) {
			Settings.System.putLong(context.getContentResolver(), "aniPetFreshwaterTrialStartTime", s);
		}
		if (TrialManager.hasTrialExpired(controller.context)) {
			controller.showLimitedSettings();
		}
	}
}
