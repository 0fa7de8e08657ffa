/*
 * Stand-in for jPCT-AE's Interact2D, written from its callers and the public docs. A pinhole model:
 * the camera's FOV value is the view width at distance 1 (2 tan of half the angle), y points down.
 */
package com.threed.jpct;

public class Interact2D {

	public static SimpleVector project3D2D(Camera camera, FrameBuffer buffer, SimpleVector vertex, SimpleVector toFill) {
		SimpleVector c = camera.toCameraSpace(vertex);
		if (c.z <= 0f) {
			return null;
		}
		float f = buffer.getWidth() / camera.fov / c.z;
		if (toFill == null) {
			toFill = new SimpleVector();
		}
		toFill.set(buffer.getCenterX() + c.x * f, buffer.getCenterY() + c.y * f, c.z);
		return toFill;
	}
}
