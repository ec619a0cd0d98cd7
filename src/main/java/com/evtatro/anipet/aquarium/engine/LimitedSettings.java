/*
 * Screen shown when the trial has ended. It offers a button to the store listing of the full app
 * and one to a store search, each of which opens the store in a new task and closes this screen. A
 * license-check path is also built in: its button lazily creates a TrialManager and callback,
 * starts a check, and showLicenseResult later writes the outcome on the button. The handler and
 * timeoutTask are cleaned up together with the checker in onDestroy.
 */
package com.evtatro.anipet.aquarium.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

public class LimitedSettings extends Activity implements View.OnClickListener {

	private Context context = null;
	private Application application = null;

	/**
	 * Created on the first license-check click and stopped and cleared in onDestroy.
	 */
	TrialManager licenseChecker = null;
	private com.a.a.a.a.m licenseCallback = null;

	private boolean showLicenseCheck = false;
	boolean licensed = false;

	Button licenseButton = null;
	Handler handler = null;

	/**
	 * Posted through handler; onDestroy removes it so it cannot run after the activity is gone.
	 */
	final Runnable timeoutTask = new LimitedSettingsTask(this);

	// Show the license check result on the button.
	static void showLicenseResult(LimitedSettings settings) {
		if (settings.licenseButton != null) {
			// Shows succeed or failed text from the licensed flag, then clears the checker's
			// licensing state.
			settings.licenseButton.setText(settings.licensed ? R.string.limited_settings_license_succeed
					: R.string.limited_settings_license_failed);
		}
		if (settings.licenseChecker != null) {
			settings.licenseChecker.clearLicensing();
		}
	}

	static void setLicensed(LimitedSettings settings) {
		settings.licensed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the user interface.
		setContentView(R.layout.limited_settings);
		setTitle(R.string.trial_app_name);
		context = this;

		// Get the application context.
		application = getApplication();

		// Create the runnable handler.
		handler = new Handler();

		// With the flag false here, the else branch runs: the buy button gets the click listener
		// and the license button stays as the layout defines it.
		showLicenseCheck = false;

		if (showLicenseCheck) {
			((TextView) findViewById(R.id.limited_settings_title))
					.setText(R.string.limited_settings_title_license_check);
			((TextView) findViewById(R.id.limited_settings_info)).setText(R.string.limited_settings_info_license_check);

			licenseButton = (Button) findViewById(R.id.limited_settings_license_check);
			licenseButton.setOnClickListener(this);
			// The license-check layout replaces the buy button with the license button.
			licenseButton.setVisibility(View.VISIBLE);

			findViewById(R.id.limited_settings_buy).setVisibility(View.GONE);

		} else {
			findViewById(R.id.limited_settings_buy).setOnClickListener(this);
		}

		findViewById(R.id.limited_settings_more_apps).setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drop any pending timeoutTask before the activity goes away.
			handler.removeCallbacks(timeoutTask);
			handler = null;
		}

		if (licenseChecker != null) {
			licenseChecker.stopLicenseCheck();
			licenseChecker = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		Intent intent = null;

		switch (view.getId()) {
		case R.id.limited_settings_buy:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.evtatro.anipet.freshwater"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
			// Closing here takes the user straight to the store without coming back to this
			// screen.
			finish();
			break;

		case R.id.limited_settings_more_apps:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=evtaTro"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
			finish();
			break;

		case R.id.limited_settings_license_check:
			// Checker and callback are made together on the first press and reused by later
			// presses.
			if (licenseChecker == null) {
				licenseChecker = new TrialManager(context, application);
				licenseCallback = new LimitedSettingsLicenseCallback(this, (byte) 0);
			}

			// If we just got the license, close.
			if (licensed) {
				finish();
				return;
			}

			if (licenseChecker != null) {
				// The button shows the checking text only when the check actually started.
				if (licenseChecker.startLicenseCheck(licenseCallback) && licenseButton != null) {
					licenseButton.setText(R.string.limited_settings_license_checking);
				}
			}
			break;
		}

	}

}
