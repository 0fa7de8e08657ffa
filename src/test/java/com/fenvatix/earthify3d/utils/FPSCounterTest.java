/*
 * Calls FPSCounter.getFPS and reads its private sleepTime, to check how limit mode nudges the
 * sleep and how the returned rate follows the time since lastTime.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// A pending interrupt shows whether getFPS slept: Thread.sleep consumes it at once.
@RunWith(RobolectricTestRunner.class)
public class FPSCounterTest {

	private static int limit(final FPSCounter c, final int maxFPS, final boolean mode) {
		Thread.currentThread().interrupt();
		// If getFPS did not sleep, the flag survives and the next check fails; either way
		// Thread.interrupted leaves it cleared for the next call.
		c.getFPS((short) maxFPS, mode);
		assertFalse(Thread.interrupted());
		return ReflectionHelpers.getField(c, "sleepTime");
	}

	@Test
	public void limitModeNudgesSleepTimeNotBelowOne() {
		final FPSCounter c = new FPSCounter();
		// A maximum of 0 can never be met, so each call raises sleepTime by one: 4, then 5.
		assertEquals(4, limit(c, 0, FPSCounter.MODE_LIMIT_FPS));
		assertEquals(5, limit(c, 0, FPSCounter.MODE_LIMIT_FPS));
		ReflectionHelpers.setField(c, "sleepTime", 2);
		// From 2, an unreachable maximum lowers it to 1, and a further call keeps it at 1.
		assertEquals(1, limit(c, Short.MAX_VALUE, FPSCounter.MODE_LIMIT_FPS));
		assertEquals(1, limit(c, Short.MAX_VALUE, FPSCounter.MODE_LIMIT_FPS));
		assertEquals(1, limit(c, 5, FPSCounter.MODE_SLEEP_TIME));
	}

	@Test
	public void fpsFollowsElapsedTimeAndNegativeMaxSleepsNot() {
		final FPSCounter c = new FPSCounter();
		// Moves lastTime 15 ms back; before keeps that value so the elapsed time can be recomputed
		// after the call.
		final long before = c.lastTime -= 15;
		Thread.currentThread().interrupt();
		final float fps = c.getFPS((short) -1, FPSCounter.MODE_LIMIT_FPS);
		assertTrue(Thread.interrupted());
		// Expected rate is 1000 / (elapsed ms + 1) - 2, using the lastTime that getFPS stored.
		assertEquals(1000f / (1 + c.lastTime - before) - 2f, fps, 0);
		// The pending interrupt survived, so a negative maximum skipped the sleep and left
		// sleepTime at 3.
		assertEquals(3, (int) ReflectionHelpers.getField(c, "sleepTime"));
		c.lastTime -= 5000;
		// 5000 ms back, the formula would fall below 1, and the rate comes back as 1.
		assertEquals(1f, c.getFPS((short) -1, FPSCounter.MODE_LIMIT_FPS), 0);
	}
}
