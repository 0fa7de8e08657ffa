/*
 * Turns pinch gestures into a zoom scale, plus the cloud transparency and atmosphere scaling that
 * follow from it, and turns one-finger drags into camera rotation offsets. update() passes each
 * MotionEvent first to a ScaleGestureDetector, whose listener changes scale, and then measures
 * drags against the last recorded point. The Settings given decide which gestures count and how
 * strongly.
 */
package com.fenvatix.earthify3d.utils;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TouchMotionDetector {

	public static final String SHADER_CLOUDS_TRANSPARENCY_SCALAR = "transparency";

	private float firstX, firstY;
	public float cameraTouchRotatorX, cameraTouchRotatorY;
	public float atmosphereScaling, scale;
	public float cloudsTransparency;
	private final ScaleGestureDetector scaleDetector;
	private final Settings settings;

	public TouchMotionDetector(final Context ct, final Settings settings, final boolean supportsGl2) {
		super();
		firstX = 0;
		firstY = 0;
		cameraTouchRotatorX = 0;
		cameraTouchRotatorY = 0;

		this.settings = settings;

		scale = 1f;
		// Transparency rises linearly from 0 at scale 1/3 to 2.4 at scale 1 and stays at 2.4 above
		// that, so it starts at 2.4.
		cloudsTransparency = scale < 1 ? 2.4f * (scale - 1 / 3f) / (2 / 3f) : 2.4f;
		atmosphereScaling = 40 / 3f;

		// ScaleGestureDetector exists only above ECLAIR_MR1; on older devices the detector is null
		// and update() skips pinch zoom by the same check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			scaleDetector = new ScaleGestureDetector(ct, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					final float newScale;
					switch (settings.zoom_sensitivity) {
						case 0:
							// For a spread factor of 1.25, 1/1.25 - 1 = -0.2, so spreading lowers
							// scale and pinching raises it; level 0 makes that step -0.00666,
							// level 2 keeps it whole, and other levels give -0.0666.
							newScale = scale + (1 / detector.getScaleFactor() - 1) * 0.0333f;
							break;
						case 2:
							newScale = scale + (1 / detector.getScaleFactor() - 1);
							break;
							
						default:
							newScale = scale + (1 / detector.getScaleFactor() - 1) * 0.333f;
							break;
					}
					// At the lower bound of 0.3579, cloudsTransparency is 2.4 * 0.0246 / 0.667,
					// about 0.088, so the clouds never fade out entirely.
					if (newScale < 0.3579f) {
						scale = 0.3579f;
					} else if (newScale > 21) {
						scale = 21f;
					} else {
						scale = newScale;
					}
					cloudsTransparency = scale < 1 ? 2.4f * (scale - 1 / 3f) / (2 / 3f) : 2.4f;
					if (scale < 1) {
						// At scale 0.5 this adds 0.3333 * 0.0625, about 0.021, to the base of
						// 13.333.
						atmosphereScaling = 40 / 3f + 0.333333f * (float) Math.pow(1 - scale, 4);
					} else if (scale > 9.9f) {
						// Far out the atmosphere scaling is left unchanged.
					} else {
						atmosphereScaling = 40 / 3f - 0.0069f * scale;
					}
					// Returning true makes each getScaleFactor measured from the previous event,
					// so the steps added to scale add up to the whole gesture once.
					return true;
				}
			});
		} else {
			scaleDetector = null;
		}
	}

	public void update(final MotionEvent event) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			if (settings.pinch_to_zoom_enabled) {
				scaleDetector.onTouchEvent(event);
			}
		}
		if (settings.touch_rotation_enabled) {
			// Before FROYO getActionMasked is unavailable, so the raw action is used instead; DOWN
			// and MOVE carry no pointer index bits, so they still match.
			switch (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? event.getAction() : event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					try {
						firstX = event.getX();
						firstY = event.getY();
					} catch (IllegalArgumentException e) {
						// Ignore events without a usable pointer.
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					final float oldX = firstX, oldY = firstY;
					final float newX, newY;
					try {
						newX = event.getX(0);
						newY = event.getY(0);
					} catch (IllegalArgumentException e) {
						break;
					}
					final float sensitivity;
					switch (settings.touch_sensitivity) {
						case 0:
							sensitivity = 0.000333f;
							break;
						case 2:
							sensitivity = 0.00333f;
							break;
						default:
							sensitivity = 0.000999f;
							break;
					}
					if (settings.free_horizontal_rotation && firstX != newX) {
						final float dif = newX - firstX;
						// Drags turn the camera less when zoomed in: the factor is about 0.52 at
						// scale 0.5, 1 at scale 1 and about 2.3 at scale 21.
						final float speed = scale < 1 ? (float) Math.pow(scale, 0.933) : (float) Math.pow(scale, 0.27333);
						cameraTouchRotatorX += -dif * sensitivity * speed * 0.333f;
						// The anchor moves only while this axis is enabled, so each move adds just
						// the distance travelled since the previous one.
						firstX = newX;
					}
					if (settings.free_vertical_rotation && firstY != newY) {
						final float dif = newY - firstY;
						final float speed = scale < 1 ? (float) Math.pow(scale, 0.933) : (float) Math.pow(scale, 0.27333);
						cameraTouchRotatorY += -dif * sensitivity * speed * 0.333f;
						firstY = newY;
					}
				}

				break;
			}
		}
	}
}
