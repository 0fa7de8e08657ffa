package com.fenvatix.earthify3d;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper manager with no live wallpaper running. It stands in for Robolectric's
 * own shadow, which can't load on SDK 35 (it names android.app.wallpaper.WallpaperDescription, an
 * SDK 36 class).
 */
@Implements(WallpaperManager.class)
public class HostWallpaperShadow {

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return null;
	}
}
