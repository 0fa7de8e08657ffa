/*
 * Drives CustomEGLConfig.chooseConfig against a scripted EGL10 that records every spec it is given
 * and answers from a table of fake configs. Each fake config holds six attribute sizes. The tests
 * check three things: which row wins for a given depth, stencil and flag, what the flag puts at
 * index 1 of the first spec, and the failure message naming the number of configs. A fourth check
 * covers the second, depth-16 spec used when the table is empty.
 */
package com.fenvatix.earthify3d.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEGLConfigTest {

	/**
	 * The order of Fake's sizes: red, green, blue, alpha, depth, stencil.
	 */
	private static final int[] ATTRS = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};

	/**
	 * A config whose attribute answers are the sizes given, in ATTRS order; null sizes make every
	 * query about it fail.
	 */
	static final class Fake extends EGLConfig {
		final int[] sizes;

		Fake(final int... sizes) {
			this.sizes = sizes;
		}
	}

	// Answers every spec with the table, the depth-16 spec with the fallback; a null row fails its queries.
	static class Egl implements EGL10 {
		Fake[] table;
		/**
		 * Every spec passed to eglChooseConfig, in call order, so tests can inspect what the
		 * chooser asked for.
		 */
		final List<int[]> specs = new ArrayList<int[]>();
		final Fake fallback = new Fake((int[]) null);

		public boolean eglChooseConfig(final EGLDisplay d, final int[] spec, final EGLConfig[] out, final int size, final int[] num) {
			specs.add(spec);
			final EGLConfig[] found = spec[0] == EGL10.EGL_DEPTH_SIZE ? new EGLConfig[] {fallback} : table;
			// num[0] always gets the full count, even when out is null (a count-only query) or
			// shorter than the table; at most size entries are copied.
			num[0] = found.length;
			if (out != null) {
				System.arraycopy(found, 0, out, 0, Math.min(found.length, size));
			}
			return true;
		}

		public boolean eglGetConfigAttrib(final EGLDisplay d, final EGLConfig c, final int attribute, final int[] value) {
			int i = 0;
			// Linear search of ATTRS; i ends at 6 for any attribute not listed, and that query
			// fails the same way a null row does.
			while (i < 6 && ATTRS[i] != attribute) {
				i++;
			}
			final int[] sizes = ((Fake) c).sizes;
			if (sizes == null || i == 6) {
				return false;
			}
			value[0] = sizes[i];
			return true;
		}

		// The rest of EGL10 is not used by the chooser.
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object n) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object t) { return false; }
	}

	/**
	 * A fresh recorder per case, so specs.get(0) is always the first query of that case.
	 */
	private static Egl egl(final Fake... table) {
		final Egl egl = new Egl();
		egl.table = table;
		return egl;
	}

	@Test
	public void smallestConfigMeetingRgba8888AndDepthWins() {
		final Fake small = new Fake(8, 8, 8, 8, 16, 0);
		Egl egl = egl(new Fake(8, 8, 8, 8, 24, 8), new Fake(5, 6, 5, 0, 16, 0), new Fake(8, 8, 8, 0, 16, 0), small, new Fake(8, 8, 8, 8, 8, 0));
		// The first row exceeds depth 16 and stencil 0, the 5-6-5 row and the 8-8-8-0 row lack
		// alpha, and the last row has depth 8; small matches exactly and wins, even though the
		// first row also meets the minimum.
		assertSame(small, new CustomEGLConfig(16, 0, true, null).chooseConfig(egl, null));
		assertEquals(4, egl.specs.get(0)[1]);
		egl = egl(small);
		assertSame(small, new CustomEGLConfig(16, 0, false, null).chooseConfig(egl, null));
		assertEquals(1, egl.specs.get(0)[1]);
	}

	@Test
	public void noConfigMeetingTheMinimumThrows() {
		try {
			// Depth 24 and stencil 8 are asked for: the first row has depth 16 and the second
			// fails every query, so neither qualifies, and the message counts both.
			new CustomEGLConfig(24, 8, true, null).chooseConfig(egl(new Fake(8, 8, 8, 8, 16, 8), new Fake((int[]) null)), null);
		} catch (final RuntimeException e) {
			assertEquals("Could not find a matching configuration out of 2 available.", e.getMessage());
			return;
		}
		// Reached only if chooseConfig returned instead of throwing.
		throw new AssertionError("no exception");
	}

	@Test
	public void zeroConfigsFallBackToDepth16() {
		final Egl egl = egl();
		// The empty table makes the first query find nothing, so a second spec asking for depth 16
		// is issued and its single answer is returned.
		assertSame(egl.fallback, new CustomEGLConfig(16, 0, true, null).chooseConfig(egl, null));
		assertArrayEquals(new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE}, egl.specs.get(1));
	}
}
