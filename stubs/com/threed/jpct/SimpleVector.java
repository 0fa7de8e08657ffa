/*
 * Stand-in for jPCT-AE's SimpleVector, written from its callers and the public docs.
 * Rotations are right-handed in jPCT's axes (x right, y down, z into the screen).
 */
package com.threed.jpct;

public class SimpleVector {

	public float x, y, z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		set(x, y, z);
	}

	public SimpleVector(SimpleVector v) {
		set(v);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		set(v.x, v.y, v.z);
	}

	public void add(SimpleVector v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public SimpleVector calcAdd(SimpleVector v) {
		return new SimpleVector(x + v.x, y + v.y, z + v.z);
	}

	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}

	public void scalarMul(float f) {
		set(x * f, y * f, z * f);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	// Like jPCT, normalize() leaves this vector as it is and returns a normalized copy.
	public SimpleVector normalize() {
		return normalize(new SimpleVector());
	}

	public SimpleVector normalize(SimpleVector toFill) {
		float l = length();
		if (l == 0f) {
			toFill.set(x, y, z);
		} else {
			toFill.set(x / l, y / l, z / l);
		}
		return toFill;
	}

	public void rotateZ(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		set(c * x - s * y, s * x + c * y, z);
	}
}
