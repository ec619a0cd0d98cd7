/*
 * Wraps the EGL10 steps for one render thread. start gets the display, initializes it, picks a
 * config and makes a context. createSurface binds a window surface to that context and returns its
 * GL, and destroySurface and finish undo these steps in reverse. Config, context and surface
 * creation go through the injected chooser and factories. The EGL fields stay package-visible so
 * the render thread can swap buffers itself, and start must precede createSurface.
 */
package com.evtatro.anipet.aquarium.engine;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

final class EglHelper {
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLConfig eglConfig;
    EGLSurface eglSurface;
    EGLContext eglContext;
    final Wallpaper wallpaper;
    private EglConfigChooser configChooser;
    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private GLWrapper glWrapper;

    public EglHelper(Wallpaper wallpaper, EglConfigChooser chooser, EglContextFactory contextFactory, EglSurfaceFactory surfaceFactory, GLWrapper wrapper) {
        this.wallpaper = wallpaper;
        configChooser = chooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        glWrapper = wrapper;
    }

    /**
     * Always throws, naming the EGL call that failed.
     */
    private static void throwEglException(String method) {
        throw new RuntimeException(String.valueOf(method) + " failed: EGL Exception");
    }

    public final GL createSurface(SurfaceHolder holder) {
        // The old surface is unbound first, so nothing is current while it is destroyed.
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        }
        eglSurface = surfaceFactory.createSurface(egl, eglDisplay, eglConfig, holder);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throwEglException("createWindowSurface");
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throwEglException("eglMakeCurrent");
        }
        GL gl = eglContext.getGL();
        // When a wrapper is set, the GL it returns replaces the context's own.
        if (glWrapper != null) {
            gl = glWrapper.wrap();
        }
        return gl;
    }

    public final void start() {
        // Each step runs only if its result is missing, so a restart after destroySurface keeps
        // the display, config and context and needs only a new surface.
        if (egl == null) {
            egl = (EGL10) EGLContext.getEGL();
        }
        if (eglDisplay == null) {
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        }
        if (eglConfig == null) {
            // The array receives the EGL major and minor version, which go unused.
            egl.eglInitialize(eglDisplay, new int[2]);
            eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        }
        if (eglContext == null) {
            eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException("createContext failed");
            }
        }
        // start leaves no surface, so createSurface must follow before anything is drawn.
        eglSurface = null;
    }

    public final void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
            eglSurface = null;
        }
    }

    public final void finish() {
        // The context is destroyed before the display is terminated, and each field is cleared so
        // that start builds it again.
        if (eglContext != null) {
            contextFactory.destroyContext(egl, eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
            // The config belongs to the terminated display, so a later start initializes anew.
            eglConfig = null;
        }
    }
}
