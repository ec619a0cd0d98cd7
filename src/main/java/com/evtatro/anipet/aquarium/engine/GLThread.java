/*
 * Runs rendering on its own thread. guardedRun loops, waiting under the threadManager lock until
 * it has a queued event or a frame it may draw, then draws outside the lock and paces frames to
 * about 33 ms. Engine callbacks set flags under the same lock and call notifyAll. onPause,
 * onWindowResize and requestExitAndWait then wait until the loop reports surfaceIdle, sizeChanged
 * or exited. EGL work goes through EglHelper, and GLThreadManager grants the right to hold a
 * context.
 */
package com.evtatro.anipet.aquarium.engine;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

final class GLThread extends Thread {
    private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
    private boolean shouldExit;
    /**
     * Set by GLThreadManager.threadExiting when run ends; each blocking caller stops waiting once
     * it is true.
     */
    boolean exited;
    private boolean paused;

    private boolean hasSurface;
    /**
     * Set by the loop once it has no surface and has dropped its EGL surface; onPause waits for
     * it.
     */
    private boolean surfaceIdle;
    /**
     * Whether this thread holds the manager's grant and may draw; the EGL context itself outlives
     * a false value.
     */
    private boolean hasEglContext;
    /**
     * Handshake flag for onWindowResize: the caller clears it, and the loop sets it after a frame
     * at the new size.
     */
    private boolean sizeChanged;

    /**
     * Starts true, so the first frame delivers onSurfaceChanged with the current size.
     */
    private boolean sizeDirty = true;
    private EglHelper eglHelper;
    private SurfaceHolder holder = null;
    private final GLThreadManager threadManager = new GLThreadManager();
    private int width = 0;
    private int height = 0;
    private boolean redrawNeeded = true;
    /**
     * With RENDERMODE_CONTINUOUSLY a frame is drawn on every pass that can draw, whatever
     * redrawNeeded says.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    final Wallpaper wallpaper;
    private Scene renderer;
    private EglConfigChooser configChooser;
    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private GLWrapper glWrapper;

    GLThread(Wallpaper wallpaper, Scene renderer,
            EglConfigChooser chooser, EglContextFactory contextFactory,
            EglSurfaceFactory surfaceFactory, GLWrapper wrapper) {
        this.wallpaper = wallpaper;
        this.renderer = renderer;
        configChooser = chooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        glWrapper = wrapper;
    }

    /**
     * Destroys only the EGL surface and gives up the manager grant, leaving the context in
     * eglHelper for reuse. Callers hold the threadManager lock, which releaseIfOwner's notifyAll
     * needs.
     */
    private void stopEglSurface() {
        if (hasEglContext) {
            hasEglContext = false;
            eglHelper.destroySurface();
            threadManager.releaseIfOwner(this);
        }
    }

