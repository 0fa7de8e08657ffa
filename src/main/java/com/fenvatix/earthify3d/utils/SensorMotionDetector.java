/*
 * Accumulates device rotation from sensors into the public X, Y and Z. Settings.sensor_rotation
 * selects the source: 1 fuses the accelerometer and magnetometer into orientation deltas, 2 adds
 * gyroscope rates, and any other value disables sensing. The constructor builds the matching
 * listener, start registers it and stop unregisters it. The sensor_sensitivity values 0 and 2
 * scale every increment down or up.
 */
package com.fenvatix.earthify3d.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorMotionDetector {
	public float X = 0.f;
	public float Y = 0.f;
	public float Z = 0.f;

	/**
	 * In mode 1 it holds nine floats: slots 0–2 are smoothed gravity, 3–5 smoothed geomagnetic
	 * field, and 6–8 the last azimuth, pitch and roll. Mode 2 allocates three floats that the
	 * gyroscope listener never reads.
	 */
	private final float sensorHistoricalValues[];
	private final float sensorInclination[] = new float[16];
	private final float sensorRotation[] = new float[16];

	private final SensorEventListener sensorListener;

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final Sensor sensor2;
	private final boolean sensorHandlerActivated;


	public SensorMotionDetector(Context context, final Settings settings) {
		// The system sensor service is only fetched when rotation is enabled.
		sensorManager = settings.sensor_rotation == 0 ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		SensorEventListener sensorListenerLocal;
		boolean sensorHandlerActivatedLocal;
		Sensor sensorLocal;
		Sensor sensorLocal2;
		float sensorHistoricalValuesLocal[];

		if (sensorManager != null) {
			switch (settings.sensor_rotation) {
				// Unknown values fall through to case 0, leaving no sensors and an inactive
				// detector.
				default:
				case 0: {
					sensorLocal = null;
					sensorLocal2 = null;
					sensorHistoricalValuesLocal = null;
					break;
				}
				case 1: {
					// getDefaultSensor returns null when the device lacks that sensor. A missing
					// gyroscope therefore leaves the detector inactive.
					sensorLocal = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					sensorLocal2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					sensorHistoricalValuesLocal = new float[9];
					break;
				}
				case 2: {
					sensorLocal = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
					sensorLocal2 = null;
					sensorHistoricalValuesLocal = new float[3];
					break;
				}
			}

			// Whether a second sensor exists decides which of the two listeners is built.
			if (sensorLocal2 != null) {
				// Accelerometer and magnetometer readings are smoothed with a
				// root-mean-square average before the orientation is computed.
				sensorListenerLocal = new SensorEventListener() {
					@Override
					public void onSensorChanged(final SensorEvent event) {
						switch (event.sensor.getType()) {
							case Sensor.TYPE_ACCELEROMETER:
								final float[] gravity = event.values.clone();
								if (gravity != null) {
									rootMeanSquareBuffer(0, sensorHistoricalValues, gravity);
								}
								break;
							case Sensor.TYPE_MAGNETIC_FIELD:
								final float[] geomag = event.values.clone();
								if (geomag != null) {
									rootMeanSquareBuffer(3, sensorHistoricalValues, geomag);
								}
								break;
						}

						// Runs on every event from either sensor. While the buffers are still near
						// their zero start, getRotationMatrix can return false, and nothing
						// accumulates.
						final boolean success = SensorManager.getRotationMatrix(sensorRotation, sensorInclination, new float[] {sensorHistoricalValues[0], sensorHistoricalValues[1], sensorHistoricalValues[2]}, new float[] {sensorHistoricalValues[3], sensorHistoricalValues[4], sensorHistoricalValues[5]});
						if (success) {
							final float[] orientVals = new float[] {sensorHistoricalValues[6], sensorHistoricalValues[7], sensorHistoricalValues[8]};
							SensorManager.getOrientation(sensorRotation, orientVals);

							// A step whose square exceeds the threshold (about 1.11 rad for
							// azimuth, 1.57 rad for roll) becomes 0.0001. A jump such as +π to −π
							// therefore adds no large spike.
							final float azimuthDif = Math.pow(sensorHistoricalValues[6] - orientVals[0], 2) > 1.2337006f ?
									0.0001f : sensorHistoricalValues[6] - orientVals[0];
							// The sign of the pitch increment follows the sign of the current
							// azimuth.
							final byte x_multiplier = orientVals[0] < 0 ? (byte) -1 : (byte) 1;
							final float pitchDif = sensorHistoricalValues[7] - orientVals[1];
							final float rollDif = Math.pow(sensorHistoricalValues[8] - orientVals[2], 2) > 2.4674013f ?
									0.0001f : sensorHistoricalValues[8] - orientVals[2];

							// Stores the current angles so the next event measures its change from
							// them.
							sensorHistoricalValues[6] = orientVals[0];
							sensorHistoricalValues[7] = orientVals[1];
							sensorHistoricalValues[8] = orientVals[2];

							float sensitivity = 1.f;
							// Setting 0 divides each step by 3 (slower), setting 2 divides by
							// 0.333 (about three times faster), and any other value leaves steps
							// unscaled.
							switch (settings.sensor_sensitivity) {
								case 0:
									sensitivity = 3f;
									break;
								case 2:
									sensitivity = 0.333f;
									break;
								default:
									break;
							}

							X += x_multiplier * pitchDif / sensitivity;
							Y += -rollDif / sensitivity;
							Z += azimuthDif / sensitivity;
						} else {
							System.out.println("Error.");
						}
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				};
				sensorHandlerActivatedLocal = true;
			} else if (sensorLocal != null) {
				sensorListenerLocal = new SensorEventListener() {
					@Override
					public void onSensorChanged(final SensorEvent event) {
						final int sensorType = event.sensor.getType();
						// Gyroscope values are angular rates in rad/s. They are added per event,
						// not per unit of time, so the total depends on the event rate. For
						// example, 0.9 rad/s at default sensitivity adds 0.01 per event.
						if (sensorType == sensor.getType()) {
							final float rateX = event.values[0];
							final float rateY = event.values[1];
							final float rateZ = event.values[2];
							float sensitivity = 90f;
							switch (settings.sensor_sensitivity) {
								case 0:
									sensitivity = 270f;
									break;
								case 2:
									sensitivity = 30f;
									break;
								default:
									break;
							}
							X += rateX / sensitivity;
							Y += rateY / sensitivity;
							Z += rateZ / sensitivity;
						}
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				};
				sensorHandlerActivatedLocal = true;
			} else {
				sensorListenerLocal = null;
				sensorHandlerActivatedLocal = false;
			}
		} else {
			sensorListenerLocal = null;
			sensorLocal = null;
			sensorLocal2 = null;
			sensorHistoricalValuesLocal = null;
			sensorHandlerActivatedLocal = false;
		}
		sensorListener = sensorListenerLocal;
		sensorHandlerActivated = sensorHandlerActivatedLocal;
		sensor = sensorLocal;
		sensor2 = sensorLocal2;
		sensorHistoricalValues = sensorHistoricalValuesLocal;
	}

	/**
	 * Exponential smoothing of three components in place. Both values are offset by +200 so they
	 * stay positive through the root. The result is sqrt((old²·20 + new²)/21), then the offset is
	 * removed. From 0, a reading of 9.8 gives about 0.48. array2 is restored afterward.
	 */
	private void rootMeanSquareBuffer(final int startIndexZero, final float[] array1, final float[] array2) {
		final float buffer = 20f;

		array1[startIndexZero + 0] += 200f;
		array1[startIndexZero + 1] += 200f;
		array1[startIndexZero + 2] += 200f;
		array2[0] += 200f;
		array2[1] += 200f;
		array2[2] += 200f;

		array1[startIndexZero + 0] = (float) Math.sqrt((array1[startIndexZero + 0] * array1[startIndexZero + 0] * buffer + array2[0] * array2[0]) / (1 + buffer));
		array1[startIndexZero + 1] = (float) Math.sqrt((array1[startIndexZero + 1] * array1[startIndexZero + 1] * buffer + array2[1] * array2[1]) / (1 + buffer));
		array1[startIndexZero + 2] = (float) Math.sqrt((array1[startIndexZero + 2] * array1[startIndexZero + 2] * buffer + array2[2] * array2[2]) / (1 + buffer));

		array1[startIndexZero + 0] -= 200f;
		array1[startIndexZero + 1] -= 200f;
		array1[startIndexZero + 2] -= 200f;
		array2[0] -= 200f;
		array2[1] -= 200f;
		array2[2] -= 200f;
	}

	/**
	 * One listener is registered for both sensors at game rate. It does nothing when the detector
	 * is inactive.
	 */
	public void start() {
		System.out.println("Sensor Detection Started!");
		if (sensorHandlerActivated) {
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			if (sensor2 != null) {
				sensorManager.registerListener(sensorListener, sensor2, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * Unregistering the listener alone removes it from every sensor it was registered for.
	 */
	public void stop() {
		System.out.println("Sensor Detection Stopped!");
		if (sensorHandlerActivated) {
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
