package com.evtatro.anipet.aquarium.engine;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import com.evtatro.anipet.freshwater.trial.R;

/**
 * The fish keeping screen: the 15 fish slots, each opening FishExchange (request code 100). Its
 * statics hold the fish types and build the fish texture that the wallpaper draws from.
 */
public class FishKeeping extends ListActivity {

	/** Group names of the exchange list; fishTypeIds holds each group's fish types. */
	static final String[] fishGroupNames = { "Tetras", "Livebearers", "Cichlids" };
	/**
	 * Group index and child index pick a type from this table, for example group 2, child 1 gives
	 * type 5. Every entry must be a valid index into the per-type arrays below.
	 */
	static final int[][] fishTypeIds = { { 0, 1 }, { 2, 3 }, { 4, 5 } };

	/** Per fish type: its name, its picture (also its art in the fish texture), its size factor. */
	static final String[] fishTypeNames = { "Neon Tetra", "Cardinal Tetra", "Guppy", "Platy", "Angelfish", "Discus" };
	static final int[] fishImages = { R.drawable.fish_0, R.drawable.fish_1, R.drawable.fish_2, R.drawable.fish_3,
			R.drawable.fish_4, R.drawable.fish_5 };
	/**
	 * state.type indexes all three per-type arrays, so they must keep the same length and order.
	 */
	static final float[] sizeFactors = { 0.8f, 0.8f, 1.0f, 1.0f, 1.4f, 1.6f };

	/** The slots that the fish texture was last built from. */
	private static String textureSlots = null;

	Context context = null;
	FishState fishState = new FishState();
	boolean showDead = false;
	String sizeLabel = "Size";
	String deadLabel = "Dead";
	private FishKeepingAdapter adapter = null;

	/**
	 * Moves fish saved by an older version in the database into the preferences, once.
	 */
	public static void initialize(Context context) {
		// The converted flag makes later calls do nothing, so fish changed since in the
		// preferences are not overwritten from the database.
		if (!FishDatabase.isDatabaseConverted(context)) {
			FishState state = new FishState();
			for (int i = 0; i < 15; i++) {
				if (FishDatabase.loadFishFromDatabase(context, state, i)) {
					FishDatabase.saveFishToPrefs(context, state);
				}
			}
			FishDatabase.markDatabaseConverted(context);
		}
	}

	/**
	 * Puts a new fish of the given type into the first free slot that swims.
	 *
	 * @return the slot, or -1 when none is free
	 */
	public static int getSpriteIndex(Context context, int type) {
		FishState state = new FishState();
		// A slot counts as free when its saved type is negative. With slots 0 and 1 taken, the new
		// fish goes into slot 2.
		for (int i = 0; i < aniPetFish.maxFishCount; i++) {
			FishDatabase.loadFishFromPrefs(context, state, i);
			if (state.type < 0) {
				state.type = type;
				FishDatabase.saveFishToPrefs(context, state);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws the fish of every slot into one 256 x 1024 texture, row by row, and gives each sprite
	 * its frame.
	 */
	public static Bitmap loadFishBitmap(Context context, Aquarium aquarium) {
		// At 256 pixels wide, a row holds two 128-wide fish before the next one wraps.
		Bitmap bitmap = Bitmap.createBitmap(256, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		FishState state = new FishState();
		StringBuilder slots = new StringBuilder();
		int x = 0;
		int y = 0;
		for (int i = 0; i < 15; i++) {
			FishDatabase.loadFishFromPrefs(context, state, i);
			// Empty slots are described too, so emptying a slot also counts as a texture change.
			describeSlot(slots, state);
			// A type outside the tables gets no space and no frame.
			if (state.type < 0 || state.type >= fishImages.length) {
				continue;
			}
			// A fish that does not fit wraps to a new row, which starts one fish height lower.
			// Three 128 x 100 fish land at (0,0), (128,0) and (0,100).
			if (x + state.texWidth > 256) {
				x = 0;
				y += state.texHeight;
			}
			Bitmap picture = BitmapFactory.decodeResource(context.getResources(), fishImages[state.type]);
			// A failed decode leaves the area blank, but the sprite still gets its frame and the
			// space is still used.
			if (picture != null) {
				canvas.drawBitmap(picture, null, new Rect(x, y, x + state.texWidth, y + state.texHeight), null);
				picture.recycle();
			}
			if (aquarium != null && aquarium.aquariumFish != null) {
				aquarium.aquariumFish.setFishTarget(i, x, y, state.texWidth, state.texHeight);
			}
			x += state.texWidth;
		}
		// Recorded after the build so that isFishTextureChanged compares against what was actually
		// drawn.
		textureSlots = slots.toString();
		return bitmap;
	}

	/**
	 * True when any slot's type or texture size differs from the last build. It is also true
	 * before the first build, because textureSlots starts as null.
	 */
	public static boolean isFishTextureChanged(Context context) {
		StringBuilder slots = new StringBuilder();
		FishState state = new FishState();
		for (int i = 0; i < 15; i++) {
			FishDatabase.loadFishFromPrefs(context, state, i);
			describeSlot(slots, state);
		}
		return !slots.toString().equals(textureSlots);
	}

	private static void describeSlot(StringBuilder slots, FishState state) {
		// Each slot adds "type WxH;", for example "2 128x100;". An empty slot adds its negative
		// type.
		slots.append(state.type).append(' ').append(state.texWidth).append('x').append(state.texHeight).append(';');
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the adapter reads the slots, so fish moved from the database are listed.
		initialize(this);
		context = this;
		setContentView(R.layout.fish_keeping);

		sizeLabel = getString(R.string.fishkeeping_info_size);
		deadLabel = getString(R.string.fishkeeping_info_dead);
		showDead = WallpaperSettings.isFishDie(this);

		adapter = new FishKeepingAdapter(this);
		setListAdapter(adapter);
	}

	// Saves the slot that FishExchange returns and has the wallpaper reload its fish.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel returns RESULT_CANCELED and leaves the slot as it was. A remove comes back as
		// RESULT_OK and saves the slot as empty.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			// Clears whatever the previous result left, so only the three extras are saved.
			fishState.reset();
			fishState.fishId = data.getIntExtra("fishId", -1);
			fishState.type = data.getIntExtra("fishType", -1);
			fishState.size = data.getFloatExtra("fishSize", 1.0f);
			if (FishDatabase.saveFishToPrefs(this, fishState)) {
				// Tells the wallpaper to reload its fish; this happens only when the save
				// succeeded.
				WallpaperSettings.needsRefresh = true;
				adapter.notifyDataSetChanged();
			}
		}
	}
}
