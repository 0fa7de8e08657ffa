/*
 * Stand-in for jPCT-AE's Logger, written from its callers and the public docs. It only keeps the level.
 */
package com.threed.jpct;

public class Logger {

	private static int logLevel = 1;

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