    private void guardedRun() throws InterruptedException {
        Runnable event = null;

        eglHelper = new EglHelper(wallpaper, configChooser, contextFactory,
                surfaceFactory, glWrapper);

        // Start of the current frame interval, used for the 33 ms pacing below.
        long startTime = System.currentTimeMillis();
        // These flags carry decisions made under the lock to the drawing code, which runs outside
        // it.
        boolean contextCreated = false;
        boolean surfaceCreated = false;
        boolean surfaceChanged = false;

        GL10 gl = null;
        int w = 0;
        int h = 0;
        // Last GL handed to onSurfaceCreated; the callback repeats only when a new surface yields
        // a different GL object.
        GL10 lastGl = null;
        try {
            boolean needRender = false;
            while (true) {
                synchronized (threadManager) {
                    while (true) {
                        if (shouldExit) {
                            return;
                        }
                        // While paused, the scene's onPause runs on every pass through this loop,
                        // including after each wake-up.
                        if (this.paused) {
                            renderer.onPause();
                        }
                        // A queued event runs before any drawing, with the lock released.
                        if (!eventQueue.isEmpty()) {
                            event = eventQueue.remove(0);
                            break;
                        }
                        // Pausing drops the EGL surface, so it is rebuilt on resume.
                        if (hasEglContext && this.paused) {
                            stopEglSurface();
                        }
                        // Without a surface, the EGL surface is dropped once and surfaceIdle is
                        // announced, which releases a waiting onPause.
                        if (!this.hasSurface && !this.surfaceIdle) {
                            if (this.hasEglContext) {
                                stopEglSurface();
                            }
                            this.surfaceIdle = true;
                            threadManager.notifyAll();
                        }
                        if (this.hasSurface && this.surfaceIdle) {
                            this.surfaceIdle = false;
                            threadManager.notifyAll();
                        }
                        // A frame at the new size has been drawn; let the resize caller continue
                        if (needRender) {
                            surfaceChanged = false;
                            needRender = false;
                            sizeChanged = true;
                            threadManager.notifyAll();
                        }
                        // Drawing needs the thread to be unpaused, a surface, a positive size, and
                        // either a redraw request or continuous mode.
                        if (!this.paused && this.hasSurface && this.width > 0
                                && this.height > 0
                                && (this.redrawNeeded || this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            // The context is set up only when the manager grants it; both created
                            // flags make the drawing code build a surface and report the size.
                            if (!this.hasEglContext
                                    && threadManager.tryAcquire(this)) {
                                hasEglContext = true;
                                eglHelper.start();
                                contextCreated = true;
                                surfaceCreated = true;
                                threadManager.notifyAll();
                            }
                            if (hasEglContext) {
                                // A pending size is copied to w and h and marks surfaceChanged.
                                // After the frame this sets needRender, and the next pass then
                                // sets sizeChanged.
                                if (sizeDirty) {
                                    surfaceCreated = true;
                                    w = this.width;
                                    h = this.height;
                                    surfaceChanged = true;
                                    sizeDirty = false;
                                } else {
                                    redrawNeeded = false;
                                }
                                threadManager.notifyAll();
                                break;
                            }
                        }
                        // Nothing to do yet: sleeps until a callback calls notifyAll.
                        threadManager.wait();
                    }
                }
                if (event != null) {
                    event.run();
                    event = null;
                } else {
                    if (contextCreated) {
                        // A new window surface is made from the holder each time the context is
                        // acquired again.
                        gl = (GL10) eglHelper.createSurface(holder);
                        if (lastGl != gl) {
                            lastGl = gl;
                            renderer.onSurfaceCreated(gl);
                        }
                        contextCreated = false;
                    }
                    if (surfaceCreated) {
                        renderer.onSurfaceChanged(gl, w, h);
                        surfaceCreated = false;
                    }
                    // Draws with the lock released, so engine callbacks can set flags meanwhile.
                    renderer.onDrawFrame(gl);
                    if (!eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface)
                            && eglHelper.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
                        // The context is lost: drop it with its surface and display, so the next
                        // frame makes them anew and the renderer reloads its textures.
                        synchronized (threadManager) {
                            stopEglSurface();
                            eglHelper.finish();
                        }
                    }
                    long now = System.currentTimeMillis();
                    long frameInterval = 33L;
                    // A frame that took 10 ms waits 23 ms, while one that took over 33 ms does not
                    // wait; a clock that went backwards also gives no wait.
                    long waitFor = frameInterval - (now - startTime);
                    if (now < startTime) {
                        waitFor = 0;
                    }
                    if (waitFor > 0) {
                        synchronized (threadManager) {
                            // The wait ends early on any notifyAll, such as a pause or resize
                            // request.
                            threadManager.wait(waitFor);
                        }
                    }
                    // The next frame's time is counted from the end of this wait.
                    now = System.currentTimeMillis();
                    startTime = now;
                    if (surfaceChanged) {
                        needRender = true;
                    }
                }
            }
        } finally {
            // However the loop ends, EGL is torn down under the lock before run marks the thread
            // exited.
            synchronized (threadManager) {
                stopEglSurface();
                eglHelper.finish();
            }
        }
    }

    public final void onPause() {
        synchronized (threadManager) {
            // Called when the surface goes away; blocks until the loop has dropped its EGL surface
            // or the thread has exited.
            hasSurface = false;
            threadManager.notifyAll();
            while (!this.surfaceIdle && !this.exited) {
                try {
                    threadManager.wait();
                } catch (InterruptedException e) {
                    // Keeps waiting, but restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public final void onWindowResize(int w, int h) {
        synchronized (threadManager) {
            width = w;
            height = h;
            // sizeDirty makes the loop report the new size. sizeChanged is cleared so that the
            // wait below lasts until a frame at this size is drawn, unless the thread pauses or
            // exits.
            sizeDirty = true;
            redrawNeeded = true;
            sizeChanged = false;
            threadManager.notifyAll();
            while (!exited && !paused && !sizeChanged) {
                try {
                    threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public final void setSurface(SurfaceHolder holder) {
        // The loop reads the holder the next time it creates a surface.
        this.holder = holder;
        synchronized (threadManager) {
            hasSurface = true;
            threadManager.notifyAll();
        }
    }

    public final void requestPause() {
        synchronized (threadManager) {
            paused = true;
            threadManager.notifyAll();
        }
    }

    public final void requestResume() {
        synchronized (threadManager) {
            paused = false;
            // Forces one frame after resuming, even outside continuous mode.
            redrawNeeded = true;
            threadManager.notifyAll();
        }
    }

    public final void requestExitAndWait() {
        synchronized (threadManager) {
            shouldExit = true;
            threadManager.notifyAll();
            // Returns only after run's finally has marked the thread exited.
            while (!exited) {
                try {
                    threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public final void run() {
        setName("GLThread " + getId());
        try {
            // An interrupt ends the loop quietly; the finally still tells the manager that the
            // thread exited, which wakes every waiter.
            guardedRun();
        } catch (InterruptedException e) {
        } finally {
            threadManager.threadExiting(this);
        }
    }
}
