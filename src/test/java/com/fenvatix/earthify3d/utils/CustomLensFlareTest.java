/*
 * Renders a CustomLensFlare built from five solid-colour 8x8 textures into a 400x300 FrameBuffer
 * and reads the pixels back. One test projects the light, predicts where each of seven parts falls
 * on the line from the screen centre through it, and checks their colours and the total lit pixel
 * count. The other stubs World.calcMinDistance to control occlusion and to record the ray that is
 * queried. The textures live in the global TextureManager and are removed after each test.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomLensFlareTest {

	private static final int BLACK = 0xFF000000;
	// Burst, first halo, the halo used three times, second and third halo.
	private static final int[] RGB = {0xFF0000, 0x00FF00, 0xFFFFFF, 0x0000FF, 0xFFFF00};
	/**
	 * hit[0] is the distance the stub reports (1E12 means nothing in the way); hit[1..7] receive
	 * the last query's origin, direction and range.
	 */
	private final float[] hit = {1E12f, 0, 0, 0, 0, 0, 0, 0};

	@After
	public void removeTextures() {
		for (int i = 0; i < 5; i++) {
			TextureManager.getInstance().removeAndUnload("lensFlareTest" + i, null);
		}
	}

	private static CustomLensFlare flare(final SimpleVector light) {
		final TextureManager tm = TextureManager.getInstance();
		final String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = "lensFlareTest" + i;
			// Adds only if absent, since the global manager keeps the textures between flare()
			// calls within one test.
			if (!tm.containsTexture(names[i])) {
				// Splits each 24-bit colour into its red, green and blue bytes.
				tm.addTexture(names[i], new Texture(8, 8, new RGBColor(RGB[i] >> 16, RGB[i] >> 8 & 255, RGB[i] & 255)));
			}
		}
		return new CustomLensFlare(light, names[0], names[1], names[3], names[4], names[2]);
	}

	// A world whose ray test reports hit[0] and records origin, direction and range.
	private World world() {
		return new World() {
			@Override
			public float calcMinDistance(final SimpleVector orig, final SimpleVector dir, final float ignoreIfLarger) {
				final float[] v = {orig.x, orig.y, orig.z, dir.x, dir.y, dir.z, ignoreIfLarger};
				// Fills hit[1..7] and leaves hit[0], the configured answer, untouched.
				System.arraycopy(v, 0, hit, 1, 7);
				return hit[0];
			}
		};
	}

	private static int[] draw(final CustomLensFlare flare, final World world) {
		final FrameBuffer fb = new FrameBuffer(400, 300);
		flare.update(fb, world);
		flare.render(fb);
		return fb.getPixels();
	}

	private static int lit(final int[] pixels) {
		int n = 0;
		for (final int p : pixels) {
			// Every pixel other than opaque black counts as lit.
			n += p == BLACK ? 0 : 1;
		}
		return n;
	}

	// Weighted additively over black: 0.1 + 0.06 * transparency.
	private static int shade(final int rgb, final float weight) {
		// Each channel present in rgb gets round(255 * weight); e.g. shade(0x00FF00, 0.16f) gives
		// 255 * 0.16 = 40.8, rounded to 41, so 0xFF002900.
		final int c = Math.round(255 * weight);
		return BLACK | ((rgb >> 16 & 255) > 0 ? c << 16 : 0) | ((rgb >> 8 & 255) > 0 ? c << 8 : 0) | ((rgb & 255) > 0 ? c : 0);
	}

	@Test
	public void partsLieOnTheLineFromTheCentreThroughTheLight() {
		final SimpleVector light = new SimpleVector(40, 30, 100);
		final CustomLensFlare flare = flare(light);
		// Burst transparency 5 gives the 0.1 + 0.06 * 5 = 0.4 weight checked for part 0; the
		// others stay at 0.16.
		flare.setBurstTransparency(5);
		flare.setBurstScale(2);
		final World world = new World();
		final SimpleVector p = Interact2D.project3D2D(world.getCamera(), new FrameBuffer(400, 300), light, null);
		final int[] px = draw(flare, world);
		final float[] at = {1, 2, 3, 8, -2, -4, -5.5f};
		final int[] tex = {0, 1, 2, 3, 2, 4, 2};
		for (int i = 0; i < 7; i++) {
			// Part i sits at centre + (light - centre) / at[i]: at 1 it is on the light, at 2
			// halfway to the centre, and negative values put it beyond the centre on the opposite
			// side.
			final int x = (int) (200 + (p.x - 200) / at[i]), y = (int) (150 + (p.y - 150) / at[i]);
			assertEquals("part " + i, shade(RGB[tex[i]], i == 0 ? 0.4f : 0.16f), px[y * 400 + x]);
		}
		// 16x16 burst, 8x8 at size 1, 4x4 at 0.5 and 2x2 at 0.25.
		assertEquals(256 + 16 + 4 + 64 + 16 + 4 + 4, lit(px));
	}

	@Test
	public void hiddenOrBehindTheCameraDrawsNothing() {
		// A light at z -100 lies behind the camera, so nothing is drawn even with nothing in the
		// way.
		final CustomLensFlare flare = flare(new SimpleVector(0, 0, -100));
		assertEquals(0, lit(draw(flare, new World())));
		flare.setLightPosition(new SimpleVector(0, 60, 80));
		flare.setMaximumDistance(90);
		// Blocked short of the light (dl 100) hides it; a hit within 5 of it does not.
		hit[0] = 94;
		assertEquals(0, lit(draw(flare, world())));
		// The ray runs from the camera at the origin toward the light along (0, 0.6, 0.8), with
		// its range capped at the maximum distance of 90.
		assertArrayEquals(new float[] {94, 0, 0, 0, 0, 0.6f, 0.8f, 90}, hit, 1e-6f);
		hit[0] = 96;
		assertTrue(lit(draw(flare, world())) > 0);
		flare.setDirection(true);
		flare.setMaximumDistance(-1);
		draw(flare, world());
		// With the direction reversed and no maximum, the ray starts at the light and points back
		// at the camera, with range 105, five more than the distance of 100.
		assertArrayEquals(new float[] {96, 0, 60, 80, 0, -0.6f, -0.8f, 105}, hit, 1e-4f);
		flare.setHiding(false);
		hit[0] = 1;
		// Clearing the recorded range first makes its staying 0 show that no ray was cast once
		// hiding is off, so even a hit at distance 1 does not hide the flare.
		hit[7] = 0;
		assertTrue(lit(draw(flare, world())) > 0);
		assertEquals(0, hit[7], 0);
	}
}
