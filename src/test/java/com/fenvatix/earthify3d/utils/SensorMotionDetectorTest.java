/*
 * Adds Robolectric shadow sensors and sets the rotation mode and sensitivity through Host.put. It
 * then starts a SensorMotionDetector and pushes sensor events to it, checking the rotation it
 * exposes in X, Y and Z. Mode 1 turns smoothed accelerometer and magnetometer readings into an
 * orientation. Mode 2 adds gyroscope rates divided by a per-level divisor. Mode 0 registers
 * nothing. stop() is checked to remove the listeners.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvatix.earthify3d.Host;
import com.fenvatix.earthify3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorMotionDetectorTest {

	private static SensorManager manager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static Sensor sensor(final int type) {
		// Adds a shadow sensor only when the manager has none of this type, so repeated calls
		// reuse one sensor and events reach the listeners registered for it.
		Sensor s = manager().getDefaultSensor(type);
		if (s == null) {
			shadowOf(manager()).addSensor(s = ShadowSensor.newInstance(type));
		}
		return s;
	}

	private static SensorMotionDetector start(final int mode, final int level) {
		final Context ct = RuntimeEnvironment.getApplication();
		Host.put(R.string.earthify_3d_settings_ui_rotation_sensor, mode);
		Host.put(R.string.earthify_3d_settings_ui_rotation_sensor_sensitivity, level);
		final SensorMotionDetector d = new SensorMotionDetector(ct, new Settings(ct));
		d.start();
		return d;
	}

	private static void send(final Sensor s, final float... v) {
		// The shadow manager delivers the event to every listener registered for s.
		shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v).setTimestamp(1).build());
	}

	// The RMS smoothing with weight 1/21 and offset 200.
	private static float smooth(final float old, final float v) {
		// Example: smooth(0, 9.8) is sqrt((200² * 20 + 209.8²) / 21) - 200 = sqrt(844016.04 / 21)
		// - 200 ≈ 0.478, the value checked after the first event.
		final float a = old + 200f, b = v + 200f;
		return (float) Math.sqrt((a * a * 20f + b * b) / 21f) - 200f;
	}

	@Test
	public void accelerometerAndMagnetometerTurnIntoRotation() {
		final Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
		final SensorMotionDetector d = start(1, 0);
		final ShadowSensorManager shadow = shadowOf(manager());
		final SensorEventListener listener = ReflectionHelpers.getField(d, "sensorListener");
		assertTrue(shadow.hasListener(listener, acc) && shadow.hasListener(listener, mag));
		final float[] h = ReflectionHelpers.getField(d, "sensorHistoricalValues"), a = {3, 4, 9.8f}, g = new float[3];
		for (int n = 0; n < 3; n++) {
			send(acc, a);
			for (int i = 0; i < 3; i++) {
				// g keeps the expected history, each step smoothing the previous expected value,
				// and h must match it after every event.
				assertEquals(g[i] = smooth(g[i], a[i]), h[i], 1e-6);
			}
			if (n == 0) {
				assertEquals(0.478f, h[2], 1e-3);
			}
		}
		// No field yet (and at first under a tenth of g): no rotation matrix, nothing moves.
		assertEquals(0, d.X + d.Y + d.Z, 0);
		send(mag, 20, 20, -40);
		final float[] r = new float[16], o = new float[3];
		// The expected matrix uses the smoothed gravity and the first smoothed field reading, so
		// the detector must smooth the magnetometer values too.
		assertTrue(SensorManager.getRotationMatrix(r, null, g, new float[] {smooth(0, 20), smooth(0, 20), smooth(0, -40)}));
		SensorManager.getOrientation(r, o);
		// X is the negated pitch given the sign of the azimuth, Y is the roll, and Z is the
		// negated azimuth, each divided by 3.
		assertEquals((o[0] < 0 ? -1 : 1) * -o[1] / 3, d.X, 1e-5);
		assertEquals(o[2] / 3, d.Y, 1e-5);
		assertEquals(-o[0] / 3, d.Z, 1e-5);
		d.stop();
		assertFalse(shadow.hasListener(listener));
	}

	@Test
	public void gyroscopeAddsRatesBySensitivity() {
		final Sensor gyro = sensor(Sensor.TYPE_GYROSCOPE), acc = sensor(Sensor.TYPE_ACCELEROMETER);
		// Divisors for sensitivity levels 0, 1 and 2.
		final float[] divisor = {270, 90, 30};
		for (int level = 0; level < 3; level++) {
			final SensorMotionDetector d = start(2, level);
			send(gyro, 1.8f, -0.9f, 0.45f);
			// The accelerometer event sent after the gyro event leaves X, Y and Z equal to the
			// gyro rates over the divisor.
			send(acc, 5, 5, 5);
			assertEquals(1.8f / divisor[level], d.X, 1e-7);
			assertEquals(-0.9f / divisor[level], d.Y, 1e-7);
			assertEquals(0.45f / divisor[level], d.Z, 1e-7);
			d.stop();
			// Each level's detector must unregister fully, so the next level starts with no
			// listeners.
			assertTrue(shadowOf(manager()).getListeners().isEmpty());
		}
	}

	@Test
	public void modeZeroRegistersNothing() {
		sensor(Sensor.TYPE_ACCELEROMETER);
		sensor(Sensor.TYPE_GYROSCOPE);
		start(0, 1);
		// Sensors exist, yet mode 0 leaves the manager with no listener at all.
		assertTrue(shadowOf(manager()).getListeners().isEmpty());
	}
}
