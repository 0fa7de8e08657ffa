/*
 * Reads the app's saved settings from one private SharedPreferences file into final fields, all
 * filled once in the constructor. Each key name comes from a string resource, so the names live in
 * the app's resources rather than in this class. Whole-number settings are stored as ints and
 * narrowed here to byte or short, while switches are read as booleans. Because every field is
 * final, a changed preference only shows up in a Settings built afterwards.
 */
package com.fenvatix.earthify3d.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fenvatix.earthify3d.R;

public final class Settings {

	/**
	 * Object switches, each true when its key is missing, so on a fresh install all five of these
	 * objects are on.
	 */
	public final boolean citylights_enabled, clouds_enabled, atmosphere_enabled, sun_enabled, moon_enabled;
	public final byte autorotation_speed;
	public final boolean autorotation_direction;
	public final byte physics;
	public final boolean touch_rotation_enabled;
	public final byte touch_sensitivity;
	public final boolean pinch_to_zoom_enabled;
	public final byte zoom_sensitivity;
	public final byte sensor_rotation, sensor_sensitivity;
	public final boolean free_vertical_rotation, free_horizontal_rotation;
	public final byte earth_texture_quality;
	public final boolean visualizer_enabled, bumpmapping_enabled;
	/**
	 * Quality levels default to 3 for Earth, background and model, 2 for clouds, and 0 for sun,
	 * moon and higher resolution textures.
	 */
	public final byte higher_resolution_textures, clouds_texture_quality, background_texture_quality, sun_texture_quality, moon_texture_quality, model_geometry_quality;
	public final boolean squared_textures_enabled;
	public final boolean background_3D_enabled, lighting_enabled, lens_flare_enabled;
	public final boolean shader_enabled;
	/**
	 * Colour channels are kept as short so values up to 255 stay positive, where a byte cast would
	 * turn anything above 127 negative; the defaults are 93, 90 and 189.
	 */
	public final short shader_color_R, shader_color_G, shader_color_B;
	public final boolean swap_enabled, mipmapping_enabled, color_32bit_enabled, texture_filtering_enabled, texture_compressing_enabled, texture_compressing_ETC1_enabled;
	public final byte lens_flare_size, moon_size, sun_size, battery_saver, moon_distance, sun_distance, time_multiplier;
	public final boolean sensor_cumulativity;

	/**
	 * Builds the snapshot; the Context is used only for its resources and preferences, and nothing
	 * is written back.
	 */
	public Settings(final Context ct) {
		// Resources supply both the preferences file name and every key, so renaming one of those
		// strings changes which stored value is read.
		final Resources res = ct.getResources();
		// Any key that is absent reads as the default given in its own call.
		final SharedPreferences prefs = ct.getSharedPreferences(res.getString(R.string.earthify_3d_settings), Context.MODE_PRIVATE);
	
		// If a key holds a value of another type, getBoolean or getInt throws ClassCastException
		// instead of falling back to the default, and the constructor fails.
		citylights_enabled = prefs.getBoolean(res.getString(R.string.earthify_3d_settings_object_citylights), true);
		clouds_enabled = prefs.getBoolean(res.getString(R.string.earthify_3d_settings_object_clouds), true);
		atmosphere_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_object_atmosphere), true);
		sun_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_object_sun), true);
		moon_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_object_moon), true);
		// The (byte) cast keeps only the low 8 bits of the stored int, so 200 becomes -56 and 300
		// becomes 44; only values from -128 to 127 come through unchanged.
		autorotation_speed = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_motion_camera_speed), 1);
		autorotation_direction = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_motion_camera_direcion), true);
		physics = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_motion_physics), 1);
		touch_rotation_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_ui_touch_rotation), true);
		touch_sensitivity = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_ui_touch_sensitivity), 1);
		pinch_to_zoom_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom), true);
		zoom_sensitivity = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom_sensitivity), 1);
		sensor_rotation = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor), 1);
		sensor_sensitivity = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor_sensitivity), 0);
		free_vertical_rotation = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_ui_free_vertical_rotation), true);
		free_horizontal_rotation = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_ui_free_horizontal_rotation), true);
		earth_texture_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_earth), 3);
		visualizer_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_premium_visualizer), false);
		bumpmapping_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_bumpmap), false);
		higher_resolution_textures = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_hi_res_textures), 0);
		clouds_texture_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_clouds), 2);
		background_texture_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_background), 3);
		sun_texture_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_sun), 0);
		moon_texture_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_moon), 0);
		model_geometry_quality = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_graphics_model), 3);
		squared_textures_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_squared_textures), false);
		background_3D_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_3d_background), true);
		lighting_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_lighting), true);
		lens_flare_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_lens_flare), true);
		shader_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_graphics_shader), false);
		// Narrowing to short wraps in the same way as the byte casts, but only outside -32768 to
		// 32767.
		shader_color_R = (short) prefs.getInt(res.getString(R.string.earthify_3d_settings_advanced_shader_r), 93);
		shader_color_G = (short) prefs.getInt(res.getString(R.string.earthify_3d_settings_advanced_shader_g), 90);
		shader_color_B = (short) prefs.getInt(res.getString(R.string.earthify_3d_settings_advanced_shader_b), 189);
		swap_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_swap), false);
		mipmapping_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_mipmap), false);
		color_32bit_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_color_depth), false);
		texture_filtering_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_texture_filtering), false);
		texture_compressing_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_texture_compression), false);
		// Each advanced rendering switch, ETC1 compression included, defaults to false.
		texture_compressing_ETC1_enabled = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_advanced_texture_compression_etc1), false);
		lens_flare_size = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_lens_flare_size), 1);
		moon_size = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_moon_size), 0);
		sun_size = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_sun_size), 0);
		battery_saver = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_battery_saver), 0);
		moon_distance = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_moon_distance), 0);
		sun_distance = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_sun_distance), 1);
		time_multiplier = (byte) prefs.getInt(res.getString(R.string.earthify_3d_settings_premium_time_multiplier), 1);
		// The order of these reads does not matter, since each one uses a separate key.
		sensor_cumulativity = prefs.getBoolean (res.getString(R.string.earthify_3d_settings_premium_sensor_cumulativity), false);
	}
}
