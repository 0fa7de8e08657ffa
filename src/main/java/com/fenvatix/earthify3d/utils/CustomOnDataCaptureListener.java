/*
 * Turns FFT captures from an Android Visualizer into one value, lastScalar, that rises with the
 * energy in the first nine FFT bytes and decays back to a floor of LENS_FLARE_DEFAULT_SIZE.
 * Waveform captures are ignored. While the value sits at its floor, a mode flag limits processing
 * to every tenth callback. Once the value rises, the flag switches so that every callback is
 * processed.
 */
package com.fenvatix.earthify3d.utils;

import android.media.audiofx.Visualizer;

public class CustomOnDataCaptureListener implements Visualizer.OnDataCaptureListener {
    public static final String SHADER_VISUALIZER_SCALAR = "visualizer";
    public final float LENS_FLARE_DEFAULT_SIZE;
    public float lastScalar;
    private boolean noAudioMode;
    private byte noAudioSkipper;

    public CustomOnDataCaptureListener(final float defaultLensFlareSize) {
        LENS_FLARE_DEFAULT_SIZE = defaultLensFlareSize;
        lastScalar = LENS_FLARE_DEFAULT_SIZE;
        noAudioMode = true;
        noAudioSkipper = 0;
    }

    @Override
    public void onWaveFormDataCapture(final Visualizer visualizer, final byte[] waveform, final int samplingRate) {
    }

    @Override
    public void onFftDataCapture(final Visualizer vis, final byte[] fft, final int samplingRate) {
        // The byte counter cycles 1..9, 0 and never overflows, so in no-audio mode only every
        // tenth callback gets past the check below.
        ++noAudioSkipper;
        noAudioSkipper %= 10;
        if (!noAudioMode || noAudioSkipper % 10 == 0) {
            // The weights 1,2,3,6,9,6,3,2,1 sum to 33, and each magnitude is at most 128, so the
            // result lies between the default and twice the default. For example, all nine bytes
            // at 64 give 1.5 × default. The FFT array needs at least nine entries.
            final float newScalar = ((Math.abs(fft[0]) * 1
                    + Math.abs(fft[1]) * 2
                    + Math.abs(fft[2]) * 3
                    + Math.abs(fft[3]) * 6
                    + Math.abs(fft[4]) * 9
                    + Math.abs(fft[5]) * 6
                    + Math.abs(fft[6]) * 3
                    + Math.abs(fft[7]) * 2
                    + Math.abs(fft[8]) * 1) / (3 * 11f) / 128) * LENS_FLARE_DEFAULT_SIZE + LENS_FLARE_DEFAULT_SIZE;
            // A rise of 2% or less counts as quiet. The value then decays by about 0.11% per
            // processed callback and is clamped at the floor. Louder input replaces it at once.
            if (newScalar <= 1.02f * LENS_FLARE_DEFAULT_SIZE) {
                lastScalar *= 0.9988776655443322;
                if (lastScalar < LENS_FLARE_DEFAULT_SIZE)
                    lastScalar = LENS_FLARE_DEFAULT_SIZE;
            } else {
                lastScalar = newScalar;
            }

            if (!noAudioMode) {
                // Exact equality works because the clamp assigns the floor value itself.
                if (lastScalar == LENS_FLARE_DEFAULT_SIZE) {
                    System.out.println("Slow Visualizer!");
                    noAudioMode = true;
                }
            } else {
                if (lastScalar != LENS_FLARE_DEFAULT_SIZE) {
                    System.out.println("Fast Visualizer!");
                    noAudioMode = false;
                }
            }
        }
    }
}
