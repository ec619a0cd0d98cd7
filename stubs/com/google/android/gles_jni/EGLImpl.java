// Stand-in for the device's EGL, for running under Robolectric, which has none: one display, an
// RGBA 8888 and an RGB 565 config, contexts whose GL draws nothing, window surfaces, make-current
// and swap. It sits on the class path ahead of android-all, so EGLContext.getEGL() hands it out.
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;

public class EGLImpl implements EGL10 {

	/** Buffers swapped so far, by every user of this EGL; read by the tests and the start runner. */
	public static final AtomicInteger swapCount = new AtomicInteger();

	private static final Display DISPLAY = new Display();
	private static final Config[] CONFIGS = {
			new Config(new int[] { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8 }),
			new Config(new int[] { EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0 }) };

	private final ThreadLocal<EGLContext> current = new ThreadLocal<EGLContext>();

	static final class Display extends EGLDisplay {
	}

	static final class Config extends EGLConfig {
		final int[] attributes;

		Config(int[] attributes) {
			this.attributes = attributes;
		}

		int get(int attribute) {
			for (int i = 0; i < attributes.length; i += 2) {
				if (attributes[i] == attribute) {
					return attributes[i + 1];
				}
			}
			return 0;
		}
	}

	static final class Surface extends EGLSurface {
	}

	static final class Context extends EGLContext {
		private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL10Ext.class, GL11.class }, new NoDrawing());

		@Override
		public GL getGL() {
			return gl;
		}
	}

	/** A GL that draws nothing: glGen* calls hand out new names, everything else answers zero. */
	static final class NoDrawing implements InvocationHandler {
		private int lastName = 0;

		@Override
		public synchronized Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("toString")) {
				return "GL stand-in";
			}
			if (name.startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = ++lastName;
				}
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class) {
				return false;
			}
			if (type == int.class) {
				return 0;
			}
			return type == String.class ? "" : null;
		}
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		int count = 0;
		for (Config config : CONFIGS) {
			boolean matches = true;
			for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
				matches &= config.get(attribList[i]) >= attribList[i + 1];
			}
			if (matches) {
				if (configs != null && count < configSize) {
					configs[count] = config;
				}
				count++;
			}
		}
		numConfig[0] = configs == null ? count : Math.min(count, configSize);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = ((Config) config).get(attribute);
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		return eglChooseConfig(display, null, configs, configSize, numConfig);
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new Context();
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new Surface();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new Surface();
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
		return new Surface();
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return DISPLAY;
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 0;
		}
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		current.set(context == EGL_NO_CONTEXT ? null : context);
		return true;
	}

	public EGLContext eglGetCurrentContext() {
		return current.get() == null ? EGL_NO_CONTEXT : current.get();
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return current.get() == null ? EGL_NO_DISPLAY : DISPLAY;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		swapCount.incrementAndGet();
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return true;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
