/*
 * Passes license-check outcomes to a LimitedSettings screen. a() first marks it licensed, and
 * every method then posts its timeoutTask on its handler, skipping the post when there is no
 * handler, so the follow-up runs on that handler's thread.
 */
package com.evtatro.anipet.aquarium.engine;

import android.os.Handler;

import com.a.a.a.a.m;

final class LimitedSettingsLicenseCallback implements m {
	final LimitedSettings settings;

	private LimitedSettingsLicenseCallback(LimitedSettings s) {
		this.settings = s;
	}

	LimitedSettingsLicenseCallback(LimitedSettings s, byte b) {
		this(s);
	}

	@Override
	public final void a() {
		LimitedSettings.setLicensed(settings);
		Handler handler = settings.handler;
		if (handler != null)
			handler.post(settings.timeoutTask);
	}

	@Override
	public final void a(int errcode) {
		String.format("%1$s", new Object[] { Integer.valueOf(errcode) });
			Handler handler = settings.handler;
		if (handler != null)
			handler.post(settings.timeoutTask);
	}

	@Override
	public final void b() {
			Handler handler = settings.handler;
		if (handler != null)
			handler.post(settings.timeoutTask);
	}
}
