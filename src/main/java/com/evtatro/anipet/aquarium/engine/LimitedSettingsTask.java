/*
 * Runnable that shows the license result on a LimitedSettings screen when it runs.
 */
package com.evtatro.anipet.aquarium.engine;

final class LimitedSettingsTask implements Runnable {

	final LimitedSettings settings;

	LimitedSettingsTask(LimitedSettings s) {
		settings = s;
	}

	public final void run() {
		LimitedSettings.showLicenseResult(settings);
	}
}
