/*
 * Thin wrappers that send messages to Android's log at info, warn and error level under one shared
 * tag.
 */
package com.fenvatix.earthify3d.utils;

import android.util.Log;

public class EarthifyLogger {
	public static final String TAG = "Earthify3D";

	public static final void info(final String message) {
		Log.i(TAG, message);
	}

	public static final void warn(final String message) {
		Log.w(TAG, message);
	}

	public static final void error(final String message) {
		Log.e(TAG, message);
	}
}
