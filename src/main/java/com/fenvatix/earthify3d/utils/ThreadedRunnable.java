/*
 * Bundles a task with the thread it runs on and with whether it holds back later tasks.
 */
package com.fenvatix.earthify3d.utils;

public class ThreadedRunnable {
	public final Runnable run;
	public final ThreadMode mode;
	public final boolean blocking;

	public ThreadedRunnable(Runnable r, ThreadMode m, boolean b) {
		run = r;
		mode = m;
		blocking = b;
	}
}
