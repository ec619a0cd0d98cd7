/*
 * Tests the RGB 565 config chooser against a proxy EGL that serves made-up configs. It also tests
 * the wallpaper's render thread through pause, resume and surface loss, counting the frames it
 * draws by buffer swaps.
 */
package com.evtatro.anipet.aquarium.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {

	/**
	 * The config's toString carries its red/green/blue sizes, which the proxy parses back.
	 */
	private static EGLConfig config(int red, int green, int blue) {
		return new EGLConfig() {
			@Override
			public String toString() {
				return red + "/" + green + "/" + blue;
			}
		};
	}

	// An EGL that offers the given configs, each answering its colour sizes from its name.
	private static EGL10 egl(EGLConfig... configs) {
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("eglChooseConfig")) {
						// Fills the output array when one is given and reports every config as a
						// match, so only the chooser's own size check filters them.
						EGLConfig[] out = (EGLConfig[]) args[2];
						for (int i = 0; out != null && i < out.length; i++) {
							out[i] = configs[i];
						}
						((int[]) args[4])[0] = configs.length;
						return true;
					}
					if (method.getName().equals("eglGetConfigAttrib")) {
						String[] sizes = args[1].toString().split("/");
						int attribute = (Integer) args[2];
						// Any attribute other than red or green is answered with the blue size.
						int index = attribute == EGL10.EGL_RED_SIZE ? 0 : attribute == EGL10.EGL_GREEN_SIZE ? 1 : 2;
						((int[]) args[3])[0] = Integer.parseInt(sizes[index]);
						return true;
					}
					// Every other EGL method returns null.
					return null;
				});
	}

	@Test
	public void rgb565ChooserPicksTheMatchingConfigAndRefusesWhenNoneMatches() {
		EGLConfig rgba = config(8, 8, 8);
		EGLConfig rgb565 = config(5, 6, 5);
		// Only the second config has 5/6/5, so it is chosen. When none matches, the chooser gets
		// null and throws IllegalArgumentException.
		assertSame(rgb565, new Rgb565ConfigChooser().chooseConfig(egl(rgba, rgb565), null));
		try {
			new Rgb565ConfigChooser().chooseConfig(egl(rgba, config(5, 5, 5)), null);
			fail("no config has 5/6/5");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void renderThreadResumesAfterPauseAtAboutThirtyFramesASecond() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startTrial(app, System.currentTimeMillis());
		TestSupport.saveFish(app, 0, 2, 1.0f, 1.0f);
		WallpaperService.Engine engine = TestSupport.showWallpaper(480, 800);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onVisibilityChanged(false);
		Thread.sleep(200);
		// The swap count once the hidden engine has settled is the baseline.
		int frames = TestSupport.swapCount();

		// Paused passes free the native fish buffer; drawing after the resume makes it again.
		engine.onVisibilityChanged(true);
		Thread.sleep(1000);
		int drawn = TestSupport.swapCount() - frames;
		// From 5 to 36 swaps in one second are accepted, a wide band around 30 frames a second.
		assertTrue("drawn " + drawn, drawn >= 5 && drawn <= 36);

		engine.onSurfaceDestroyed(holder);
		frames = TestSupport.swapCount();
		Thread.sleep(200);
		// No frames are swapped once the surface is gone.
		assertEquals(frames, TestSupport.swapCount());
		engine.onDestroy();
	}
}
