package com.fenvatix.earthify3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.StandInBillingStore;
import com.fenvatix.earthify3d.lw.LiveWallpaperRenderer;
import com.fenvatix.earthify3d.utils.WorkerThread;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the start and the tests: stored settings, the store on the device, and the
 * GL thread that drives a renderer.
 */
public final class Host {

	/**
	 * Stores a setting under the key named by the string resource, as the settings screen does.
	 */
	public static void put(final int keyId, final Object value) {
		final Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(app.getString(keyId), (Boolean) value);
		} else {
			editor.putInt(app.getString(keyId), (Integer) value);
		}
		editor.commit();
	}

	public static SharedPreferences prefs() {
		final Application app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.earthify_3d_settings), 0);
	}

	/**
	 * Registers an unpaid store for the billing bind intent that MainActivity sends.
	 */
	public static StandInBillingStore registerStore() {
		final Application app = RuntimeEnvironment.getApplication();
		final StandInBillingStore store = new StandInBillingStore(app);
		final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	public static WorkerThread worker(final LiveWallpaperRenderer renderer) {
		return ReflectionHelpers.getField(renderer, "workerThread");
	}

	/**
	 * The GL thread's first calls: the surface is created and sized; loading starts.
	 */
	public static void surface(final LiveWallpaperRenderer renderer, final int width, final int height) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	/**
	 * Draws frames until loading is done (within a minute) and one more; returns the frame count.
	 */
	public static int drawUntilLoaded(final LiveWallpaperRenderer renderer) {
		final WorkerThread worker = worker(renderer);
		final long end = System.currentTimeMillis() + 60000;
		int frames = 0;
		do {
			renderer.onDrawFrame(null);
			frames++;
		} while (worker.workerBlocked && System.currentTimeMillis() < end);
		renderer.onDrawFrame(null);
		return frames;
	}
}
