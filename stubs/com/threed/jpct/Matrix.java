/*
 * Stand-in for jPCT-AE's Matrix, written from its callers and the public docs: a 4x4 matrix.
 * The 3x3 part maps column vectors (v' = M v); a translation sits in the last row, as in jPCT.
 */
package com.threed.jpct;

public class Matrix {

	final double[] m = new double[16];

	Matrix() {
		m[0] = m[5] = m[10] = m[15] = 1;
	}

	Matrix copy() {
		Matrix c = new Matrix();
		System.arraycopy(m, 0, c.m, 0, 16);
		return c;
	}

	// Turns the 3x3 part by angle around the unit axis (x, y, z): M = R M.
	void rotate(double x, double y, double z, double angle) {
		double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		double[] r = {t * x * x + c, t * x * y - s * z, t * x * z + s * y,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c};
		double[] o = new double[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				o[i * 3 + j] = r[i * 3] * m[j] + r[i * 3 + 1] * m[4 + j] + r[i * 3 + 2] * m[8 + j];
			}
		}
		for (int i = 0; i < 9; i++) {
			m[i / 3 * 4 + i % 3] = o[i];
		}
	}

	SimpleVector transform(double x, double y, double z) {
		return new SimpleVector((float) (m[0] * x + m[1] * y + m[2] * z), (float) (m[4] * x + m[5] * y + m[6] * z),
				(float) (m[8] * x + m[9] * y + m[10] * z));
	}

	void setRow(int row, SimpleVector v) {
		m[row * 4] = v.x;
		m[row * 4 + 1] = v.y;
		m[row * 4 + 2] = v.z;
	}
}
