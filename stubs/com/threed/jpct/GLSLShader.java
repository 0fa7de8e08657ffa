/*
 * Stand-in for jPCT-AE's GLSLShader, written from its callers and the public docs. It keeps the
 * sources and the float uniforms; nothing is compiled.
 */
package com.threed.jpct;

import java.util.HashMap;

public class GLSLShader {

	private final String vertexSource, fragmentSource;
	private final HashMap<String, Float> uniforms = new HashMap<String, Float>();

	public GLSLShader(String vertexShaderSource, String fragmentShaderSource) {
		vertexSource = vertexShaderSource;
		fragmentSource = fragmentShaderSource;
	}

	public void setUniform(String name, float value) {
		uniforms.put(name, value);
	}

	public String getVertexSource() {
		return vertexSource;
	}

	public String getFragmentSource() {
		return fragmentSource;
	}

	// NaN when the uniform was never set.
	public float getUniform(String name) {
		Float v = uniforms.get(name);
		return v == null ? Float.NaN : v;
	}
}
