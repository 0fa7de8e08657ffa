/*
 * Stand-in for jPCT-AE's World, written from its callers and the public docs. It keeps its camera,
 * objects and ambient light; rendering and collision are not rebuilt, so no ray hits anything.
 */
package com.threed.jpct;

import java.util.ArrayList;

public class World {

	private final Camera camera = new Camera();
	private final ArrayList<Object3D> objects = new ArrayList<Object3D>();
	private final int[] ambient = {100, 100, 100};

	public Camera getCamera() {
		return camera;
	}

	public synchronized void addObject(Object3D obj) {
		objects.add(obj);
	}

	public synchronized int getSize() {
		return objects.size();
	}

	public void setAmbientLight(int r, int g, int b) {
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}

	public void buildAllObjects() {
	}

	public void compileAllObjects() {
	}

	// 1E12f: no hit.
	public float calcMinDistance(SimpleVector orig, SimpleVector dir, float ignoreIfLarger) {
		return 1E12f;
	}
}
