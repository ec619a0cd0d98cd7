/*
 * Runs the aquarium simulation through its renderer on a stub GL with a started trial. It checks
 * how fish swim and turn, starve and die, react to taps and food, grow and breed across days, and
 * share feeding zones. It also checks how touches map to the world under parallax and landscape
 * mode. Fish are written into the preferences before each renderer is built, because building it
 * loads them; preference changes take effect only after markDirty and a drawn frame.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.Time;

import com.evtatro.anipet.freshwater.trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class FishTest {
	/**
	 * One day in milliseconds, used to backdate update and baby times.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Application app;
	private GL10 gl;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		gl = TestSupport.gl();
		TestSupport.startTrial(app, System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		// Runs whatever the test left queued on the main looper before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setBoolean(int key, boolean value) {
		app.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(key), value).commit();
	}

	private static float heading(FishSprite2 fish) throws Exception {
		return TestSupport.getFloat(fish, "heading");
	}

	// The pixel of a 480 x 800 portrait surface that maps to a point on the fish's body.
	private static int[] pixelOnBody(Aquarium aquarium, FishSprite2 fish) throws Exception {
		float[] point = TestSupport.pointOnBody(fish);
		// The tilt offset shifts the camera, so it is taken off before mapping to the screen.
		float x = point[0] - aquarium.getTiltOffset();
		float y = point[1];
		// The portrait view spans x from -3 to 3 across 480 pixels and y from 5 down to -5 across
		// 800 pixels. World (0, 0) is pixel (240, 400) and world (3, 5) is pixel (480, 0).
		return new int[] { Math.round((x / 3.0f + 1.0f) * 240), Math.round((1.0f - y / 5.0f) * 400) };
	}

	@Test
	public void fishStartInTheTankSwimAcrossAndTurnPastTheEdge() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		FishSprite2 fish = aquarium.aquariumFish.fishes[0];
		assertTrue(fish.active);
		// Slot 1 holds no fish, so its sprite stays inactive.
		assertFalse(aquarium.aquariumFish.fishes[1].active);
		float x = TestSupport.getFloat(fish, "posX");
		float y = TestSupport.getFloat(fish, "posY");
		// A new fish starts within the x range and within the middle half of the y range.
		assertTrue(Math.abs(x) <= aquarium.xRange && Math.abs(y) <= aquarium.yRange / 2);

		float firstHeading = heading(fish);
		boolean turned = false;
		float farthest = 0;
		for (int i = 0; i < 4000; i++) {
			renderer.onDrawFrame(gl);
			farthest = Math.max(farthest, Math.abs(TestSupport.getFloat(fish, "posX")));
			// A turn counts once the horizontal direction opposes the starting one: with a first
			// heading of 0 degrees, the product of the cosines drops below -0.5 only past 120
			// degrees.
			turned |= Math.cos(Math.toRadians(heading(fish))) * Math.cos(Math.toRadians(firstHeading)) < -0.5;
		}
		assertTrue("the fish turns back", turned);
		assertTrue("past the visible edge", farthest > aquarium.width / 2);
		// Fish swim past the visible half-width before turning back, but by less than 3 world
		// units.
		assertTrue("but not far past it", farthest < aquarium.width / 2 + 3);
	}

	@Test
	public void starvingFishFadesAndDiesOnlyWithFishDie() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 0.3f);
		TestSupport.saveFish(app, 1, 3, 1.0f, 0.0f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		// With fish-die still off, even the fish with zero energy counts as alive.
		assertEquals(2, aquarium.aquariumFish.countAlive());

		setBoolean(R.string.preference_fish_die, true);
		// Marking the renderer dirty makes the next frame reread the preferences, so fish-die
		// takes effect.
		AquariumRenderer.markDirty(false);
		renderer.onDrawFrame(gl);
		FishSprite2 weak = aquarium.aquariumFish.fishes[0];
		assertTrue((Boolean) TestSupport.get(weak, "fading"));
		// The weak fish fades with its alpha equal to its energy, 0.3, while the zero-energy fish
		// dies outright.
		assertEquals(0.3f, TestSupport.getFloat(weak, "alpha"), 0.0f);
		assertTrue(aquarium.aquariumFish.fishes[1].isDead());
		assertEquals(1, aquarium.aquariumFish.countAlive());
	}

	@Test
	public void tappedFishBurstsVibratesAndCountsTapsWhenGrown() throws Exception {
		TestSupport.saveFish(app, 0, 2, 4.0f, 1.0f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		FishSprite2 fish = aquarium.aquariumFish.fishes[0];
		int[] pixel = pixelOnBody(aquarium, fish);

		// The tap lands on the body, so it bursts the fish instead of dropping food. It also adds
		// a touch to the fish, which is size 4, and vibrates the device.
		renderer.onTouch(pixel[0], pixel[1]);

		assertTrue(TestSupport.getFloat(fish, "burst") > 0);
		assertEquals(1, fish.state.touchCount);
		assertFalse(aquarium.isFeeding());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void tapOnWaterDropsFoodThatAHungryFishEats() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 0.5f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		FishSprite2 fish = aquarium.aquariumFish.fishes[0];
		float fishX = TestSupport.getFloat(fish, "posX");
		// Taps near the top on the side away from the fish, so the touch falls on water rather
		// than on its body.
		int px = fishX > 0 ? 40 : 440;

		renderer.onTouch(px, 100);
		assertTrue(aquarium.isFeeding());
		assertEquals(0, fish.zone);
		// While food is still falling, another touch drops nothing and returns 0.
		assertEquals("no new food while some falls", 0, aquarium.handleTouch(app, 0, 0, 0));

		// Frames run until the food is gone. The 6000-frame cap makes a miss fail instead of
		// hanging.
		for (int i = 0; i < 6000 && aquarium.isFeeding(); i++) {
			renderer.onDrawFrame(gl);
		}
		// Eating refills energy to 1.0 and records food for the fish.
		assertEquals(1.0f, fish.state.energy, 0.0f);
		assertTrue(fish.state.food > 0);
	}

	@Test
	public void iconFeedTakesALauncherAppsAdaptiveIcon() throws Exception {
		setBoolean(R.string.preference_fish_feed_with_icon, true);
		// Robolectric's package manager answers with an adaptive icon for this app.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(),
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		TestSupport.saveFish(app, 0, 2, 1.0f, 0.5f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		renderer.onTouch(TestSupport.getFloat(aquarium.aquariumFish.fishes[0], "posX") > 0 ? 40 : 440, 100);
		// The even chance falls to the launcher app's icon, not the droid.
		aquarium.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		};

		renderer.onDrawFrame(gl);

		assertTrue(aquarium.isFeeding());
		// The icon fed to the fish comes from this app's launcher entry.
		assertEquals(app.getPackageName(), ((ResolveInfo) TestSupport.get(renderer, "iconInfo")).activityInfo.packageName);
	}

	@Test
	public void eachDayFishGrowLoseEnergyAndGrownCarriersHaveBabies() throws Exception {
		// Size 3.5, full energy and 100 food, last updated one day ago.
		FishState grower = TestSupport.saveFish(app, 0, 2, 3.5f, 1.0f);
		grower.food = 100;
		grower.updateTime = System.currentTimeMillis() - DAY;
		FishDatabase.saveFishToPrefs(app, grower);
		FishState mother = TestSupport.saveFish(app, 1, 4, 4.5f, 1.0f);
		mother.havingBaby = 1;
		// The mother has been carrying for eight days.
		mother.babyTime = System.currentTimeMillis() - 8 * DAY;
		mother.updateTime = System.currentTimeMillis() - DAY;
		FishDatabase.saveFishToPrefs(app, mother);

		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		FishSprite2[] fishes = TestSupport.aquarium(renderer).aquariumFish.fishes;

		// One day takes size 3.5 to 4.025, uses up all the food and drops energy from 1.0 to 0.7.
		assertEquals(4.025f, fishes[0].state.size, 0.0001f);
		assertEquals(0, fishes[0].state.food);
		assertEquals(0.7f, fishes[0].state.energy, 0.0001f);
		assertEquals(1, fishes[1].state.baby);
		assertTrue(fishes[2].active);
		// The birth sets the mother's baby to 1 and fills the first free slot, 2, with a fish of
		// her type 4. That fish is saved to the preferences as well.
		assertEquals(4, fishes[2].state.type);
		FishState saved = new FishState();
		FishDatabase.loadFishFromPrefs(app, saved, 2);
		assertEquals(4, saved.type);
	}

	@Test
	public void growthSlowsAboveSizeFourAndDaysCountAcrossTheYearsEnd() throws Exception {
		Time lastYear = new Time();
		lastYear.setToNow();
		// Time counts months from 0, so this is 31 December of last year and the elapsed days
		// cross a year's end.
		lastYear.set(31, 11, lastYear.year - 1);
		FishState old = TestSupport.saveFish(app, 0, 2, 4.0f, 1.0f);
		old.food = 100;
		old.updateTime = lastYear.toMillis(false);
		FishDatabase.saveFishToPrefs(app, old);
		FishState young = TestSupport.saveFish(app, 1, 3, 2.0f, 1.0f);
		young.food = 100;
		young.updateTime = System.currentTimeMillis() - 2 * DAY;
		FishDatabase.saveFishToPrefs(app, young);

		FishSprite2[] fishes = TestSupport.aquarium(TestSupport.renderer(app, gl)).aquariumFish.fishes;

		// Starting at size 4.0 the old fish reaches only 4.05, and its energy is gone. The young
		// fish goes from 2.0 to 3.0 over two days, while its energy drops from 1.0 to 0.4.
		assertEquals(4.05f, fishes[0].state.size, 0.0001f);
		assertEquals(0.0f, fishes[0].state.energy, 0.0f);
		assertEquals(3.0f, fishes[1].state.size, 0.0001f);
		assertEquals(0.4f, fishes[1].state.energy, 0.0001f);
	}

	@Test
	public void hungryFishTakeTheLowZones() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);
		TestSupport.saveFish(app, 1, 2, 1.0f, 0.5f);
		TestSupport.saveFish(app, 2, 2, 1.0f, 1.0f);
		TestSupport.saveFish(app, 3, 2, 1.0f, 0.2f);
		aniPetFish fish = new Aquarium(app).aquariumFish;

		// Over 3 zones, the fish with 0.5 energy takes zone 0 and the fish with 0.2 takes zone 1.
		// The two full fish share zone 2.
		fish.assignSlots(3);
		assertEquals(0, fish.fishes[1].zone);
		assertEquals(1, fish.fishes[3].zone);
		assertEquals(2, fish.fishes[0].zone);
		assertEquals(2, fish.fishes[2].zone);

		// With a single zone, both hungry fish land in zone 0.
		fish.assignSlots(1);
		assertEquals(0, fish.fishes[1].zone);
		assertEquals(0, fish.fishes[3].zone);
	}

	@Test
	public void aPelletHitKillsItAndTheLastOneEndsTheFeed() {
		Aquarium aquarium = new Aquarium(app);
		// The seeded Random(1) keeps the pellet layout the same on every run.
		FishSwarm food = new FishSwarm(aquarium, new java.util.Random(1));
		int count = food.spawn(0.0f, 5);
		assertTrue(food.isAnyAlive());
		for (int i = 0; i < count; i++) {
			// A point 0.2 to the side misses; the pellet's own position hits and kills it.
			// isAnyAlive stays true until the last pellet is hit.
			assertFalse(food.hitTest(i, food.getX(i) + 0.2f, food.getY(i)));
			assertTrue(food.hitTest(i, food.getX(i), food.getY(i)));
			assertFalse(food.isAlive(i));
			assertEquals(i < count - 1, food.isAnyAlive());
		}
	}

	@Test
	public void touchesMapToTheWorldInPortraitAndLandscape() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		Aquarium aquarium = TestSupport.aquarium(renderer);
		FishSprite2 fish = aquarium.aquariumFish.fishes[0];
		// The first tap is made with parallax 0.5; pixelOnBody takes that tilt offset back off.
		renderer.setParallax(0.5f);
		int[] pixel = pixelOnBody(aquarium, fish);
		renderer.onTouch(pixel[0], pixel[1]);
		assertTrue(TestSupport.getFloat(fish, "burst") > 0);

		// Launcher scrolling moves the camera; the same world point is then at another pixel.
		renderer.setParallax(0.0f);
		// Parallax 0 moves the camera by -2 world units.
		assertEquals(-2.0f, aquarium.getTiltOffset(), 0.0001f);

		// Landscape mode turns the view by -90 degrees: world (x, y) shows at screen (y, -x), and
		// the background stays put.
		setBoolean(R.string.preference_landscape_mode, true);
		AquariumRenderer.markDirty(false);
		renderer.onDrawFrame(gl);
		// Landscape mode drops the tilt offset to 0.
		assertEquals(0.0f, aquarium.getTiltOffset(), 0.0f);
		// Clearing burst makes sure the check below sees only the landscape tap.
		TestSupport.set(fish, "burst", 0.0f);
		float[] point = TestSupport.pointOnBody(fish);
		// A worked case for this mapping: world (1, 0) lands at pixel (240, 480).
		renderer.onTouch(Math.round((point[1] / 3.0f + 1.0f) * 240), Math.round((1.0f + point[0] / 5.0f) * 400));
		assertTrue(TestSupport.getFloat(fish, "burst") > 0);
	}

	@Test
	public void cornerButtonOpensSettingsWhenLaunchSettingsIsSet() throws Exception {
		AquariumRenderer renderer = TestSupport.renderer(app, gl);
		renderer.onTouch(48, 80);
		// While launch-settings is off, a tap in the top-left corner starts nothing.
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		setBoolean(R.string.preference_launch_settings, true);
		AquariumRenderer.markDirty(false);
		renderer.onDrawFrame(gl);
		renderer.onTouch(48, 80);
		// Once the preference has been reread, the same corner tap opens WallpaperSettings.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperSettings.class.getName(), intent.getComponent().getClassName());
	}
}
