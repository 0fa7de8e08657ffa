/*
 * Starts the app's three entry points headlessly and saves what they show as PNG files under
 * target/. It also prints the latest toast, the checked radio buttons and how many frames loading
 * took. The settings screen is drawn from its decor view. The live wallpaper engine and the
 * preview activity each hand their renderer to play, which acts as the GL thread and saves one
 * frame during loading and one after.
 */
package com.fenvatix.earthify3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.CompoundButton;

import com.fenvatix.earthify3d.lw.LiveWallpaperRenderer;
import com.fenvatix.earthify3d.lw.LiveWallpaperService;
import com.threed.jpct.FrameBuffer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each entry point as Android would and plays only the host's part: the settings screen,
 * the live wallpaper engine and the full-screen preview. Run it with the README's start command;
 * it writes its PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostVisualizerShadow.class)
public class Start {

	@Test
	public void start() throws Exception {
		// A device with a store answers the billing bind; this one owns nothing.
		Host.registerStore();

		// setup lays the window out, so the decor view has a non-zero size; before layout,
		// createBitmap would be asked for a 0 by 0 bitmap and throw.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View window = main.getWindow().getDecorView();
		final Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		save(screen, "start-settings.png");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		final StringBuilder checked = new StringBuilder("Checked:");
		// Scans radioButton1 to radioButton123 by resource name; each of these IDs has to exist,
		// or findViewById returns null and isChecked throws.
		for (int i = 1; i <= 123; i++) {
			final CompoundButton button = main.findViewById(main.getResources().getIdentifier("radioButton" + i, "id", main.getPackageName()));
			if (button.isChecked()) {
				checked.append(" ").append(i).append("=").append(button.getText());
			}
		}
		System.out.println(checked);

		// As the wallpaper host would, the engine is created and made visible before its renderer
		// is read, and destroyed afterwards.
		final LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		final WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		play(ReflectionHelpers.getField(engine, "renderer"), "start-wallpaper");
		engine.onDestroy();

		final TestActivity preview = Robolectric.buildActivity(TestActivity.class).setup().get();
		play(ReflectionHelpers.getField(preview, "renderer"), "start-preview");
	}

	/**
	 * The GL thread's part: surface created and sized, then frames until loading is done.
	 */
	private static void play(final LiveWallpaperRenderer renderer, final String name) throws Exception {
		// Every saved frame is 480 by 800 pixels.
		Host.surface(renderer, 480, 800);
		// One frame is drawn and saved before waiting, so the first image shows the loading
		// screen.
		renderer.onDrawFrame(null);
		save(renderer.frameBuffer, name + "-loading.png");
		final int frames = Host.drawUntilLoaded(renderer);
		save(renderer.frameBuffer, name + "-loaded.png");
		// drawUntilLoaded stops after a minute even if loading is unfinished, so workerBlocked is
		// read again to report which case happened.
		System.out.println(name + ": " + (Host.worker(renderer).workerBlocked ? "still loading" : "loaded") + " after " + frames + " frames");
	}

	private static void save(final FrameBuffer frameBuffer, final String name) throws Exception {
		// getPixels gives ARGB ints row after row, which matches the layout createBitmap expects
		// for the buffer's width.
		save(Bitmap.createBitmap(frameBuffer.getPixels(), frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888), name);
	}

	private static void save(final Bitmap bitmap, final String name) throws Exception {
		// Relative to the working directory; target/ must already exist, or FileOutputStream
		// throws.
		final File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
