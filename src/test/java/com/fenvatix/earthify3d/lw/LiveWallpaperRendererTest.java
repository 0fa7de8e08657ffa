/*
 * Tests LiveWallpaperRenderer without a real GL context. Each test first stores settings through
 * Host, because the renderer reads them when it is constructed. It then plays the GL thread with
 * Host.surface and onDrawFrame and reads private fields by reflection. Geometry is checked through
 * the camera, the earth and its orbit dummies, and input through touch and sensor events sent to
 * the renderer. Resources are checked through texture names tagged with each renderer's ID. Every
 * renderer made is released after the test, so textures and listeners do not carry over.
 */
package com.fenvatix.earthify3d.lw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.audiofx.Visualizer;
import android.view.MotionEvent;

import com.fenvatix.earthify3d.Host;
import com.fenvatix.earthify3d.HostVisualizerShadow;
import com.fenvatix.earthify3d.R;
import com.fenvatix.earthify3d.utils.CharacterData;
import com.fenvatix.earthify3d.utils.CustomOnDataCaptureListener;
import com.fenvatix.earthify3d.utils.SensorMotionDetector;
import com.fenvatix.earthify3d.utils.TouchMotionDetector;
import com.threed.jpct.Camera;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperRendererTest {

	private final ArrayList<LiveWallpaperRenderer> made = new ArrayList<LiveWallpaperRenderer>();

	@After
	public void release() {
		for (LiveWallpaperRenderer r : made) {
			r.destroyRelease();
		}
	}

	/**
	 * Each renderer is recorded so that release frees it even when an assertion fails partway
	 * through the test.
	 */
	private LiveWallpaperRenderer make() {
		final LiveWallpaperRenderer r = new LiveWallpaperRenderer(RuntimeEnvironment.getApplication(), true);
		made.add(r);
		return r;
	}

	/**
	 * Sizes the surface to 400 by 720 and draws until the loading worker is done, leaving a
	 * renderer ready for geometry and input checks.
	 */
	private LiveWallpaperRenderer loaded() {
		final LiveWallpaperRenderer r = make();
		Host.surface(r, 400, 720);
		Host.drawUntilLoaded(r);
		return r;
	}

	/**
	 * The result type is inferred at the call, so a field of a different type fails there with a
	 * ClassCastException.
	 */
	private static <T> T f(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/**
	 * World-space centre after all transforms, so parent dummies and orbit rotations are included.
	 */
	private static SimpleVector centre(LiveWallpaperRenderer r, String name) {
		return ((Object3D) f(r, name)).getTransformedCenter();
	}

	private static float scale(LiveWallpaperRenderer r, String name) {
		return ((Object3D) f(r, name)).getScale();
	}

	// Unit vector from the camera to the earth.
	private static SimpleVector view(LiveWallpaperRenderer r) {
		return centre(r, "earth").calcSub(((Camera) f(r, "camera")).getPosition()).normalize();
	}

	/**
	 * Angle in radians between two unit vectors; the dot product is capped at 1 so that rounding
	 * just above 1 cannot make acos return NaN.
	 */
	private static double angle(SimpleVector a, SimpleVector b) {
		return Math.acos(Math.min(1, a.x * b.x + a.y * b.y + a.z * b.z));
	}

	private static float distance(LiveWallpaperRenderer r) {
		return centre(r, "earth").calcSub(((Camera) f(r, "camera")).getPosition()).length();
	}

	// Texture names registered with this renderer's ID, without the ID, sorted.
	private static ArrayList<String> names(LiveWallpaperRenderer r) {
		// Names end with the renderer's ID in decimal, so cutting that suffix off recovers the
		// base name; with ID 7, "tex0_07" gives "tex0_0".
		final String id = String.valueOf((long) f(r, "rendererID"));
		final ArrayList<String> list = new ArrayList<String>();
		for (String name : TextureManager.getInstance().getNames()) {
			if (name.endsWith(id)) {
				list.add(name.substring(0, name.length() - id.length()));
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Expected base names: lens1 to lens4 when the lens flare is on, then twelve names built from
	 * i / 4 and i % 4, so i = 5 gives tex1_1. The list is already sorted, so it compares directly
	 * with names().
	 */
	private static ArrayList<String> textures(boolean lens) {
		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; lens && i <= 4; i++) {
			list.add("lens" + i);
		}
		for (int i = 0; i < 12; i++) {
			list.add("tex" + i / 4 + "_" + i % 4);
		}
		return list;
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * Two pointers with IDs 0 and 1, both at y = 400, so the span between them is x1 - x0.
	 */
	private static MotionEvent pinch(int action, float x0, float x1) {
		final MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[2];
		final MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = i == 0 ? x0 : x1;
			c[i].y = 400;
		}
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	// Robolectric's sensor manager has no gyroscope until one is added.
	private static Sensor gyroscope() {
		// The rotation sensor setting is stored before the gyroscope is added; tests call this
		// before making the renderer, so both are in place when it is constructed.
		Host.put(R.string.earthify_3d_settings_ui_rotation_sensor, 2);
		final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors()).addSensor(gyro);
		return gyro;
	}

	private static int grey(int c) {
		// Multiplying by 0x010101 copies c into red, green and blue, and the top byte makes it
		// opaque; c = 10 gives 0xFF0A0A0A.
		return 0xFF000000 | c * 0x010101;
	}

	@Test
	public void loadsBehindLoadingScreenThenPlacesCameraAtEarth() {
		final LiveWallpaperRenderer r = make();
		// The loading text sits on a grid of 40 by 90 cells. On 400 by 720 this gives cw = 10 and
		// ch = 8, and the five text rows start at top = 360 - 20 = 340.
		final int w = 400, h = 720, cw = w / 40, ch = h / 90, top = h / 2 - ch * 5 / 2;
		Host.surface(r, w, h);
		r.onDrawFrame(null);
		final int[] px = r.frameBuffer.getPixels();
		// The background grey is read from the first pixel, and lit cells must be 254 minus it, so
		// the text contrasts with whatever shade is drawn.
		final int c = px[0] & 0xFF;
		final boolean[][][] text = CharacterData.LOADING;
		for (int i = 0; i < text.length; i++) {
			for (int y = 0; y < 5; y++) {
				for (int x = 0; x < 5; x++) {
					// Samples the centre of each cell, and each glyph starts 5 cells after the one
					// before it; glyph 1, row 0, column 0 is at (344) * 400 + 55.
					assertEquals(grey(text[i][y][x] ? 254 - c : c), px[(top + y * ch + ch / 2) * w + (i * 5 + x) * cw + cw / 2]);
				}
			}
		}
		Host.drawUntilLoaded(r);
		assertFalse(Host.worker(r).workerBlocked);
		// After loading: all sixteen textures, six objects in the world, and the camera 21 units
		// from the earth.
		assertEquals(textures(true), names(r));
		assertEquals(6, ((World) f(r, "world")).getSize());
		assertEquals(21f, distance(r), 0.05f);
		// The earth sits on its orbit at the default sun distance.
		assertEquals(44924.29f, centre(r, "earth").length(), 0.1f);
		assertEquals(0f, centre(r, "earth").calcSub(centre(r, "earthOrbitDummy")).length(), 0.01f);
	}

	@Test
	public void dragRotatesCameraAndPinchZoomsIn() {
		// Camera speed 0 is stored before the renderer is made; the exact angle asserted below
		// assumes only the drag turns the camera between frames.
		Host.put(R.string.earthify_3d_settings_motion_camera_speed, 0);
		final LiveWallpaperRenderer r = loaded();
		final SimpleVector before = view(r);
		r.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		r.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100));
		r.onDrawFrame(null);
		// 100 px at the middle sensitivity, scale 1, after the frame's 0.9 decay
		assertEquals(100 * 0.000999 * 0.333 * 0.9, angle(before, view(r)), 1e-3);
		r.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 400));
		// Pointer 1 goes down with its index shifted into the action bits, as Android encodes
		// ACTION_POINTER_DOWN for a second finger.
		r.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 300));
		r.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100, 400));
		r.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 0, 500));
		r.onDrawFrame(null);
		final TouchMotionDetector t = f(r, "touchHandler");
		// The span grows from 300 to 500 px: scale 1 + (300 / 500 - 1) * 0.333
		assertEquals(1 + (0.6f - 1) * 0.333f, t.scale, 1e-4f);
		// The camera distance follows the pinch: 21 × 0.8668 ≈ 18.20.
		assertEquals(21f * t.scale, distance(r), 0.05f);
	}

	@Test
	public void gyroscopeTurnsCameraOnNextFrame() {
		Host.put(R.string.earthify_3d_settings_motion_camera_speed, 0);
		final Sensor gyro = gyroscope();
		final LiveWallpaperRenderer r = make();
		Host.surface(r, 400, 720);
		// One frame is drawn first so the camera has its starting orientation; the gyroscope event
		// is applied only on the frame after it.
		r.onDrawFrame(null);
		final SimpleVector before = view(r);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro).setValues(new float[] {2.7f, 5.4f, 8.1f}).setTimestamp(1).build());
		final SensorMotionDetector s = f(r, "sensorHandler");
		// Sensitivity 0 (the default) divides by 270.
		assertArrayEquals(new float[] {0.01f, 0.02f, 0.03f}, new float[] {s.X, s.Y, s.Z}, 1e-6f);
		r.onDrawFrame(null);
		// The frame uses up the rates and sets X, Y and Z back to zero, so each event turns the
		// camera once.
		assertArrayEquals(new float[3], new float[] {s.X, s.Y, s.Z}, 0f);
		// Turning by 0.01 and 0.02 rad about two axes moves the view direction by acos(cos 0.01 ·
		// cos 0.02) ≈ 0.0224 rad.
		assertEquals(Math.acos(Math.cos(0.01) * Math.cos(0.02)), angle(before, view(r)), 1e-3);
	}

	@Test
	@Config(shadows = HostVisualizerShadow.class)
	public void loudMusicDrivesEarthShader() {
		Host.put(R.string.earthify_3d_settings_premium_visualizer, true);
		final LiveWallpaperRenderer r = loaded();
		// The shadow lets the test supply FFT data and fire captures by hand; every FFT byte is
		// set to 64.
		final ShadowVisualizer v = Shadow.extract(f(r, "visualizer"));
		v.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				Arrays.fill(fft, (byte) 64);
				return 0;
			}
		});
		// While silent, the listener handles only every tenth capture.
		for (int i = 0; i < 10; i++) {
			v.triggerDataCapture();
		}
		r.onDrawFrame(null);
		final CustomOnDataCaptureListener l = f(r, "visualizerListener");
		// Bins at 64 give 1.5 times the resting size 2.25.
		assertEquals(3.375f, l.lastScalar, 1e-4f);
		// The earth shader's uniform for this capture is (1/3)^0.27333 ≈ 0.741.
		assertEquals(Math.pow(1 / 3.0, 0.27333), ((Object3D) f(r, "earth")).getShader().getUniform("visualizer"), 1e-4);
	}

	@Test
	@Config(shadows = HostVisualizerShadow.class)
	public void pauseStopsVisualizerAndSensorDestroyFreesOwnTextures() {
		Host.put(R.string.earthify_3d_settings_premium_visualizer, true);
		gyroscope();
		final LiveWallpaperRenderer a = loaded();
		final Visualizer v = f(a, "visualizer");
		final SensorEventListener listener = f(f(a, "sensorHandler"), "sensorListener");
		// Once loaded, both the visualizer and the gyroscope listener are live, and pauseRelease
		// must stop both.
		assertTrue(v.getEnabled() && shadowOf(sensors()).hasListener(listener));
		a.pauseRelease();
		assertFalse(v.getEnabled());
		assertFalse(shadowOf(sensors()).hasListener(listener));
		// A second renderer is loaded before a is destroyed, so destroying a must leave b's
		// textures in place, though the two differ only by their ID suffix.
		final LiveWallpaperRenderer b = loaded();
		a.destroyRelease();
		assertTrue(names(a).isEmpty());
		assertEquals(textures(true), names(b));
	}

	@Test
	public void batterySaverSetsFrameCap() {
		// Each row is a battery saver setting and its maxFps: 0 gives -1, 3 gives 33, and 9 gives
		// 51.
		final int[][] cases = {{0, -1}, {3, 33}, {9, 51}};
		for (int[] c : cases) {
			Host.put(R.string.earthify_3d_settings_premium_battery_saver, c[0]);
			// Read straight after construction, so the cap is set in the constructor.
			assertEquals(c[1], (short) f(make(), "maxFps"));
		}
	}

	@Test
	public void physicsAndTimeMultiplierSetTimeStep() {
		// Each row is physics, time multiplier and expected timeStep: physics 0 with multiplier 1
		// gives 1, physics 1 with 3 gives 33333.3, and physics 2 with 0 gives 4999.995.
		final float[][] cases = {{1, 3, 33333.3f}, {0, 1, 1}, {2, 0, 4999.995f}};
		for (float[] c : cases) {
			Host.put(R.string.earthify_3d_settings_motion_physics, (int) c[0]);
			Host.put(R.string.earthify_3d_settings_premium_time_multiplier, (int) c[1]);
			assertEquals(c[2], (float) f(make(), "timeStep"), 0.01f);
		}
	}

	@Test
	public void sizesAndDistancesFollowSettings() {
		// The same index i is stored for all four settings, so each pass checks the i-th entry of
		// every array together.
		final float[] sun = {1391f, 4632.03f, 9264.06f}, moon = {3.4742f, 11.569086f, 34.707256f};
		final float[] sunFar = {14974.763f, 44924.29f, 149597.88f}, moonFar = {38.478783f, 115.43634f, 384.403f};
		for (int i = 0; i < 3; i++) {
			Host.put(R.string.earthify_3d_settings_premium_sun_size, i);
			Host.put(R.string.earthify_3d_settings_premium_moon_size, i);
			Host.put(R.string.earthify_3d_settings_premium_sun_distance, i);
			Host.put(R.string.earthify_3d_settings_premium_moon_distance, i);
			final LiveWallpaperRenderer r = make();
			// Sun and moon are cloned from the earth at scale 2, the clouds after its 6.371.
			assertEquals(2 * sun[i], scale(r, "sun"), 0.01f);
			assertEquals(2 * moon[i], scale(r, "moon"), 1e-4f);
			assertEquals(2 * 6.371f * 1.0002f, scale(r, "clouds"), 1e-4f);
			// The sun distance setting 1 gives 44924.29, the earth's distance in the loading test,
			// which sets no distance.
			assertEquals(sunFar[i], centre(r, "earthOrbitDummy").length(), 0.1f);
			assertEquals(moonFar[i], centre(r, "moonOrbitDummy").length(), 1e-3f);
		}
	}

	@Test
	@Config(shadows = HostVisualizerShadow.class)
	public void framesRunWithCloudsAtmosphereAndMoonOff() {
		Host.put(R.string.earthify_3d_settings_object_clouds, false);
		Host.put(R.string.earthify_3d_settings_object_atmosphere, false);
		Host.put(R.string.earthify_3d_settings_object_moon, false);
		Host.put(R.string.earthify_3d_settings_premium_visualizer, true);
		final LiveWallpaperRenderer r = loaded();
		r.onDrawFrame(null);
		// With clouds, atmosphere and moon off, frames still run and the visualizer listener is
		// still set up.
		assertNotNull(f(r, "visualizerListener"));
		// earth, the background dummy and the sun
		assertEquals(3, ((World) f(r, "world")).getSize());
	}

	@Test
	public void flatBackgroundShowsSkyTexture() {
		Host.put(R.string.earthify_3d_settings_graphics_3d_background, false);
		final LiveWallpaperRenderer r = loaded();
		final String id = String.valueOf((long) f(r, "rendererID"));
		// With the 3D background off, bg is the very same texture object as tex2_0. Row 360,
		// column 200 of the 400-wide buffer is the screen's centre.
		assertSame(TextureManager.getInstance().getTexture("tex2_0" + id), TextureManager.getInstance().getTexture("bg" + id));
		// texture2_0's colour at its centre
		assertEquals(0xFF0A0A3C, r.frameBuffer.getPixels()[360 * 400 + 200]);
	}

	@Test
	public void cityLightsOptionReachesEarthShader() {
		for (boolean on : new boolean[] {false, true}) {
			Host.put(R.string.earthify_3d_settings_object_citylights, on);
			// The renderer is only constructed here, yet the flag is already the first line of
			// both shader sources.
			final GLSLShader s = ((Object3D) f(make(), "earth")).getShader();
			final String head = "const bool citylights = " + on + ";\n";
			assertTrue(s.getVertexSource().startsWith(head) && s.getFragmentSource().startsWith(head));
		}
	}

	@Test
	public void framesRunWithoutLensFlare() {
		Host.put(R.string.earthify_3d_settings_graphics_lens_flare, false);
		Host.put(R.string.earthify_3d_settings_premium_visualizer, true);
		final LiveWallpaperRenderer r = loaded();
		r.onDrawFrame(null);
		// The visualizer needs the lens flare.
		assertNull(f(r, "visualizer"));
		// Without the lens flare, the four lens textures are never registered.
		assertEquals(textures(false), names(r));
	}

	@Test
	public void earthStartsWhereItsOrbitHasCarriedItSinceTheReferenceDate() {
		// Calendar.getInstance keeps the current milliseconds after set, and time passes between
		// make and the clock read; the 1e-3 relative tolerance absorbs both.
		final Calendar reference = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		reference.set(2015, 10, 3, 0, 0, 0);
		// The renderer is only constructed, so the orbit position checked is the one it sets up
		// before any frame.
		final SimpleVector start = centre(make(), "earthOrbitDummy");
		final float seconds = (System.currentTimeMillis() - reference.getTimeInMillis()) / 1000f;
		// The orbit as onDrawFrame turns it, by 2π per 31558118 s, from (0, 0, distance) around the origin.
		final Object3D orbit = Object3D.createDummyObj();
		// Placing the dummy at +distance on z and its pivot at -distance puts the pivot at the
		// world origin.
		orbit.translate(new SimpleVector(0, 0, start.length()));
		orbit.setRotationPivot(new SimpleVector(0, 0, -start.length()));
		orbit.rotateAxis(orbit.getYAxis(), 6.2831855f / 3.1558118E7f * seconds);
		// The tolerance is 0.1% of the orbit radius, about 45 units at the default distance.
		assertEquals(0, orbit.getTransformedCenter().calcSub(start).length(), start.length() * 1e-3f);
	}
}
