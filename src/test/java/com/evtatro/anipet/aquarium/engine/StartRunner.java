package com.evtatro.anipet.aquarium.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evtatro.anipet.freshwater.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, doing what a phone and its user would, and prints what
 * came back at each step. Not a test: `mvn -B test -Dtest=StartRunner`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

	private static final int WIDTH = 1080;
	private static final int HEIGHT = 1920;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		aniPet info = Robolectric.buildActivity(aniPet.class).setup().get();
		info.findViewById(R.id.info_done_trial).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		print("info screen done pressed, started: " + (chooser == null ? "nothing" : chooser.getAction()));

		// Fish that an earlier visit to the fish keeping screen left in the slots.
		TestSupport.saveFish(app, 0, 2, 1.5f, 0.5f);
		TestSupport.saveFish(app, 1, 4, 2.0f, 1.0f);
		print("slots 0 and 1 hold a " + FishKeeping.fishTypeNames[2] + " and an " + FishKeeping.fishTypeNames[4]);

		int frames = TestSupport.swapCount();
		WallpaperService.Engine engine = TestSupport.showWallpaper(WIDTH, HEIGHT);
		SurfaceHolder holder = engine.getSurfaceHolder();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Aquarium aquarium = TestSupport.aquarium((AquariumRenderer) TestSupport.get(engine, "scene"));
		print("wallpaper visible for 1 s: " + (TestSupport.swapCount() - frames) + " frames swapped, "
				+ aquarium.aquariumFish.countAlive() + " fish alive, trial started at "
				+ TrialManager.getTrialStartTime(app));

		FishSprite2 fish = aquarium.aquariumFish.fishes[1];
		float fishX = TestSupport.getFloat(fish, "posX");
		float fishY = TestSupport.getFloat(fish, "posY");
		float[] point = TestSupport.pointOnBody(fish);
		float aspect = (float) WIDTH / HEIGHT;
		float worldX = point[0] - aquarium.getTiltOffset();
		float worldY = point[1];
		tap(engine, (worldX / (aspect * 5.0f) + 1.0f) * WIDTH / 2.0f, (1.0f - worldY / 5.0f) * HEIGHT / 2.0f);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		print("tapped the " + FishKeeping.fishTypeNames[4] + " at (" + fishX + ", " + fishY + "): phone vibrating "
				+ shadowOf(vibrator).isVibrating());

		float waterX = fishX > 0 ? WIDTH * 0.1f : WIDTH * 0.9f;
		tap(engine, waterX, HEIGHT * 0.2f);
		print("tapped the water: food falling " + aquarium.isFeeding());
		Thread.sleep(500);

		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		print("wallpaper destroyed, " + TestSupport.swapCount() + " frames swapped in all");
	}

	private static void tap(WallpaperService.Engine engine, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void print(String line) {
		System.out.println("[start] " + line);
	}
}
