package com.fenvatix.earthify3d;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Gives the host's answers that Robolectric leaves empty: the capture size range and the maximum
 * capture rate (in mHz) of a typical device.
 */
@Implements(Visualizer.class)
public class HostVisualizerShadow extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] {128, 1024};
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
