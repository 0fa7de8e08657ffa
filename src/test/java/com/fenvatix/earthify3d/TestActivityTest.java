/*
 * Checks the preview activity. Its content view is a CustomGLSurfaceView that shares the
 * activity's renderer. Pausing and resuming reach that view and decide whether touch moves the
 * camera. The package's launcher query lists the preview next to the settings screen.
 */
package com.fenvatix.earthify3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenvatix.earthify3d.utils.CustomGLSurfaceView;
import com.fenvatix.earthify3d.utils.TouchMotionDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/**
	 * Sends a 100 px rightward drag and returns the renderer's horizontal camera rotation; the
	 * test expects 0 while the activity is paused.
	 */
	private static float drag(TestActivity activity) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
		final TouchMotionDetector t = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "renderer"), "touchHandler");
		return t.cameraTouchRotatorX;
	}

	@Test
	public void showsRendererViewThatPausesResumesAndTakesTouch() {
		final ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		final TestActivity activity = controller.get();
		final CustomGLSurfaceView view = (CustomGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Same object, not a copy: the view draws with the renderer the activity feeds touch
		// events to.
		assertSame(ReflectionHelpers.getField(activity, "renderer"), ReflectionHelpers.getField(view, "mRenderer"));
		controller.pause();
		assertTrue(view.isPaused);
		assertEquals(0f, drag(activity), 0f);
		controller.resume();
		assertFalse(view.isPaused);
		// 100 px at the middle sensitivity and scale 1
		assertEquals(-100 * 0.000999f * 0.333f, drag(activity), 1e-6f);
	}

	@Test
	public void launcherOpensPreviewAsWellAsSettings() {
		// Limited to this package, so only the app's own launcher entries are collected.
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.fenvatix.earthify3d");
		final Set<String> names = new HashSet<>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			names.add(info.activityInfo.name);
		}
		assertTrue(names.contains(TestActivity.class.getName()));
		assertTrue(names.contains(MainActivity.class.getName()));
	}
}
