/*
 * Stand-in for jPCT-AE's util.MemoryHelper, written from its callers and the public docs.
 */
package com.threed.jpct.util;

public class MemoryHelper {

	public static void compact() {
		System.gc();
	}
}
