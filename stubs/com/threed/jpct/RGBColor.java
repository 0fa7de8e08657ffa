/*
 * Stand-in for jPCT-AE's RGBColor, written from its callers and the public docs.
 */
package com.threed.jpct;

public class RGBColor {

	public static final RGBColor WHITE = new RGBColor(255, 255, 255);

	private final int r, g, b;

	public RGBColor(int r, int g, int b) {
		this.r = Math.max(0, Math.min(255, r));
		this.g = Math.max(0, Math.min(255, g));
		this.b = Math.max(0, Math.min(255, b));
	}

	public int getARGB() {
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
