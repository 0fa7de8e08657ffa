/*
 * Checks three EarthifyLoader helpers. Raw resource text is read back with every line ending in
 * '\n'. Stream reading returns whatever was read before end of stream or an IOException and closes
 * the stream in both cases. Bitmap decoding gives a size set by a flag and an exponent. The shader
 * file is read by a relative path, so the test needs the module directory as its working
 * directory.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.fenvatix.earthify3d.R;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EarthifyLoaderTest {

	@Test
	public void rawTextEndsEveryLineWithNewline() throws IOException {
		final StringBuilder expected = new StringBuilder();
		// Re-appending '\n' after every line means a source file without a trailing newline must
		// still come back ending in one.
		for (final String line : Files.readAllLines(Paths.get("src/main/res/raw/shader_light_vertex_sun.glsl"))) {
			expected.append(line).append('\n');
		}
		assertEquals(expected.toString(), EarthifyLoader.getStringFromFile(RuntimeEnvironment.getApplication(), R.raw.shader_light_vertex_sun));
	}

	@Test
	public void readsTheWholeStreamOrUpToAnErrorAndClosesIt() {
		final byte[] data = new byte[10000];
		// A fixed seed gives the same arbitrary 10000 bytes on every run.
		new Random(7).nextBytes(data);
		// One flag per stream, set only by its close().
		final boolean[] closed = new boolean[2];
		assertArrayEquals(data, EarthifyLoader.readBytesFromInputStream(new ByteArrayInputStream(data) {
			@Override
			public void close() {
				closed[0] = true;
			}
		}));
		// This stream yields 5000 bytes and then throws instead of returning -1, so the result
		// must be the 5000 bytes read before the error.
		assertArrayEquals(Arrays.copyOf(data, 5000), EarthifyLoader.readBytesFromInputStream(new FilterInputStream(new ByteArrayInputStream(data, 0, 5000)) {
			@Override
			public int read(final byte[] b, final int off, final int len) throws IOException {
				final int n = super.read(b, off, len);
				if (n < 0) {
					throw new IOException("broken");
				}
				return n;
			}

			@Override
			public void close() {
				closed[1] = true;
			}
		}));
		assertTrue(closed[0] && closed[1]);
	}

	// lens1 is 32 px; size = 2^(useMultiple + 7), sample size = 32 / size.
	@Test
	public void decodeBitmapSizeSquaresOrSamples() {
		final Resources res = RuntimeEnvironment.getApplication().getResources();
		// Cases are {flag, exponent, expected side}: with the flag set and 0, the bitmap is scaled
		// to 2^7 = 128. With it clear, 0 gives size 128 and sample 32/128, below one, so the
		// native 32 stays; -3 gives 16 (sample 2) and -4 gives 8 (sample 4).
		final int[][] cases = {{1, 0, 128}, {0, 0, 32}, {0, -3, 16}, {0, -4, 8}};
		for (final int[] c : cases) {
			final Bitmap b = EarthifyLoader.decodeBitmapSize(c[0] == 1, res, R.drawable.lens1, c[1]);
			assertEquals(c[2], b.getWidth());
			assertEquals(c[2], b.getHeight());
		}
	}
}
