/*
 * Holds the tank's fish: fifteen FishSprite2 sprites built at once, plus a native library that
 * manages a shared vertex buffer. Settings, touches, feeding zones and per-frame moving and
 * drawing are handed to every fish that is active and, for most steps, not dead. assignSlots
 * spreads the fish over feeding zones, putting hungry fish on the lowest numbers. The constructor
 * creates the native buffer, and only release frees it.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class aniPetFish {
	FishSprite2[] fishes;

	FishSwarm feedingSystem;

	Handler handler;

	boolean fishDie;

	boolean speedVariation;

	Aquarium aquarium;

	Random random;

	Time time;

	Context context;

	private int activeFishCount;

	float[] vertexBuffer;

	/**
	 * Size passed to nativeCreate when each instance is built.
	 */
	static int nativeBufferSize = 16;

	public static int maxFishCount = 15;

	static {
		// Runs once when the class loads; the native methods below depend on it.
		System.loadLibrary("aniPetFish");
	}

	public aniPetFish(Aquarium aquarium, Context context, Random random,
			FishSwarm feedingSystem) {
		handler = new Handler();

		// Every slot is filled up front, and each sprite's active flag decides whether it takes
		// part.
		activeFishCount = 15;

		this.context = context;
		this.aquarium = aquarium;
		this.random = random;
		this.time = new Time();
		this.feedingSystem = feedingSystem;

		this.fishes = new FishSprite2[activeFishCount];

		for (int i = 0; i < activeFishCount; i++) {
			fishes[i] = new FishSprite2(this, context, i);
		}

		nativeCreate(nativeBufferSize);
	}

	// Random horizontal position spread over the tank width
	static float randomX(aniPetFish fish) {
		// Maps a uniform draw u to (0.5 - u) times twice xRange: u = 0.25 with xRange 2 gives 1.0,
		// and results lie in (-xRange, xRange].
		return (0.5f - fish.random.nextFloat()) * fish.aquarium.xRange * 2.0f;
	}

	// Random vertical position spread over the tank height
	static float randomY(aniPetFish fish) {
		// Same mapping as randomX over half the height each way, so results lie in (-yRange/2,
		// yRange/2].
		return (0.5f - fish.random.nextFloat()) * fish.aquarium.yRange;
	}

	public static void release() {
		nativeDestroy();
	}

	public static native void nativeCreate(int bufferSize);

	public static native void nativeDestroy();

	public static native void nativeDrawElements();

	public static native void nativeSetVertexBuffer(float[] vbo);

	/**
	 * Reads every fish back from its slot, so a change made elsewhere (Fish Keeping) is not
	 * written over. Each sprite saves its own changes as they happen.
	 */
	public final void pause() {
		loadFishTextures();
	}

	public final void updateAll() {
		if (fishes != null) {
			for (int i = 0; i < maxFishCount; i++) {
				if (fishes[i] != null && fishes[i].active)
					fishes[i].update();
			}
		}
	}

	public final void assignSlots(int slots) {
		int i;
		// Counts the living, hungry, active fish first; the branches below differ by whether those
		// fish alone fill every slot.
		int count = 0;

		for (i = 0; i < maxFishCount; i++) {
			FishSprite2 fish = fishes[i];
			if (fish.active && !fish.isDead() && fish.isHungry()) {
				count++;
			}
		}

		if (count > 0) {
			// Enough hungry fish: the first slots of them get zones 0 to slots-1 in order, and the
			// rest get a random zone, while fed fish keep their zone. slots must be positive here,
			// since nextInt(0) throws.
			if (count >= slots) {
				int zone = 0;
				for (i = 0; i < maxFishCount; i++) {
					FishSprite2 fish = fishes[i];
					if (fish.active && !fish.isDead() && fish.isHungry()) {
						if (zone < slots) {
							fish.zone = zone;
							zone++;
						} else {
							fish.zone = random.nextInt(slots);
						}
					}
				}
			} else {
				// Fewer hungry fish than slots: they take zones 0 to count-1, then fed fish fill
				// the next zones and share the rest at random. With 4 slots, 2 hungry and 3 fed
				// fish, the hungry get 0 and 1, the fed get 2 and 3, and the last fed fish gets 2
				// or 3.
				int zone = 0;
				for (i = 0; i < maxFishCount; i++) {
					FishSprite2 fish = fishes[i];
					if (fish.active && !fish.isDead() && fish.isHungry()) {
						fish.zone = zone;
						zone++;
					}
				}
				for (i = 0; i < maxFishCount; i++) {
					FishSprite2 fish = fishes[i];
					if (fish.active && !fish.isDead() && !fish.isHungry()) {
						if (zone < slots) {
							fish.zone = zone;
							zone++;
						} else {
							fish.zone = count
									+ random.nextInt(slots - count);
						}
					}
				}
			}
		} else {
			// No hungry fish: each living fish takes the next zone in order, and any overflow is
			// placed at random.
			int zone = 0;
			for (i = 0; i < maxFishCount; i++) {
				FishSprite2 fish = fishes[i];
				if (fish.active && !fish.isDead()) {
					if (zone < slots) {
						fish.zone = zone;
						zone++;
					} else {
						fish.zone = random.nextInt(slots);
					}
				}
			}
		}
	}

	public final void setFishTarget(int fish, int x, int y, int width,
			int height) {
		// Indexes outside the active fish are ignored.
		if (fishes != null && fish >= 0 && fish < activeFishCount)
			fishes[fish].setFrame(x, y, width, height);
	}

	public final void applySettings(Context context) {
		fishDie = WallpaperSettings.isFishDie(context);
		speedVariation = WallpaperSettings.isFishSpeedVariation(context);
		float speed = WallpaperSettings.getFishSpeed(context);

		// Base speed for each fish: a speed setting of 2 gives 0.006.
		float scale = 0.003f * speed;
		for (int i = 0; i < activeFishCount; i++) {
			FishSprite2 fish = fishes[i];
			if (fish != null) {
				fish.setTurnRange(speed);
				fish.resetSpeed(scale);
				fish.adjustEnergy(0.0f);
			}
		}
	}

	public final void drawFish(GL10 gl, float centerX) {
		for (int i = 0; i < maxFishCount; i++) {
			FishSprite2 fish = fishes[i];
			// Each living fish moves, with centerX passed on as given, before it is drawn.
			if (fish.active && !fish.isDead()) {
				fish.move(centerX);
				fish.draw(gl);
			}
		}
	}

	public final boolean handleTouch(float x, float y) {
		if (fishes != null) {
			boolean handled = false;

			// The loop does not stop at the first hit, so every fish under the point gets onTap.
			for (int i = 0; i < maxFishCount; i++) {
				FishSprite2 fish = fishes[i];
				if (fish != null && fish.active && !fish.isDead()) {
					if (fish.containsPoint(x, y)) {
						fish.onTap();
						handled = true;
					}
				}
			}
			return handled;
		}

		return false;
	}

	public final int countAlive() {
		int count = 0;

		for (int i = 0; i < maxFishCount; i++) {
			FishSprite2 fish = fishes[i];
			if (fish.active && !fish.isDead()) {
				count++;
			}
		}

		return count;
	}

	public final void loadFishTextures() {
		for (int i = 0; i < activeFishCount; i++) {
			FishSprite2 fish = fishes[i];
			if (fish != null) {
				fish.load(context);
			}
		}
	}
}
