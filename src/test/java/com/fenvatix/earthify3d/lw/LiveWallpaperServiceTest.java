/*
 * Builds the wallpaper service with Robolectric, creates an engine and reads its private fields to
 * check that the engine's renderer is the one installed in its GL view. The test then checks that
 * visibility changes pause and resume the view, and that touch events reach the renderer's touch
 * handler. Finally it checks that destroying the engine unloads the renderer's textures and
 * detaches the view. The renderer is surfaced and drawn directly from the test thread while the
 * view is paused.
 */
package com.fenvatix.earthify3d.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.fenvatix.earthify3d.Host;
import com.fenvatix.earthify3d.utils.CustomGLSurfaceView;
import com.fenvatix.earthify3d.utils.TouchMotionDetector;
import com.threed.jpct.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

	/**
	 * Counts names in the global TextureManager that end with id; the test tells this renderer's
	 * textures apart from any others by that suffix, so 16 before destroy and 0 after show that
	 * exactly its own were removed.
	 */
	private static int textures(String id) {
		int n = 0;
		for (String name : TextureManager.getInstance().getNames()) {
			n += name.endsWith(id) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void engineRunsRendererInGlViewAndTearsDown() {
		final WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		final CustomGLSurfaceView view = ReflectionHelpers.getField(engine, "glSurfaceView");
		final LiveWallpaperRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		engine.onVisibilityChanged(false);
		assertTrue(view.isPaused);
		engine.onVisibilityChanged(true);
		assertFalse(view.isPaused);
		// A drag of 100 px to the right, from (100,100) to (200,100), with no vertical movement.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
		// 100 px at the middle sensitivity and scale 1
		assertEquals(-100 * 0.000999f * 0.333f, ((TouchMotionDetector) ReflectionHelpers.getField(renderer, "touchHandler")).cameraTouchRotatorX, 1e-6f);
		engine.onVisibilityChanged(false);
		assertTrue(view.isPaused);
		Host.surface(renderer, 400, 720);
		Host.drawUntilLoaded(renderer);
		// rendererID is read as a long; its decimal text is the suffix that textures matches.
		final String id = String.valueOf((long) ReflectionHelpers.getField(renderer, "rendererID"));
		assertEquals(16, textures(id));
		engine.onDestroy();
		assertEquals(0, textures(id));
		// The view's mDetached flag shows that onDestroy detached the GL view as well as unloading
		// textures.
		assertTrue((boolean) ReflectionHelpers.getField(view, "mDetached"));
	}
}
