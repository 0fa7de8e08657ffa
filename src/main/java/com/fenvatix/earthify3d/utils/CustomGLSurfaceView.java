/*
 * GLSurfaceView with a public isPaused flag, starting false, that owners set when pausing and
 * check before passing touches on.
 */
package com.fenvatix.earthify3d.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class CustomGLSurfaceView extends GLSurfaceView {

	public boolean isPaused;
	
	public CustomGLSurfaceView(Context context) {
		super(context);
		this.isPaused = false;
	}
}
