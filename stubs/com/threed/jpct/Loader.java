/*
 * Stand-in for jPCT-AE's Loader, written from its callers and the public docs. A serialized object is
 * read but not parsed: the result is an Object3D without geometry.
 */
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Loader {

	// null when the stream cannot be read.
	public static String loadTextFile(InputStream stream) {
		try {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static Object3D loadSerializedObject(InputStream is) {
		try {
			is.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException("Could not read the serialized object", e);
		}
		return new Object3D();
	}
}
