/*
 * Runs the renderer as a live wallpaper. Each engine builds a GL view that draws into the engine's
 * own surface, and picks an EGL configuration and context version from the device's OpenGL ES 2
 * support and API level. It then installs the renderer in continuous mode. Visibility changes
 * pause or resume that view only once rendererHasBeenSet is true. The view's isPaused flag, kept
 * in step with these calls, decides whether touches reach the renderer.
 */
package com.fenvatix.earthify3d.lw;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.fenvatix.earthify3d.utils.CustomEGLConfig;
import com.fenvatix.earthify3d.utils.CustomGLSurfaceView;

public final class LiveWallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new OpenGLES2Engine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class OpenGLES2Engine extends Engine {

		private WallpaperGLSurfaceView glSurfaceView;
		private boolean rendererHasBeenSet;
		private LiveWallpaperRenderer renderer;

		@SuppressLint("NewApi")
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			// The null check keeps the view and renderer from being built twice for the same
			// engine.
			if (glSurfaceView == null){
				glSurfaceView = new WallpaperGLSurfaceView(LiveWallpaperService.this);

				// Different opengl version
				boolean supportsEs2 = supportsGLES2();
				if (!supportsEs2) {
					// Opengl es 1
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
						// Before Jelly bean mr1
						try {
							// If the view's display is null, the CustomEGLConfig constructor falls
							// back to RGBA_8888. A NoSuchMethodError switches to the default
							// chooser with a depth buffer.
							glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, false, glSurfaceView.getDisplay()));
						} catch(NoSuchMethodError e) {
							e.printStackTrace();
							glSurfaceView.setEGLConfigChooser(true);
						}
					} else {
						// Opengl es 1
						glSurfaceView.setEGLConfigChooser(true);
					}
				} else {
					// Opengl es 2
					try{
						// The window manager's default display supplies the pixel format. On
						// NoSuchMethodError the view's own display is tried, and then the default
						// depth-buffered chooser as a last resort.
						WindowManager wM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
						glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, true, wM.getDefaultDisplay()));
					} catch(NoSuchMethodError e) {
						e.printStackTrace();

						try{
							glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, true, glSurfaceView.getDisplay()));
						} catch(NoSuchMethodError e2) {
							e2.printStackTrace();

							// Opengl es 1
							glSurfaceView.setEGLConfigChooser(true);
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
						glSurfaceView.setEGLContextClientVersion(2);
					}
				}
				if(supportsEs2){
					// Set opengl es 2
					setEGLContextClientVersion(2);
					// Below Honeycomb the helper does nothing, so the false branch has no effect.
					// From Honeycomb on, the ES 2 context is kept across pauses.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						setPreserveEGLContextOnPause(false);
					} else {
						setPreserveEGLContextOnPause(true);
					}
				} else {
					// Opengl es 1
					setPreserveEGLContextOnPause(false);
				}
				// The chooser and context version are both set before setRenderer, which starts
				// the view's GL thread.
				renderer = new LiveWallpaperRenderer(LiveWallpaperService.this, supportsEs2);
				setRenderer(renderer);
				setTouchEventsEnabled(true);
			}
		}

		private boolean supportsGLES2() {
			boolean supported = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				final ActivityManager activityManager = (ActivityManager) LiveWallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);
				final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
				// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES
				// 2.0. For example, 0x30000 (ES 3.0) passes, while devices below ECLAIR_MR1 always
				// get false.
				supported = configurationInfo.reqGlEsVersion >= 0x20000;
			}
			return supported;
		}

		@SuppressLint("NewApi")
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Visibility events that arrive before setRenderer has finished are ignored, since
			// there is no GL thread yet to pause or resume.
			if (rendererHasBeenSet) {
				// The renderer object has already been created
				if (visible) {
					System.out.println("Resume live wallpaper");
					glSurfaceView.isPaused = false;
					glSurfaceView.onResume();
				} else {
					System.out.println("Pause live wallpaper");
					// The flag is raised first so onTouchEvent stops forwarding touches before the
					// view and renderer are paused.
					glSurfaceView.isPaused = true;
					// Pause the view and release the renderer's resources
					glSurfaceView.onPause();
					renderer.pauseRelease();
				}
			}
		}

		// The purpose of this method is to handle if render version is 2
		@SuppressLint("NewApi")
		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			// Support is recomputed here without the ECLAIR_MR1 check, and the same chooser chain
			// as onCreate is applied again. All of this must run before glSurfaceView.setRenderer,
			// because GLSurfaceView rejects chooser changes after that call.
			ActivityManager activityManager = (ActivityManager) LiveWallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

			boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

			// Check if the system supports OpenGL ES 2.0.
			if (!supportsEs2) {
				// Opengl es 1
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
					// Before Jelly bean mr1
					try {
						glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, false, glSurfaceView.getDisplay()));
					} catch(NoSuchMethodError e) {
						e.printStackTrace();
						glSurfaceView.setEGLConfigChooser(true);
					}
				} else {
					// Opengl es 1
					glSurfaceView.setEGLConfigChooser(true);
				}
			} else {
				// Opengl es 2
				try{
					WindowManager wM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
					glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, true, wM.getDefaultDisplay()));
				} catch(NoSuchMethodError e) {
					e.printStackTrace();

					try{
						glSurfaceView.setEGLConfigChooser(new CustomEGLConfig(16, 0, true, glSurfaceView.getDisplay()));
					} catch(NoSuchMethodError e2) {
						e2.printStackTrace();

						// Opengl es 1
						glSurfaceView.setEGLConfigChooser(true);
					}
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					glSurfaceView.setEGLContextClientVersion(2);
				}
			}

			glSurfaceView.setRenderer(renderer);
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

			// Setting this flag last means onVisibilityChanged acts only once the view is fully
			// configured.
			rendererHasBeenSet = true;
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Touches go to the renderer only while the view is unpaused, and each one holds the
			// calling thread for 15 ms.
			if (renderer != null && glSurfaceView != null && glSurfaceView.isPaused == false){
				renderer.onTouchEvent(event);
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		@SuppressLint("NewApi") 
		protected void setPreserveEGLContextOnPause(boolean preserveOnPause) {
			// GLSurfaceView only has this method from Honeycomb on, so older releases skip the
			// call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				glSurfaceView.setPreserveEGLContextOnPause(preserveOnPause);
			}
		}

		@SuppressLint("NewApi") 
		protected void setEGLContextClientVersion(int version) {
			glSurfaceView.setEGLContextClientVersion(version);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			System.out.println("Destroy engine");
			super.onDestroy();
			// destroy the gl context
			glSurfaceView.isPaused = true;
			glSurfaceView.onPause();
			glSurfaceView.onDestroy();
			renderer.destroyRelease();
			renderer = null;
			glSurfaceView = null;
		}

		private class WallpaperGLSurfaceView extends CustomGLSurfaceView {

			public WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			// Draw into the wallpaper engine's surface
			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView draws through getHolder, so returning the engine's holder makes
				// the GL thread render onto the wallpaper surface.
				return getSurfaceHolder();
			}

			public void onDestroy() {
				// This view is not added to any window here, so onDetachedFromWindow is called
				// directly to end its GL thread.
				super.onDetachedFromWindow();
			}
		}
	}
}
