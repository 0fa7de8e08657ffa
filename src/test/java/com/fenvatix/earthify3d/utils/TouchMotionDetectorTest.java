/*
 * Sets touch options through Host.put and feeds TouchMotionDetector synthetic finger MotionEvents
 * with explicit pointer ids and coordinates. It checks the rotation accumulated in
 * cameraTouchRotatorX and Y, and the zoom scale with its derived cloudsTransparency and
 * atmosphereScaling. A drag moves 30 px right and 10 px down, giving rotations of -30 or -10 times
 * sensitivity times 0.333, further scaled by a power of scale when zoomed. time and firstId carry
 * over between helper calls within one test.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.fenvatix.earthify3d.Host;
import com.fenvatix.earthify3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchMotionDetectorTest {

	/**
	 * Advanced 10 ms per event, so every event is later than the one before.
	 */
	private long time;
	/**
	 * Id of the pointer at index 0; later pointers get consecutive ids.
	 */
	private int firstId;

	private static TouchMotionDetector detector() {
		final Context ct = RuntimeEnvironment.getApplication();
		return new TouchMotionDetector(ct, new Settings(ct), true);
	}

	private void touch(final TouchMotionDetector d, final int action, final float... xy) {
		final int n = xy.length / 2;
		final PointerProperties[] pp = new PointerProperties[n];
		final PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = firstId + i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		time += 10;
		// n pointers with no meta or button state, precision 1 on both axes, from a touchscreen.
		d.update(MotionEvent.obtain(0, time, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void drag(final TouchMotionDetector d) {
		touch(d, MotionEvent.ACTION_DOWN, 100, 100);
		// From (100,100) to (130,110): dx 30, dy 10.
		touch(d, MotionEvent.ACTION_MOVE, 130, 110);
	}

	// Two fingers around x 500, span apart.
	private void pinch(final TouchMotionDetector d, final int action, final float span) {
		touch(d, action, 500 - span / 2, 500, 500 + span / 2, 500);
	}

	private static void check(final TouchMotionDetector d, final float scale, final float atmosphere) {
		assertEquals(scale, d.scale, 1e-4);
		// Clouds are 2.4 at scale 1 and above, falling linearly to 0 at scale 1/3; e.g. scale 5/6
		// gives 2.4 * 0.5 / (2/3) = 1.8.
		assertEquals(scale < 1 ? 2.4f * (scale - 1 / 3f) / (2 / 3f) : 2.4f, d.cloudsTransparency, 1e-4);
		assertEquals(atmosphere, d.atmosphereScaling, 1e-5);
	}

	@Test
	public void sensitivityLevelsAndZoomScaleTheDrag() {
		final float[] sensitivity = {0.000333f, 0.000999f, 0.00333f};
		TouchMotionDetector d = null;
		for (int level = 0; level < 3; level++) {
			Host.put(R.string.earthify_3d_settings_ui_touch_sensitivity, level);
			d = detector();
			drag(d);
			assertEquals(-30 * sensitivity[level] * 0.333f, d.cameraTouchRotatorX, 1e-9);
			assertEquals(-10 * sensitivity[level] * 0.333f, d.cameraTouchRotatorY, 1e-9);
		}
		// d is the level-2 detector (sensitivity 0.00333); rotations accumulate, so the difference
		// isolates one drag, scaled by 8^0.27333 or 0.5^0.933.
		for (final float scale : new float[] {8, 0.5f}) {
			d.scale = scale;
			final float x = d.cameraTouchRotatorX;
			drag(d);
			final double speed = Math.pow(scale, scale < 1 ? 0.933 : 0.27333);
			assertEquals(-30 * 0.00333f * speed * 0.333f, d.cameraTouchRotatorX - x, 1e-7);
		}
	}

	@Test
	public void dragFollowsTheFingerAtIndexZeroWhateverItsId() {
		final TouchMotionDetector d = detector();
		// The finger left after the first of two lifts has id 1 at index 0.
		firstId = 1;
		drag(d);
		// Pointer id 1 at index 0 gives the same rotation as the middle sensitivity with id 0.
		assertEquals(-30 * 0.000999f * 0.333f, d.cameraTouchRotatorX, 1e-9);
	}

	@Test
	public void turnedOffAxesStayStill() {
		Host.put(R.string.earthify_3d_settings_ui_free_horizontal_rotation, false);
		TouchMotionDetector d = detector();
		drag(d);
		assertEquals(0, d.cameraTouchRotatorX, 0);
		assertEquals(-10 * 0.000999f * 0.333f, d.cameraTouchRotatorY, 1e-9);
		Host.put(R.string.earthify_3d_settings_ui_free_horizontal_rotation, true);
		Host.put(R.string.earthify_3d_settings_ui_free_vertical_rotation, false);
		d = detector();
		drag(d);
		assertEquals(-30 * 0.000999f * 0.333f, d.cameraTouchRotatorX, 1e-9);
		assertEquals(0, d.cameraTouchRotatorY, 0);
		// Vertical rotation is still off here, so turning touch rotation off leaves X still as
		// well.
		Host.put(R.string.earthify_3d_settings_ui_touch_rotation, false);
		d = detector();
		drag(d);
		assertEquals(0, d.cameraTouchRotatorX, 0);
	}

	@Test
	public void pinchZoomIsClampedAndSetsAtmosphereAndClouds() {
		Host.put(R.string.earthify_3d_settings_ui_touch_rotation, false);
		Host.put(R.string.earthify_3d_settings_ui_pinch_to_zoom_sensitivity, 2);
		final TouchMotionDetector d = detector();
		// A second pointer going down, with pointer index 1 encoded in the action.
		final int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(d, MotionEvent.ACTION_DOWN, 300, 500);
		// Fingers at x 300 and 700: the first finger stays at (300,500) and the second joins at
		// 700.
		pinch(d, second, 400);
		// Scaling begins past the slop at span 480; each later factor is measured from the event before.
		pinch(d, MotionEvent.ACTION_MOVE, 480);
		check(d, 1, 40 / 3f - 0.0069f);
		// The factor 480/576 = 5/6 adds 5/6 - 1 to scale 1, giving 5/6; the atmosphere uses (1 -
		// scale)^4 below 1.
		pinch(d, MotionEvent.ACTION_MOVE, 576);
		check(d, 5 / 6f, 40 / 3f + 0.333333f * (float) Math.pow(1 / 6f, 4));
		// The factor 576/4800 = 0.12 would take the scale below zero, so it is held at the floor
		// of 0.3579.
		pinch(d, MotionEvent.ACTION_MOVE, 4800);
		final float low = 40 / 3f + 0.333333f * (float) Math.pow(1 - 0.3579f, 4);
		check(d, 0.3579f, low);
		// Lifting the finger leaves scale and atmosphere as they were.
		touch(d, MotionEvent.ACTION_UP, 300, 500);
		check(d, 0.3579f, low);
		touch(d, MotionEvent.ACTION_DOWN, 0, 500);
		pinch(d, second, 4000);
		pinch(d, MotionEvent.ACTION_MOVE, 4080);
		// A new gesture starting past the slop at 4080 still cannot go below the floor.
		check(d, 0.3579f, low);
		// The factor 4080/408 = 10 adds 9 to 0.3579, giving 9.3579; at and above 1 the atmosphere
		// falls by 0.0069 per unit of scale.
		pinch(d, MotionEvent.ACTION_MOVE, 408);
		final float mid = 40 / 3f - 0.0069f * 9.3579f;
		check(d, 9.3579f, mid);
		// The same span gives a factor of 1, which adds 0.
		pinch(d, MotionEvent.ACTION_MOVE, 408);
		// Fingers held still zoom no further.
		check(d, 9.3579f, mid);
		pinch(d, MotionEvent.ACTION_MOVE, 4080);
		pinch(d, MotionEvent.ACTION_MOVE, 300);
		// 9.3579 - 0.9 + 12.6 is clamped; past 9.9 the atmosphere keeps its value from 8.4579.
		check(d, 21, 40 / 3f - 0.0069f * 8.4579f);
	}
}
