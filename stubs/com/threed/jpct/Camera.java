/*
 * Stand-in for jPCT-AE's Camera, written from its callers and the public docs. The back matrix maps
 * world into camera space (rows: right, down, view direction); rotate?() turn it about the camera's
 * own axes, so the world turns by the angle around the camera. Default: at the origin, looking along +z.
 */
package com.threed.jpct;

public class Camera {

	private final Matrix back = new Matrix();
	private final SimpleVector position = new SimpleVector();
	final float fov = Config.defaultCameraFOV;

	Camera() {
	}

	public void rotateX(float angle) {
		back.rotate(1, 0, 0, angle);
	}

	public void rotateY(float angle) {
		back.rotate(0, 1, 0, angle);
	}

	public void rotateZ(float angle) {
		back.rotate(0, 0, 1, angle);
	}

	public void lookAt(SimpleVector target) {
		SimpleVector dir = target.calcSub(position).normalize();
		if (dir.length() == 0f) {
			return;
		}
		// The right axis is down x dir; looking straight up or down keeps +x as right.
		SimpleVector right = new SimpleVector(dir.z, 0f, -dir.x).normalize();
		if (right.length() == 0f) {
			right.set(1f, 0f, 0f);
		}
		SimpleVector down = new SimpleVector(dir.y * right.z - dir.z * right.y, dir.z * right.x - dir.x * right.z,
				dir.x * right.y - dir.y * right.x);
		back.setRow(0, right);
		back.setRow(1, down);
		back.setRow(2, dir);
	}

	public void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	public SimpleVector getPosition(SimpleVector toFill) {
		toFill.set(position);
		return toFill;
	}

	// Mode 1 moves forward along the view direction, mode 2 (MOVEOUT) backwards.
	public void moveCamera(int mode, float speed) {
		SimpleVector dir = new SimpleVector((float) back.m[8], (float) back.m[9], (float) back.m[10]);
		if (mode == 1 || mode == 2) {
			dir.scalarMul(mode == 1 ? speed : -speed);
			position.add(dir);
		}
	}

	SimpleVector toCameraSpace(SimpleVector p) {
		return back.transform(p.x - position.x, p.y - position.y, p.z - position.z);
	}
}
