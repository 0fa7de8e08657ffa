/*
 * Stand-in for jPCT-AE's Light, written from its callers and the public docs. It stores its values.
 */
package com.threed.jpct;

public class Light {

	private final World world;
	private final SimpleVector position = new SimpleVector();
	private final float[] intensity = new float[3];
	private boolean enabled = true;

	public Light(World world) {
		this.world = world;
	}

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public void setIntensity(float r, float g, float b) {
		intensity[0] = r;
		intensity[1] = g;
		intensity[2] = b;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}
}
