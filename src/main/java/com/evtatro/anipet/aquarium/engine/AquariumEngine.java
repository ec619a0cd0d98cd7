/*
 * Runs the live wallpaper's engine: it builds an AquariumRenderer, hands it to a dedicated GL
 * render thread and forwards the wallpaper lifecycle to that thread. Surface creation, resize,
 * destruction, visibility changes and destroy become calls that wake or block on the thread, and
 * several of them wait until the thread has caught up. Touches become taps for the scene. When the
 * host has sent few offset updates, they also become horizontal drags that move the same parallax
 * offset that onOffsetsChanged sets.
 */
package com.evtatro.anipet.aquarium.engine;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class AquariumEngine extends WallpaperService.Engine {
	private GLWrapper glWrapper;

	private EglConfigChooser configChooser;

	private EglContextFactory contextFactory;

	private EglSurfaceFactory surfaceFactory;

	private GLThread glThread = null;

	private AquariumRenderer scene = null;

	private boolean touchInitialized = false;

	private boolean scrollEnabled = false;

	private int offsetChangeCount = 0;

	/**
	 * Most offset updates that may arrive before the first touch for drag-scrolling to be turned
	 * on; a larger count leaves the parallax to onOffsetsChanged alone.
	 */
	private int scrollThreshold = 3;

	/**
	 * Parallax position in the range 0 to 1, set both by the host's offsets and by drags.
	 */
	private float offsetX = 0.5f;

	private float touchDownX = 0.0f;

	private float touchDownY = 0.0f;

	/**
	 * Starts at 1 so the drag division has a nonzero divisor before the first onSurfaceChanged.
	 */
	private int surfaceWidth = 1;

	/**
	 * Distance in pixels that press and release must stay under, on both axes, to count as a tap;
	 * recomputed from the surface width.
	 */
	private int tapTolerance = 10;

	/**
	 * Press position of the current touch, reset to -1 after each release.
	 */
	private int tapDownX = -1;

	private int tapDownY = -1;

	final Wallpaper wallpaper;

	AquariumEngine(Wallpaper wallpaper) {
		// Engine is an inner class of WallpaperService, so the super call is bound to the owning
		// service instance.
		wallpaper.super();
		this.wallpaper = wallpaper;

		scene = new AquariumRenderer(wallpaper, wallpaper.getApplication());

		// setRenderer creates glThread, so it must run before start; a second call would throw.
		setRenderer(scene);

		glThread.start();
	}

	@Override
	public final Bundle onCommand(String action, int x, int y, int z,
			Bundle extras, boolean resultRequested) {
		return null;
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);

		setTouchEventsEnabled(true);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (scene != null) {
			AquariumRenderer.onEngineDestroy();
		}
		// Blocks until the render thread has left its loop and torn down EGL.
		glThread.requestExitAndWait();

	}

	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		offsetX = xOffset;
		offsetChangeCount++;

		if (scene != null) {
			scene.setParallax(xOffset);
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);

		// Blocks until the render thread has drawn a frame at the new size, or is paused or has
		// exited.
		glThread.onWindowResize(width, height);

		// When hidden, this repeats the hidden-visibility callback, which pauses the render
		// thread.
		if (!isVisible()) {
			onVisibilityChanged(false);
		}

		surfaceWidth = width;

		// One percent of the width: 720 px gives 7, while widths under 100 give 0, which falls
		// back to 10.
		tapTolerance = surfaceWidth / 100;
		if (tapTolerance == 0) {
			tapTolerance = 10;
		}
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);

		glThread.setSurface(holder);

		if (scene != null) {
			scene.setPreview(isPreview());
		}
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		// Waits until the render thread has dropped its EGL surface, so it is gone before super
		// handles the destroyed window surface.
		glThread.onPause();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		// Decided once, at the first touch: drag-scrolling stays on only if onOffsetsChanged has
		// run at most scrollThreshold times so far.
		if (!touchInitialized) {
			touchInitialized = true;
			scrollEnabled = offsetChangeCount <= scrollThreshold;
		}

		if (scene != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				// A press at (100,200) and a release at (104,203) with tolerance 7 count as a tap.
				if (Math.abs(x - tapDownX) < tapTolerance
						&& Math.abs(y - tapDownY) < tapTolerance) {
					scene.onTouch(x, y);
				}
				tapDownX = -1;
				tapDownY = -1;
			}

			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE
					|| action == MotionEvent.ACTION_UP) {
				// Each press, move and release is reported to the renderer, whether or not it
				// becomes a tap or a drag.
				AquariumRenderer.onEngineTouch();
				if (action == MotionEvent.ACTION_DOWN) {
					tapDownX = (int) event.getX();
					tapDownY = (int) event.getY();
				}
				if (scrollEnabled) {
					switch (action) {

					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						touchDownY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE: {
						final float x = event.getX();
						final float y = event.getY();

						// touchDownX moves to the latest point after each move, so dx is only the
						// step since the previous event.
						final float dx = x - touchDownX;

						final float normalizedDx = (dx / surfaceWidth);

						// Dragging right lowers the offset: 144 px on a 720 px surface is 0.2,
						// which moves offsetX by 0.04 before it is clamped to 0..1.
						offsetX -= normalizedDx * 0.2f;

						offsetX = offsetX < 0.0f ? 0.0f : offsetX > 1.0f ? 1.0f
								: offsetX;

						scene.setParallax(offsetX);

						touchDownX = x;
						touchDownY = y;
					}
						break;
					}
				}
			}
		}

		super.onTouchEvent(event);
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);

		if (scene != null) {
			AquariumRenderer.onEngineVisibilityChanged();
		}
		// Visibility only toggles the pause flag; while paused, the thread drops its EGL surface
		// but keeps the context.
		if (visible) {
			glThread.requestResume();
		} else {
			glThread.requestPause();
		}

	}

	private void setRenderer(Scene renderer) {
		if (glThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}

		// Each EGL helper falls back to a default when unset: a 5-6-5 colour config, the default
		// context and a window surface.
		if (configChooser == null) {
			configChooser = new Rgb565ConfigChooser();
		}
		if (contextFactory == null) {
			contextFactory = new DefaultContextFactory();
		}
		if (surfaceFactory == null) {
			surfaceFactory = new EglWindowSurfaceFactory();
		}

		glThread = new GLThread(wallpaper, renderer, configChooser,
				contextFactory, surfaceFactory, glWrapper);
	}
}
