/*
 * Stand-in for jPCT-AE's Texture, written from its callers and the public docs. It keeps the size and
 * the ARGB pixels (for FrameBuffer.blit) and stores the settings; nothing is uploaded.
 */
package com.threed.jpct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Arrays;

public class Texture {

	private static boolean keepPixels = true;

	private final int width, height;
	final int[] pixels;
	Virtualizer virtualizer;
	private boolean clamping, filtering = true, compressed, textureCompression, mipmap = true, fourBpp;

	public Texture(int width, int height, RGBColor col) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		Arrays.fill(pixels, col == null ? 0xFF000000 : col.getARGB());
	}

	public Texture(Bitmap image, boolean useAlpha) {
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		if (!useAlpha) {
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] |= 0xFF000000;
			}
		}
	}

	public Texture(InputStream is) {
		this(decode(is), false);
	}

	private static Bitmap decode(InputStream is) {
		Bitmap bmp = BitmapFactory.decodeStream(is);
		if (bmp == null) {
			throw new RuntimeException("Could not decode the texture");
		}
		return bmp;
	}

	/**
	 * The flag is stored but never read: this stub always keeps the pixel array. In jPCT the
	 * setting decides whether pixel data stays in memory after upload.
	 */
	public static void defaultToKeepPixels(boolean keep) {
		keepPixels = keep;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setClamping(boolean clamping) {
		this.clamping = clamping;
	}

	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
	}

	/**
	 * Only a flag is set; the pixel data is not compressed, unlike jPCT.
	 */
	public void compress() {
		compressed = true;
	}

	public void setTextureCompression(boolean enabled) {
		textureCompression = enabled;
	}

	public void setMipmap(boolean mipmap) {
		this.mipmap = mipmap;
	}

	public void enable4bpp(boolean doit) {
		fourBpp = doit;
	}
}
