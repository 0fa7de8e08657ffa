/*
 * Shows the live wallpaper renderer full screen inside an ordinary activity, in a
 * CustomGLSurfaceView with an OpenGL ES 2 context. The view is paused and resumed with the
 * activity. Touches reach the renderer only while the view's isPaused flag is clear, so that flag
 * is set before the view is paused.
 */
package com.fenvatix.earthify3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvatix.earthify3d.lw.LiveWallpaperRenderer;
import com.fenvatix.earthify3d.utils.CustomGLSurfaceView;

public class TestActivity extends Activity {

	private LiveWallpaperRenderer renderer;
	private CustomGLSurfaceView viewer;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first. The system UI flags below hide the status and navigation bars according to API
		// level, and only KitKat and later get sticky immersive mode.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	 	
		viewer = new CustomGLSurfaceView(this);
		// The client version has to be set before setRenderer, because setRenderer starts the GL
		// thread.
		viewer.setEGLContextClientVersion(2);
		setContentView(viewer);
 		// The true flag is the one the wallpaper service gets from supportsGLES2; here it is
 		// passed without checking the device.
 		this.renderer = new LiveWallpaperRenderer(getApplicationContext(), true);
 		viewer.setRenderer(renderer);
	}
	
	/**
	 * Pause rendering while the activity is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (renderer != null && viewer != null) {
			// Mark the view as paused
			viewer.isPaused = true;
			// Stop and don't render anymore
			viewer.onPause();
		}
	}

	/**
	 * Continue where the application was paused!
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (renderer != null && viewer != null) { 
			// The renderer object has already been created
			viewer.isPaused = false;
			viewer.onResume();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Events are dropped while paused. Each forwarded event then holds the UI thread for 15
		// ms, which spaces out how often the renderer receives moves. True is returned so the
		// activity keeps receiving the rest of the gesture.
		if (renderer != null && viewer != null && this.viewer.isPaused == false){
			renderer.onTouchEvent(event);
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
