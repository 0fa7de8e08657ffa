/*
 * Measures frame rate from the time between successive getFPS calls and can sleep to throttle the
 * caller. init resets the reference time.
 */
package com.fenvatix.earthify3d.utils;

public class FPSCounter {
	public final static boolean MODE_LIMIT_FPS = true;
	public final static boolean MODE_SLEEP_TIME = false;
	private int sleepTime = 3;
	public long lastTime = System.currentTimeMillis();

	public void init() {
		lastTime = System.currentTimeMillis();
	}

	private float getFPS() {
		final long actTime = System.currentTimeMillis();
		final long diff = actTime - lastTime;
		// The +1 prevents division by zero. A 20 ms gap gives 1000/21 − 2 ≈ 45.6, and results
		// below 1 are clamped to 1.
		final float fps = 1000f / (1 + diff) - 2f;

        lastTime += diff;

		if (fps < 1)
			return 1f;
		return fps;
	}

	public float getFPS(final short maxFPS, final boolean mode) {

		final float fps = getFPS();

		if (maxFPS >= 0) {
			boolean doSleep = false;
			long toSleep = 0;
			// Limit mode moves sleepTime by 1 ms per call toward maxFPS, never below 1. The other
			// mode sleeps maxFPS milliseconds. A negative maxFPS skips sleeping entirely.
			if (mode == MODE_LIMIT_FPS) {
				if (fps >= maxFPS)
					sleepTime++;
				else if (sleepTime > 1)
					sleepTime--;
				doSleep = true;
				toSleep = sleepTime;
			} else {
				doSleep = true;
				toSleep = maxFPS;
			}
			if (doSleep) {
				try {
					Thread.sleep(toSleep);
				} catch (final InterruptedException e) {
				}
			}
		}

		return fps;
	}
}
