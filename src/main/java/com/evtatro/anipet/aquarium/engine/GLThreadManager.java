/*
 * Tracks which GLThread may hold an EGL context and marks threads as exited. It is also the lock
 * and wait object that the render thread and its callers share.
 */
package com.evtatro.anipet.aquarium.engine;

final class GLThreadManager {
    private GLThread eglOwner;

    GLThreadManager() {
    }

    public final synchronized void threadExiting(GLThread thread) {
        thread.exited = true;
        if (eglOwner == thread) {
            eglOwner = null;
        }
        notifyAll();
    }

    /**
     * Grants ownership if it is free or already held by the caller. notifyAll runs without
     * synchronizing here, so callers must hold this object's lock.
     */
    public final boolean tryAcquire(GLThread thread) {
        boolean acquire = false;
        if (eglOwner == thread || eglOwner == null) {
            eglOwner = thread;
            acquire = true;
            notifyAll();
        }
        return acquire;
    }

    public final void releaseIfOwner(GLThread thread) {
        if (eglOwner == thread) {
            eglOwner = null;
        }
        notifyAll();
    }
}
