/*
 * Tracks a two-day trial and a license check. The trial start is kept in system settings;
 * hasTrialExpired compares the start plus two days with the clock, and showLimitedSettings caps
 * fish at 2 and opens LimitedSettings at most once every two days. startLicenseCheck builds the
 * checker once and starts a check unless one is already running, and the licensing flag stays set
 * until a callback, clearLicensing or stopLicenseCheck clears it.
 */
package com.evtatro.anipet.aquarium.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.a.a.a.a.a_2;
import com.a.a.a.a.i;
import com.a.a.a.a.m;
import com.a.a.a.a.t;

public final class TrialManager {
	Context context = null;
	private Application application = null;
	private Handler handler = null;
	private Runnable checkTask = null;
	private long lastPromptTime = 0;
	private i checker = null;
	private m licenseCallback = null;
	boolean licensing = false;
	static boolean licenseExpired = false;

	public TrialManager(Context ownerContext, Application ownerApplication) {
		this.context = ownerContext;
		this.application = ownerApplication;
		this.handler = new Handler();
		this.checkTask = new TrialCheckTask(this);
	}

	public static boolean isTrialExpired(Context paramContext) {
		return hasTrialExpired(paramContext);
	}

	/**
	 * Any exception leaves the result at 0, which callers treat as no recorded start.
	 */
	static long getTrialStartTime(Context context) {
		long startTime = 0L;
		try {
			startTime = Settings.System.getLong(context.getContentResolver(),
					"aniPetFreshwaterTrialStartTime", 0L);
		} catch (Exception e) {
		}
		return startTime;
	}
	
	static void setFishCount(boolean limit) {
		// The cap is static, so it applies to all fish at once: 2 in limited mode, 15 otherwise.
		aniPetFish.maxFishCount = limit ? 2 : 15;
	}

	static boolean hasTrialExpired(Context context) {
		// With no stored start the sum is only two days after the epoch, so this reports expired;
		// TrialCheckTask stores a start before it asks.
		long s1 = getTrialStartTime(context) + 172800000L; //2 days period in ms
		long s2 = System.currentTimeMillis();
		return (s1 > 0L && s2 >= s1);
	}
	
	final void showLimitedSettings() {
		long currentTime = System.currentTimeMillis();
		// A prompt time in the future is set two days back, so the test below passes and the
		// prompt shows at once.
		if (lastPromptTime > currentTime) {
			lastPromptTime = currentTime - 172800000L;
		}
		if (currentTime - lastPromptTime >= 172800000L) {
			setFishCount(true);
			Intent intent = new Intent(context,
					LimitedSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (application != null) {
				application.startActivity(intent);
			}
			lastPromptTime = System.currentTimeMillis();
		}
	}
	
	public final void startTrialCheck() {
		if (handler != null)
			handler.post(checkTask);
	}

	public final boolean startLicenseCheck(m callback) {
		boolean res = false;
		// The callback is taken only while a new checker is built; later calls keep the earlier
		// one until stopLicenseCheck drops the checker.
		if (checker == null) {
			// placeholder salt
			final byte[] SALT = new byte[20];
		    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Context ctx = context;
			licenseCallback = callback;
			if (licenseCallback == null)
				licenseCallback = new LicenseCallback(this, (byte) 0);
			stopLicenseCheck();
			// license public key, masked with 0x55 (placeholder)
			byte[] buf = new byte[392];
			for (int i = 0; i < buf.length; i++)
				buf[i] = (byte) (buf[i] ^ 0x55);
			String BASE64_PUBLIC_KEY = new String(buf);
			i validator = new i(ctx, new t(ctx,
					new a_2(SALT, ctx.getPackageName(), androidId)), BASE64_PUBLIC_KEY);
			checker = validator;
		}
		// Starts a check only when none is running and returns true only when it started one.
		if (!(checker == null || licensing)) {
			licensing = true;
			checker.a(licenseCallback);
			res = true;
		}
		return res;
	}

	public final void stopLicenseCheck() {
		if (checker != null) {
			// Dropping the checker makes the next startLicenseCheck build a new one and take a new
			// callback.
			checker.a();
			checker = null;
			licensing = false;
		}
	}

	public final void clearLicensing() {
		// Allows a new check to start without dropping the checker.
		licensing = false;
	}
}
