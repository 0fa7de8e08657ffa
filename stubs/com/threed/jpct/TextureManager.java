/*
 * Stand-in for jPCT-AE's TextureManager, written from its callers and the public docs: the process-wide
 * registry of named textures. Ids are handed out in the order textures are added.
 */
package com.threed.jpct;

import java.util.HashMap;
import java.util.HashSet;

public class TextureManager {

	private static TextureManager instance;

	private final HashMap<String, Integer> ids = new HashMap<String, Integer>();
	private final HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();
	private int nextID;
	private volatile Virtualizer virtualizer;

	private TextureManager() {
	}

	public static synchronized TextureManager getInstance() {
		if (instance == null) {
			instance = new TextureManager();
		}
		return instance;
	}

	public synchronized void addTexture(String name, Texture texture) {
		if (ids.containsKey(name)) {
			throw new RuntimeException("A texture with the name '" + name + "' has already been added");
		}
		ids.put(name, nextID);
		textures.put(nextID++, texture);
	}

	public synchronized Texture getTexture(String name) {
		Integer id = ids.get(name);
		return id == null ? null : textures.get(id);
	}

	public synchronized int getTextureID(String name) {
		Integer id = ids.get(name);
		return id == null ? -1 : id;
	}

	public synchronized boolean containsTexture(String name) {
		return ids.containsKey(name);
	}

	public synchronized HashSet<String> getNames() {
		return new HashSet<String>(ids.keySet());
	}

	public synchronized int getTextureCount() {
		return textures.size();
	}

	public synchronized long getMemoryUsage() {
		long sum = 0;
		for (Texture t : textures.values()) {
			sum += 4L * t.getWidth() * t.getHeight();
		}
		return sum;
	}

	/**
	 * The buffer is ignored and only the name and its texture are dropped from the maps. jPCT also
	 * unloads the texture from that buffer's GPU memory.
	 */
	public synchronized void removeAndUnload(String name, FrameBuffer buffer) {
		Integer id = ids.remove(name);
		if (id != null) {
			textures.remove(id);
		}
	}

	public synchronized void flush() {
		ids.clear();
		textures.clear();
	}

	public void virtualize(Texture texture) {
		Virtualizer v = virtualizer;
		if (v != null) {
			v.store(texture);
		}
	}

	public Virtualizer getVirtualizer() {
		return virtualizer;
	}

	public void setVirtualizer(Virtualizer virtualizer) {
		this.virtualizer = virtualizer;
	}
}
