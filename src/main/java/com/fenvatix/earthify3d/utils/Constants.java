package com.fenvatix.earthify3d.utils;

public final class Constants {
	
	// Math
	public static final float PI = 3.1415927f;
	/**
	 * twoPI is about 6.2831855 and halfPI about 1.5707964.
	 */
	public static final float twoPI = PI * 2.0f;
	public static final float halfPI = PI * 0.5f;

	// Universe Constants
	public static final float RADIUS_EARTH = 6.371f; // in 1000 km
	public static final float RADIUS_MOON = 1.7371f; // in 1000 km
	public static final float RADIUS_SUN = 695.5f; // in 1000 km
	
	public static final float AXIAL_TILT_EARTH = 23.4f; // in deg
	public static final float AXIAL_TILT_MOON = 6.687f; // in deg
	public static final float AXIAL_TILT_SUN = 7.25f; // in deg

	public static final float DISTANCE_EARTH_MOON = 384.403f; // in 1000 km
	public static final float DISTANCE_SUN_EARTH = 149597.88f; // in 1000 km

	/**
	 * 24 * 60 * 60 = 86400 s.
	 */
	public static final float ROTATION_TIME_EARTH = 24f * 60 * 60; // in s
	public static final float ROTATION_TIME_MOON = 2.3605915E06f; // in s
	public static final float ROTATION_TIME_SUN = 2.21184E06f; // in s
	public static final float ORBIT_TIME_EARTH = 3.1558118E07f; // in s
	public static final float ORBIT_TIME_MOON = 2.3606208E06f; // in s

	public static final float INCLINATION_EARTH = 7.155f; // in deg
	public static final float INCLINATION_MOON = 5.145f; // in deg
}
