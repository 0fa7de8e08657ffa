/*
 * Static helpers for loading resources. They read raw text resources into a string, drain a stream
 * into a byte array, apply Settings flags to a jPCT texture before registering it, and decode a
 * bitmap resource downscaled to a power-of-two width, retrying smaller sizes on OutOfMemoryError.
 */
package com.fenvatix.earthify3d.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.threed.jpct.Loader;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EarthifyLoader {
	/**
	 * Each line gets "\n" appended, including the last, so line endings are normalised. On an
	 * IOException the resource is reopened and read through jPCT's Loader instead. A null or empty
	 * fallback result raises a RuntimeException. The finally block closes the first reader on
	 * every path.
	 */
	public static final String getStringFromFile(final Context context, final int resourceId) {
		final InputStream ios = context.getResources().openRawResource(resourceId);
		final BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(ios));
		try {
			String returnString = "";
			while (true) {
				final String line = bufferedReader.readLine();
				if (line == null)
					return returnString;
				returnString += line + "\n";
			}
		} catch (final IOException e) {
			final InputStream ios2 = context.getResources().openRawResource(
					resourceId);
			final String returnString = Loader.loadTextFile(ios2);
			try {
				ios2.close();
			} catch (final IOException e2) {
				e2.printStackTrace();
			}
			if (returnString == null || returnString.isEmpty())
				throw new RuntimeException(
						"Could not get the String from the Resources", e);
			return returnString;
		}
		finally {
			try {
				ios.close();
				bufferedReader.close();
			} catch (final IOException e2) {
				e2.printStackTrace();
			}
		}
	}
	/**
	 * Copies the stream in 4096-byte chunks. A read error is printed, and the bytes read so far
	 * are still returned. The method closes the given stream, so the caller must not reuse it.
	 */
	public static final byte[] readBytesFromInputStream(final InputStream ios) {
		ByteArrayOutputStream ous = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();

			int read = 0;
			// Read bytes from InputStream, and write them to
			// ByteArrayOutputStream
			try {
				while ((read = ios.read(buffer)) != -1)
					ous.write(buffer, 0, read);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			try {
				if (ios != null)
					ios.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so its contents are still available here.
		return ous.toByteArray();
	}
	/**
	 * Mutates the texture from the Settings flags and then registers it under the given name.
	 * Compression and virtualisation only happen when their flags are set. The other options are
	 * switched on or off explicitly.
	 */
	public static void addTexture(final TextureManager textureManager, final String name, final Texture texture, Settings settings, boolean special) {
		// Apply the texture settings
        texture.setClamping(true);

        if (settings.texture_filtering_enabled)
            texture.setFiltering(true);
        else
            texture.setFiltering(false);

        if (settings.texture_compressing_enabled)
            texture.compress();

        if (settings.texture_compressing_ETC1_enabled)
            texture.setTextureCompression(true);
        else
            texture.setTextureCompression(false);

        if (settings.swap_enabled)
            textureManager.virtualize(texture);

        if (settings.mipmapping_enabled)
            texture.setMipmap(true);
        else
		    texture.setMipmap(false);

        // Turning 32-bit colour off turns enable4bpp on.
        if (settings.color_32bit_enabled)
            texture.enable4bpp(false);
        else
            texture.enable4bpp(true);

        // Add texture to the texture manager
		textureManager.addTexture(name, texture);
        EarthifyLogger.info("Loaded textures: " + textureManager.getTextureCount());
	}
	/**
	 * A first decode reads only the bounds. The target width is 2^(useMultiple+7). For example,
	 * useMultiple 3 gives 1024, and a 4096-wide image gets inSampleSize 4. After an
	 * OutOfMemoryError, useMultiple drops by one, giving 512 and inSampleSize 8. Below zero the
	 * method gives up and returns null. BitmapFactory treats sample sizes below 1 as 1.
	 */
	public static Bitmap decodeBitmapSize(boolean in_square, final Resources res, final int resourceId, int useMultiple) {
		boolean loaded = false;
		Bitmap bitmap = null;
		BitmapFactory.Options opts;
		int inSampleSize;
		int size;
		while (!loaded) {
			try {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(res, resourceId, opts);
				size = (int) Math.pow(2, (useMultiple + 7));
				inSampleSize = (int) Math.floor(opts.outWidth / size);
				opts = new BitmapFactory.Options();
				opts.inSampleSize = inSampleSize;

				// Square mode stretches the decoded image to size × size, whatever its aspect
				// ratio.
				if (in_square) {
					bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resourceId, opts), size, size, false);
				} else {
					bitmap = BitmapFactory.decodeResource(res, resourceId, opts);
				}
				loaded = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Retry with half the size until the exponent runs out
				if (--useMultiple < 0) {
					bitmap = null;
					loaded = true;
				}
			}
		}
		return bitmap;
	}
}
