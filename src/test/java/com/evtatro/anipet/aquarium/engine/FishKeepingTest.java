/*
 * Drives the fish keeping screen and FishExchange through Robolectric. It checks what each slot
 * row shows, how an exchange or removal result is saved to the preferences and flags the
 * wallpaper, and how the fish texture lays out sprite frames and notices slot changes. It also
 * covers how a new fish finds a free slot and the one-time move of fish from the old SQLite table.
 * Results from FishExchange are handed back to FishKeeping by hand, since the test activities do
 * not deliver them by themselves.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.anipet.freshwater.trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FishKeepingTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// needsRefresh is static and outlives every activity, so a value left by another test
		// would make the refresh assertion pass on its own.
		WallpaperSettings.needsRefresh = false;
	}

	@After
	public void tearDown() {
		WallpaperSettings.needsRefresh = false;
	}

	/**
	 * Builds the row straight from the list's adapter with no recycled view, so the text reflects
	 * the adapter's data as it is now.
	 */
	private static View slot(FishKeeping keeping, int position) {
		ListView list = keeping.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	private static String slotText(FishKeeping keeping, int position) {
		return ((TextView) slot(keeping, position).findViewById(R.id.fish_list_text)).getText().toString();
	}

	/**
	 * Clicks the row's button and checks that FishExchange was started with request code 100, the
	 * only code onActivityResult accepts. It then builds FishExchange from that same intent, so it
	 * sees the slot's extras.
	 */
	private static FishExchange exchangeFor(FishKeeping keeping, int position) {
		slot(keeping, position).findViewById(R.id.fish_list_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(keeping).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return Robolectric.buildActivity(FishExchange.class, started.intent).setup().get();
	}

	/**
	 * Reads the slot back from the preferences into a fresh FishState, so assertions see what was
	 * stored rather than the activity's own fishState.
	 */
	private static FishState saved(Context context, int slot) {
		FishState state = new FishState();
		FishDatabase.loadFishFromPrefs(context, state, slot);
		return state;
	}

	@Test
	public void slotsShowEachFishItsSizeDeadOnesAndFreeSlots() {
		TestSupport.saveFish(app, 0, 2, 1.5f, 1.0f);
		TestSupport.saveFish(app, 1, 4, 2.0f, 0.0f);
		FishKeeping keeping = Robolectric.buildActivity(FishKeeping.class).setup().get();

		// One row per slot, 15 here. Slot 2 holds no fish and shows empty text.
		assertEquals(15, keeping.getListView().getAdapter().getCount());
		// Type 2 is "Guppy" in fishTypeNames, and size 1.5 is printed with two decimals.
		assertEquals("Guppy\nSize: 1.50", slotText(keeping, 0));
		assertEquals("Angelfish\nSize: 2.00", slotText(keeping, 1));
		assertEquals("", slotText(keeping, 2));

		// Turning on fish-die and rebuilding the activity makes onCreate read showDead again. The
		// fish saved with a zero last value is then shown as dead instead of with its size.
		app.getSharedPreferences("com.evtatro.anipet.freshwater.trial_preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.preference_fish_die), true).commit();
		keeping = Robolectric.buildActivity(FishKeeping.class).setup().get();
		assertEquals("Angelfish\n-- dead --", slotText(keeping, 1));
	}

	@Test
	public void exchangeReturnsTheChosenFishAndTheSlotIsSavedAndShown() {
		TestSupport.saveFish(app, 3, 0, 1.2f, 1.0f);
		FishKeeping keeping = Robolectric.buildActivity(FishKeeping.class).setup().get();
		FishExchange exchange = exchangeFor(keeping, 3);
		// The extras FishKeeping put on the intent reach FishExchange as the slot id, its type and
		// its size.
		assertEquals(3, exchange.fishId);
		assertEquals(0, exchange.fishType);
		assertEquals(1.2f, exchange.fishSize, 0.0f);

		// Group 2, child 1 is fishTypeIds[2][1], type 5 (Discus). Seek bar progress 5 ends up as
		// the saved size 1.5, as the assertions below show.
		exchange.onChildClick(exchange.getExpandableListView(), null, 2, 1, 0);
		((SeekBar) exchange.findViewById(R.id.fish_size_seekbar)).setProgress(5);
		exchange.findViewById(R.id.exchange).performClick();
		assertTrue(exchange.isFinishing());
		// The exchange's result code and intent are passed to FishKeeping by hand, with an intent
		// naming FishExchange to stand for the request it answers.
		shadowOf(keeping).receiveResult(exchangeIntent(keeping),
				shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());

		assertEquals(5, saved(app, 3).type);
		assertEquals(1.5f, saved(app, 3).size, 0.0001f);
		assertEquals("Discus\nSize: 1.50", slotText(keeping, 3));
		// Only a saved exchange sets this flag, which setUp cleared.
		assertTrue(WallpaperSettings.needsRefresh);
	}

	@Test
	public void exchangedFishIsWhatTheWallpaperShowsAfterItsSurfaceIsMadeAgain() throws Exception {
		TestSupport.startTrial(app, System.currentTimeMillis());
		TestSupport.saveFish(app, 1, 4, 2.0f, 1.0f);
		// Shows the wallpaper on a 480 x 800 surface, then sleeps so its render thread draws
		// before the slot changes.
		WallpaperService.Engine engine = TestSupport.showWallpaper(480, 800);
		Thread.sleep(200);

		FishKeeping keeping = Robolectric.buildActivity(FishKeeping.class).setup().get();
		FishExchange exchange = exchangeFor(keeping, 1);
		exchange.onChildClick(exchange.getExpandableListView(), null, 2, 1, 0);
		exchange.findViewById(R.id.exchange).performClick();
		shadowOf(keeping).receiveResult(exchangeIntent(keeping),
				shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());

		// Recreating the surface and marking the renderer dirty with the refresh flag makes the
		// wallpaper reload its fish. The sleep gives the render thread time to do so.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		AquariumRenderer.markDirty(WallpaperSettings.needsRefresh);
		Thread.sleep(300);

		Aquarium aquarium = TestSupport.aquarium((AquariumRenderer) TestSupport.get(engine, "scene"));
		assertEquals(5, saved(app, 1).type);
		// The live sprite in slot 1 now holds type 5, the same as the preferences, so the reload
		// picked up the exchange.
		assertEquals(5, aquarium.aquariumFish.fishes[1].state.type);
		engine.onDestroy();
	}

	private static Intent exchangeIntent(FishKeeping keeping) {
		return new Intent(keeping, FishExchange.class);
	}

	@Test
	public void removeEmptiesTheSlotAndCancelLeavesIt() {
		TestSupport.saveFish(app, 0, 1, 1.0f, 1.0f);
		TestSupport.saveFish(app, 1, 3, 1.0f, 1.0f);
		FishKeeping keeping = Robolectric.buildActivity(FishKeeping.class).setup().get();

		FishExchange remove = exchangeFor(keeping, 0);
		// Remove returns a result that FishKeeping saves as type -1, and the row then shows empty
		// text.
		remove.findViewById(R.id.remove).performClick();
		shadowOf(keeping).receiveResult(exchangeIntent(keeping), shadowOf(remove).getResultCode(),
				shadowOf(remove).getResultIntent());
		assertEquals(-1, saved(app, 0).type);
		assertEquals("", slotText(keeping, 0));

		FishExchange cancel = exchangeFor(keeping, 1);
		// A type is picked first so that cancelling proves the pick is dropped: the result is
		// RESULT_CANCELED, onActivityResult ignores it, and slot 1 keeps type 3.
		cancel.onChildClick(cancel.getExpandableListView(), null, 0, 0, 0);
		cancel.findViewById(R.id.cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		shadowOf(keeping).receiveResult(exchangeIntent(keeping), shadowOf(cancel).getResultCode(),
				shadowOf(cancel).getResultIntent());
		assertEquals(3, saved(app, 1).type);
	}

	@Test
	public void fishTextureGivesEachLiveSpriteItsFrameAndTellsWhenSlotsChange() throws Exception {
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);
		TestSupport.saveFish(app, 4, 5, 1.0f, 1.0f);
		TestSupport.saveFish(app, 6, 1, 1.0f, 1.0f);
		TestSupport.startTrial(app, System.currentTimeMillis());
		AquariumRenderer renderer = TestSupport.renderer(app, TestSupport.gl());
		FishSprite2[] fishes = TestSupport.aquarium(renderer).aquariumFish.fishes;

		// loadFishBitmap packs fish left to right in the 256-wide texture. Slot 0 sits at x 0 and
		// slot 4 at x 128. Slot 6 would reach 384, past 256, so it wraps to x 0 and moves down by
		// its own texture height, 100.
		int[][] frames = { { 0, 0 }, { 128, 0 }, { 0, 100 } };
		int[] slots = { 0, 4, 6 };
		for (int i = 0; i < slots.length; i++) {
			assertEquals(frames[i][0], TestSupport.get(fishes[slots[i]], "frameLeft"));
			assertEquals(frames[i][1], TestSupport.get(fishes[slots[i]], "frameTop"));
			assertEquals(128, TestSupport.get(fishes[slots[i]], "frameWidth"));
		}
		// The check rebuilds the same slot description that the texture was built from. It matches
		// until a slot's type or texture size changes, as saving a fish into free slot 2 does.
		assertFalse(FishKeeping.isFishTextureChanged(app));
		TestSupport.saveFish(app, 2, 3, 1.0f, 1.0f);
		assertTrue(FishKeeping.isFishTextureChanged(app));
	}

	@Test
	public void aBabyTakesTheFirstFreeSlotOfItsParentsType() {
		TestSupport.saveFish(app, 0, 2, 4.0f, 1.0f);
		TestSupport.saveFish(app, 1, 2, 4.0f, 1.0f);
		// Slots are scanned in order and the first with type below 0 is taken: slot 2, after the
		// two filled ones. It is saved with the given type and size 1.0.
		assertEquals(2, FishKeeping.getSpriteIndex(app, 4));
		assertEquals(4, saved(app, 2).type);
		assertEquals(1.0f, saved(app, 2).size, 0.0f);

		for (int i = 3; i < 15; i++) {
			TestSupport.saveFish(app, i, 0, 1.0f, 1.0f);
		}
		// With all 15 slots holding a fish, no slot is free and -1 comes back.
		assertEquals(-1, FishKeeping.getSpriteIndex(app, 4));
	}

	@Test
	public void fishFromTheOldDatabaseMoveIntoThePreferencesOnce() {
		// Builds the old aquarium.db table by hand with the column names the loader reads, holding
		// one fish for slot 7.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("aquarium.db"), null);
		db.execSQL("CREATE TABLE fish (fishId INTEGER, fishType INTEGER, fishSize REAL, fishEnergy REAL, fishFood INTEGER,"
				+ " fishUpdateTime INTEGER, fishTouthCount INTEGER, fishHavingBaby INTEGER, fishBabyTime INTEGER, fishBaby INTEGER)");
		ContentValues row = new ContentValues();
		row.put("fishId", 7);
		row.put("fishType", 3);
		row.put("fishSize", 2.5f);
		row.put("fishEnergy", 0.6f);
		row.put("fishFood", 4);
		row.put("fishUpdateTime", 1000L);
		row.put("fishTouthCount", 2);
		row.put("fishHavingBaby", 0);
		row.put("fishBabyTime", 0L);
		row.put("fishBaby", 1);
		db.insert("fish", null, row);
		db.setVersion(1);
		db.close();

		// Constructing an Aquarium runs the conversion. The row lands in preference slot 7 with
		// its type, size, energy, food and baby.
		new Aquarium(app);
		FishState moved = saved(app, 7);
		assertEquals(3, moved.type);
		assertEquals(2.5f, moved.size, 0.0f);
		assertEquals(0.6f, moved.energy, 0.0001f);
		assertEquals(4, moved.food);
		assertEquals(1, moved.baby);
		assertTrue(FishDatabase.isDatabaseConverted(app));

		// Once the converted flag is set, initialize must not copy the old row again, so the type
		// 0 written over slot 7 survives.
		TestSupport.saveFish(app, 7, 0, 1.0f, 1.0f);
		FishKeeping.initialize(app);
		assertEquals(0, saved(app, 7).type);
	}

	@Test
	public void fishTypeOutsideTheGroupsIsNone() {
		// Group and child index into fishTypeIds. Any group or child outside that table gives -1
		// instead of throwing.
		assertEquals(0, FishExchange.getFishType(0, 0));
		assertEquals(5, FishExchange.getFishType(2, 1));
		assertEquals(-1, FishExchange.getFishType(-1, 0));
		assertEquals(-1, FishExchange.getFishType(3, 0));
		assertEquals(-1, FishExchange.getFishType(0, 2));
		assertEquals(-1, FishExchange.getFishType(1, -1));
	}

	@Test
	public void exchangeWithNoTypePickedDoesNothing() {
		Intent intent = new Intent(app, FishExchange.class).putExtra("fishId", 2);
		FishExchange exchange = Robolectric.buildActivity(FishExchange.class, intent).setup().get();
		// With no type picked, the exchange button neither finishes the activity nor sets a
		// result.
		exchange.findViewById(R.id.exchange).performClick();
		assertFalse(exchange.isFinishing());
		assertNull(shadowOf(exchange).getResultIntent());
	}

	@Test
	public void exchangeWithoutAFishIdClosesUnchanged() {
		FishExchange exchange = Robolectric.buildActivity(FishExchange.class, new Intent(app, FishExchange.class)).setup().get();
		// Without a fishId extra there is no slot to change, so FishExchange finishes at once with
		// RESULT_CANCELED.
		assertTrue(exchange.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(exchange).getResultCode());
	}
}
