package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void visibleWallpaperDrawsAndMovesFishHiddenStopsDestroyEndsThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startTrial(app, System.currentTimeMillis());
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);

		WallpaperService.Engine engine = TestSupport.showWallpaper(480, 800);
		SurfaceHolder holder = engine.getSurfaceHolder();

		Aquarium aquarium = TestSupport.aquarium((AquariumRenderer) TestSupport.get(engine, "scene"));
		FishSprite2 fish = aquarium.aquariumFish.fishes[0];
		assertTrue(fish.active);
		float startX = TestSupport.getFloat(fish, "posX");
		int frames = TestSupport.swapCount();
		Thread.sleep(500);
		assertTrue(TestSupport.swapCount() - frames >= 5);
		assertNotEquals(startX, TestSupport.getFloat(fish, "posX"), 0.0f);

		// Dragging 100 px left on a 480 px surface moves the camera a fifth of that to the right.
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
		assertEquals((100.0f / 480 * 0.2f) * 4.0f, aquarium.getTiltOffset(), 0.0001f);

		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		frames = TestSupport.swapCount();
		Thread.sleep(300);
		assertEquals(frames, TestSupport.swapCount());

		Thread thread = (Thread) TestSupport.get(engine, "glThread");
		engine.onDestroy();
		thread.join(1000);
		assertFalse(thread.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
