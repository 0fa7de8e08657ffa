/*
 * Picks whether a queued task runs on the worker thread or the GL thread.
 */
package com.fenvatix.earthify3d.utils;

public enum ThreadMode {
	WORKER_THREAD,
	GL_THREAD
}
