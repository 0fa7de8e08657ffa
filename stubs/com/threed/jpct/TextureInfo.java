/*
 * Stand-in for jPCT-AE's TextureInfo, written from its callers and the public docs: texture ids and
 * their blending modes, one per layer.
 */
package com.threed.jpct;

import java.util.ArrayList;

public class TextureInfo {

	private final ArrayList<int[]> layers = new ArrayList<int[]>();

	public TextureInfo(int texID) {
		layers.add(new int[] {texID, 0});
	}

	public void add(int texID, int mode) {
		layers.add(new int[] {texID, mode});
	}
}
