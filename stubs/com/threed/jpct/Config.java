/*
 * Stand-in for jPCT-AE's Config, written from its callers and the public docs: plain static settings.
 */
package com.threed.jpct;

public class Config {

	public static float defaultCameraFOV = 1.25f;
	public static float farPlane = 1000f;
	public static int maxTextureLayers = 4;
	public static boolean glForceHighPrecision = false;
	public static boolean skipDefaultShaders = false;
	public static int blittingMode = 0;
	public static int glDebugLevel = 0;
}
