/*
 * Stand-in for jPCT-AE's Virtualizer, written from its callers and the public docs. It keeps the
 * Context and marks the textures handed to it; nothing is swapped out.
 */
package com.threed.jpct;

import android.content.Context;

public class Virtualizer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	void store(Texture texture) {
		texture.virtualizer = this;
	}
}
