/*
 * Stand-in for jPCT-AE's FrameBuffer, written from its callers and the public docs. It keeps the
 * screen as ARGB pixels; clear() and blit() write them, 3D drawing is not rebuilt and display() does nothing.
 */
package com.threed.jpct;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {

	private int width, height;
	private int[] pixels;

	public FrameBuffer(int width, int height) {
		resize(width, height);
	}

	public FrameBuffer(GL10 gl, int width, int height) {
		this(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return width / 2f;
	}

	public float getCenterY() {
		return height / 2f;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		clear();
	}

	public void clear() {
		Arrays.fill(pixels, 0xFF000000);
	}

	public void clear(RGBColor col) {
		Arrays.fill(pixels, col.getARGB());
	}

	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight,
			int destWidth, int destHeight, int transValue, boolean additive) {
		blit(src, srcX, srcY, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, transValue, additive, null);
	}

	// Nearest-neighbour scaling; a negative destination size mirrors, source coordinates wrap around
	// the texture. transValue -1 copies; otherwise the texel is weighted by 0.1 + 0.06 * transValue
	// and either added (additive) or mixed in. addColor tints the texel.
	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight,
			int destWidth, int destHeight, int transValue, boolean additive, RGBColor addColor) {
		int tw = src.getWidth(), th = src.getHeight();
		int[] tex = src.pixels;
		if (destWidth == 0 || destHeight == 0 || tw <= 0 || th <= 0 || tex == null || tex.length < tw * th) {
			return;
		}
		int aw = Math.abs(destWidth), ah = Math.abs(destHeight);
		int x0 = Math.min(destX, destX + destWidth), y0 = Math.min(destY, destY + destHeight);
		boolean copy = transValue < 0 && !additive;
		float weight = transValue < 0 ? 1f : Math.min(1f, 0.1f + 0.06f * transValue);
		int tint = addColor == null ? 0xFFFFFFFF : addColor.getARGB();
		for (int dy = Math.max(0, -y0); dy < ah && y0 + dy < height; dy++) {
			int v = destHeight < 0 ? ah - 1 - dy : dy;
			int sy = Math.floorMod(srcY + (int) ((long) v * sourceHeight / ah), th);
			for (int dx = Math.max(0, -x0); dx < aw && x0 + dx < width; dx++) {
				int u = destWidth < 0 ? aw - 1 - dx : dx;
				int sx = Math.floorMod(srcX + (int) ((long) u * sourceWidth / aw), tw);
				int s = tex[sy * tw + sx];
				int p = (y0 + dy) * width + x0 + dx;
				int d = copy ? 0 : pixels[p];
				float f = copy ? 1f : weight * (s >>> 24) / 255f;
				int out = 0xFF000000;
				for (int shift = 0; shift <= 16; shift += 8) {
					float sc = ((s >> shift) & 0xFF) * ((tint >> shift) & 0xFF) / 255f;
					float dc = (d >> shift) & 0xFF;
					float c = additive ? dc + sc * f : dc * (1f - f) + sc * f;
					out |= Math.min(255, Math.round(c)) << shift;
				}
				pixels[p] = out;
			}
		}
	}

	public void display() {
	}

	public void dispose() {
		pixels = null;
	}

	public int[] getPixels() {
		return pixels.clone();
	}
}
