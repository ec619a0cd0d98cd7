package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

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

	/**
	 * Starts the wallpaper service as the wallpaper chooser would, and shows its engine on a
	 * surface of the given size.
	 */
	static WallpaperService.Engine showWallpaper(int width, int height) {
		WallpaperService.Engine engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** A GL from the EGL stand-in, which draws nothing. */
	static GL10 gl() {
		return (GL10) ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();
	}

	/** A renderer on a 480 x 800 surface that has drawn its first frame, as GLThread drives it. */
	static AquariumRenderer renderer(Context context, GL10 gl) {
		AquariumRenderer renderer = new AquariumRenderer(context, (android.app.Application) context.getApplicationContext());
		renderer.onSurfaceCreated(gl);
		renderer.onSurfaceChanged(gl, 480, 800);
		renderer.onDrawFrame(gl);
		return renderer;
	}

	static Aquarium aquarium(AquariumRenderer renderer) throws Exception {
		return (Aquarium) get(renderer, "aquarium");
	}

	/** A world point on the fish's body, a little behind its head. */
	static float[] pointOnBody(FishSprite2 fish) throws Exception {
		double back = Math.toRadians(((FishSegment[]) get(fish, "segments"))[0].angle);
		return new float[] { getFloat(fish, "posX") + 0.3f * (float) Math.cos(back),
				getFloat(fish, "posY") + 0.3f * (float) Math.sin(back) };
	}

	/** Frames swapped by the EGL stand-in so far. */
	static int swapCount() throws Exception {
		Object count = EGLContext.getEGL().getClass().getField("swapCount").get(null);
		return ((java.util.concurrent.atomic.AtomicInteger) count).get();
	}

	static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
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
