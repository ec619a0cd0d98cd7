package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGLContext;

/**
 * What the tests share: fish saved in slots, a started trial, and reading private state.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Saves a fish into a slot, as FishKeeping does. */
	static FishState saveFish(Context context, int slot, int type, float size, float energy) {
		FishState state = new FishState();
		state.fishId = slot;
		state.type = type;
		state.size = size;
		state.energy = energy;
		FishDatabase.saveFishToPrefs(context, state);
		return state;
	}

	/** Stores a trial start, as the wallpaper's first draw does on a phone. */
	static void startTrial(Context context, long startTime) {
		Settings.System.putLong(context.getContentResolver(), "aniPetFreshwaterTrialStartTime", startTime);
	}

	/** Frames swapped by the EGL stand-in so far. */
	static int swapCount() throws Exception {
		Object count = EGLContext.getEGL().getClass().getField("swapCount").get(null);
		return ((java.util.concurrent.atomic.AtomicInteger) count).get();
	}

	static Object get(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	static float getFloat(Object owner, String name) throws Exception {
		return (Float) get(owner, name);
	}
}
