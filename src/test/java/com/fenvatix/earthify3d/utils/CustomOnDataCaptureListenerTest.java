/*
 * Feeds CustomOnDataCaptureListener 32-byte FFT captures, with one chosen value at bin 4 and
 * another everywhere else. The tests check how lastScalar rises with loud input, decays by DECAY
 * on silence and is clamped at the default D. lastScalar is preset and read directly. The number
 * of captures between checks matters, because the listener skips captures while it is at the
 * default.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomOnDataCaptureListenerTest {

	private static final float D = 1.5f;
	private static final double DECAY = 0.9988776655443322;

	private static void capture(final CustomOnDataCaptureListener l, final int times, final int bin4, final int others) {
		final byte[] fft = new byte[32];
		Arrays.fill(fft, (byte) others);
		fft[4] = (byte) bin4;
		for (int i = 0; i < times; i++) {
			l.onFftDataCapture(null, fft, 44100);
		}
	}

	@Test
	public void silenceDecaysAndIsClampedAtTheDefault() {
		final CustomOnDataCaptureListener l = new CustomOnDataCaptureListener(D);
		l.lastScalar = 3;
		// The first nine captures pass unprocessed; the tenth decays 3 once.
		capture(l, 9, 0, 0);
		assertEquals(3, l.lastScalar, 0);
		capture(l, 1, 0, 0);
		final float once = (float) (3 * DECAY);
		assertEquals(once, l.lastScalar, 0);
		// Above the default every capture is processed.
		capture(l, 1, 0, 0);
		assertEquals((float) (once * DECAY), l.lastScalar, 0);
		// 1.0005 * D decays below D and is clamped back to D.
		l.lastScalar = D * 1.0005f;
		capture(l, 1, 0, 0);
		assertEquals(D, l.lastScalar, 0);
		// Back at the default only every tenth capture (the 20th) is processed.
		l.lastScalar = 3;
		// Counting continues from the previous captures, so only the next one processed is the
		// 20th.
		capture(l, 7, 0, 0);
		assertEquals(3, l.lastScalar, 0);
		capture(l, 1, 0, 0);
		assertEquals(once, l.lastScalar, 0);
	}

	@Test
	public void loudCaptureSwitchesFromEveryTenthToEveryCapture() {
		final CustomOnDataCaptureListener l = new CustomOnDataCaptureListener(D);
		// -64 in every bin: the first nine are skipped, and the tenth raises the value to 1.5 * D.
		capture(l, 9, -64, -64);
		assertEquals(D, l.lastScalar, 0);
		capture(l, 1, -64, -64);
		assertEquals(1.5f * D, l.lastScalar, 0);
		// Once above the default, the very next capture (32 in every bin) is taken and gives 1.25
		// * D.
		capture(l, 1, 32, 32);
		assertEquals(1.25f * D, l.lastScalar, 0);
		// Within 2% of the default counts as silence; just above is taken.
		capture(l, 1, 9, 0);
		assertEquals((float) (1.25f * D * DECAY), l.lastScalar, 0);
		capture(l, 1, 10, 0);
		assertEquals((90 / 33f / 128) * D + D, l.lastScalar, 0);
	}
}
