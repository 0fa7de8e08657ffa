/*
 * Drives MainActivity through Robolectric the way a user and the host would. Each test opens the
 * activity after setUp has registered a billing store for its bind intent, then clicks radio
 * buttons, edits text fields or presses labelled buttons. It then reads the settings back through
 * Host.prefs and checks toasts, dialogs, started intents and purchase requests. Static switches
 * that the activity and libraries flip are put back in setUp or tearDown so they cannot leak
 * between tests. Background billing work is awaited by polling with until, and main-looper work is
 * run with idle.
 */
package com.fenvatix.earthify3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.vending.billing.StandInBillingStore;
import com.fenvatix.earthify3d.lw.LiveWallpaperService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.threed.jpct.Config;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Billing store bound for the current test; tests that need owned items add SKUs to it before
	 * opening the activity.
	 */
	private StandInBillingStore store;

	@Before
	public void setUp() {
		// Reset before each test because opensWithoutAdsWhenNoAdsIsOwned leaves it true, and
		// opensWithStoredSettingsNoteLocationRequestAndAds asserts it stays false.
		StartAppAd.splashDisabled = false;
		// Must come before open, because the activity sends the billing bind intent while it
		// starts.
		store = Host.registerStore();
	}

	@After
	public void tearDown() {
		// DEBUG_MODE, the GL debug level and the permission delegate are static, so the credits
		// and permission tests would otherwise carry their changes into later tests in the same
		// JVM.
		MainActivity.DEBUG_MODE = false;
		Config.glDebugLevel = 0;
		ActivityCompat.setPermissionCompatDelegate(null);
	}

	private static MainActivity open() {
		// setup runs create, start, post-create, resume and visible, so the window is laid out and
		// its views can be found and clicked.
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work the activity posted to the main looper during start-up, so later assertions
		// see its effects.
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks radioButton<n> up by resource name, so n is the number in the layout ID, not a
	 * position; rb(a, 3) finds R.id.radioButton3.
	 */
	private static CompoundButton rb(final Activity a, final int n) {
		return a.findViewById(a.getResources().getIdentifier("radioButton" + n, "id", a.getPackageName()));
	}

	/**
	 * Matches views whose text contains the label, and requires exactly one match. A label shared
	 * by two views therefore fails with the label as the message, rather than clicking the wrong
	 * view.
	 */
	private static void click(final Activity a, final String text) {
		final ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/**
	 * Returns the raw stored object, so its boxed type matters: an int setting equals Integer 2
	 * but not Boolean or String, and a key never written gives null.
	 */
	private static Object stored(final int keyId) {
		return Host.prefs().getAll().get(RuntimeEnvironment.getApplication().getString(keyId));
	}

	// Background work of the app: wait at most 5 s.
	private static boolean until(final BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms for up to 5 s. The check after the loop gives the real outcome, so a
		// condition that turns true right at the deadline still counts.
		final long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		return done.getAsBoolean();
	}

	/**
	 * True once the activity has started an intent sender with this request code; the purchase may
	 * be started after the click returns, so it is polled with until.
	 */
	private static boolean requested(final MainActivity a, final int code) throws InterruptedException {
		final ShadowActivity s = shadowOf(a);
		return until(() -> s.getLastIntentSenderRequest() != null && s.getLastIntentSenderRequest().requestCode == code);
	}

	private static View banner(final Activity a) {
		return a.findViewById(R.id.startAppBanner);
	}

	/**
	 * The three stored values select the buttons checked below. Clouds false checks 3 over 4,
	 * physics 2 checks 18 over 17, and earth graphics 0 checks 39 over 42. Location is the first
	 * permission asked, with request code 6666.
	 */
	@Test
	public void opensWithStoredSettingsNoteLocationRequestAndAds() {
		Host.put(R.string.earthify_3d_settings_object_clouds, false);
		Host.put(R.string.earthify_3d_settings_motion_physics, 2);
		Host.put(R.string.earthify_3d_settings_graphics_earth, 0);
		final MainActivity a = open();
		assertTrue(rb(a, 3).isChecked());
		assertFalse(rb(a, 4).isChecked());
		assertTrue(rb(a, 18).isChecked());
		assertFalse(rb(a, 17).isChecked());
		assertTrue(rb(a, 39).isChecked());
		assertFalse(rb(a, 42).isChecked());
		assertEquals("Note: Only apply the live wallpaper when done testing!", ShadowToast.getTextOfLatestToast());
		final ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, p.requestedPermissions);
		assertEquals(6666, p.requestCode);
		assertTrue(StartAppSDK.returnAds);
		assertEquals(View.VISIBLE, banner(a).getVisibility());
		assertFalse(StartAppAd.splashDisabled);
	}

	@Test
	public void opensWithoutAdsWhenNoAdsIsOwned() {
		// With no_ads owned, the ad flag and the splash are both switched off and the banner is
		// removed from layout (GONE, not INVISIBLE).
		Host.put(R.string.earthify_3d_settings_premium_unlock_no_ads, true);
		final MainActivity a = open();
		assertFalse(StartAppSDK.returnAds);
		assertTrue(StartAppAd.splashDisabled);
		assertEquals(View.GONE, banner(a).getVisibility());
	}

	@Test
	public void freeOptionIsStoredAndScreenRefreshed() {
		final MainActivity a = open();
		// Stored behind the screen: only a refresh shows it.
		Host.put(R.string.earthify_3d_settings_motion_physics, 0);
		// The click stores clouds as false. Button 16 becoming checked shows that the whole screen
		// was reloaded from storage, not only the clicked group.
		rb(a, 3).performClick();
		assertEquals(false, stored(R.string.earthify_3d_settings_object_clouds));
		assertTrue(rb(a, 3).isChecked());
		assertFalse(rb(a, 4).isChecked());
		assertTrue(rb(a, 16).isChecked());
		assertFalse(rb(a, 17).isChecked());
	}

	@Test
	public void shaderColourFieldsStoreAndClamp() {
		final MainActivity a = open();
		final int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3};
		final int[] keys = {R.string.earthify_3d_settings_advanced_shader_r, R.string.earthify_3d_settings_advanced_shader_g, R.string.earthify_3d_settings_advanced_shader_b};
		// Each field stores on every text change. 17 is kept, 256 is clamped to 255, -1 to 0, and
		// non-numeric text becomes 0. The field's text is checked as well as the store because
		// clamping rewrites the field itself.
		for (int i = 0; i < 3; i++) {
			final EditText e = a.findViewById(fields[i]);
			e.setText("17");
			assertEquals(17, stored(keys[i]));
			e.setText("256");
			assertEquals("255", e.getText().toString());
			assertEquals(255, stored(keys[i]));
			e.setText("-1");
			assertEquals("0", e.getText().toString());
			assertEquals(0, stored(keys[i]));
			e.setText("x");
			assertEquals("0", e.getText().toString());
		}
	}

	@Test
	public void premiumOptionBuysWhenLockedAndStoresWhenUnlocked() throws Exception {
		final MainActivity a = open();
		// Option 111 is still locked, so the click starts purchase 1006, stores nothing and leaves
		// 110 checked.
		rb(a, 111).performClick();
		assertTrue(requested(a, 1006));
		assertNull(stored(R.string.earthify_3d_settings_premium_moon_distance));
		assertTrue(rb(a, 110).isChecked());
		// Writing the unlock key is enough for the next click on 112 to be accepted and stored as
		// 2.
		Host.put(R.string.earthify_3d_settings_premium_unlock_moon_distance, true);
		rb(a, 112).performClick();
		assertEquals(2, stored(R.string.earthify_3d_settings_premium_moon_distance));
		assertTrue(rb(a, 112).isChecked());
		assertFalse(rb(a, 110).isChecked());
		// Button 99, the visualizer, is unlocked here through the lens flare size key and acts as
		// a toggle: a second click stores false and unchecks it.
		Host.put(R.string.earthify_3d_settings_premium_unlock_lens_flare_size, true);
		rb(a, 99).performClick();
		assertEquals(true, stored(R.string.earthify_3d_settings_premium_visualizer));
		assertTrue(rb(a, 99).isChecked());
		rb(a, 99).performClick();
		assertEquals(false, stored(R.string.earthify_3d_settings_premium_visualizer));
		assertFalse(rb(a, 99).isChecked());
	}

	@Test
	public void eachBuyButtonStartsItsPurchase() throws Exception {
		final MainActivity a = open();
		final String[] buttons = {"Remove ads", "Buy lens flare size", "Buy moon size", "Buy sun size", "Buy battery saver", "Buy moon distance", "Buy sun distance", "Buy time multiplier", "Buy sensor cumulativity"};
		// Labels are listed in purchase order, so the i-th label must start request code 1001 + i:
		// Remove ads is 1001 and Buy sensor cumulativity is 1009.
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i]);
			assertTrue(buttons[i], requested(a, 1001 + i));
		}
	}

	@Test
	public void refreshUnlocksOwnedItems() throws Exception {
		// Only moon_size and sensor_cumulativity are owned, so after the refresh exactly those two
		// unlock keys are true and sun_size stays absent.
		store.addOwnedSku("moon_size");
		store.addOwnedSku("sensor_cumulativity");
		final MainActivity a = open();
		click(a, "Refresh purchases");
		// Unlock keys are written by background work, so this waits for sensor cumulativity. The
		// moon size check that follows relies on that key having been written by then.
		assertTrue(until(() -> Boolean.TRUE.equals(stored(R.string.earthify_3d_settings_premium_unlock_sensor_cumulativity))));
		assertEquals(true, stored(R.string.earthify_3d_settings_premium_unlock_moon_size));
		assertNull(stored(R.string.earthify_3d_settings_premium_unlock_sun_size));
		// The toast is posted to the main looper, so every poll runs idle before it reads the
		// latest toast.
		assertTrue(until(() -> {
			idle();
			return "Refreshed all purchases!".equals(ShadowToast.getTextOfLatestToast());
		}));
	}

	@Test
	public void refreshOwningNoAdsHidesBannerAndGoesOn() throws Exception {
		// Owning no_ads through a refresh, not only at start-up, must hide the banner and still
		// finish unlocking the other items.
		store.addOwnedSku("no_ads");
		store.addOwnedSku("sun_size");
		final MainActivity a = open();
		click(a, "Refresh purchases");
		assertTrue("refresh finished", until(() -> {
			idle();
			return "Refreshed all purchases!".equals(ShadowToast.getTextOfLatestToast());
		}));
		assertEquals(true, stored(R.string.earthify_3d_settings_premium_unlock_no_ads));
		assertEquals(true, stored(R.string.earthify_3d_settings_premium_unlock_sun_size));
		assertEquals(View.GONE, banner(a).getVisibility());
	}

	@Test
	public void purchaseResultUnlocks() {
		final MainActivity a = open();
		final int[] keys = {R.string.earthify_3d_settings_premium_unlock_no_ads, R.string.earthify_3d_settings_premium_unlock_lens_flare_size, R.string.earthify_3d_settings_premium_unlock_moon_size, R.string.earthify_3d_settings_premium_unlock_sun_size, R.string.earthify_3d_settings_premium_unlock_battery_saver, R.string.earthify_3d_settings_premium_unlock_moon_distance, R.string.earthify_3d_settings_premium_unlock_sun_distance, R.string.earthify_3d_settings_premium_unlock_time_multiplier, R.string.earthify_3d_settings_premium_unlock_sensor_cumulativity};
		// Codes 1001 to 1009 map in order onto keys. RESULT_CANCELED leaves every key absent and
		// the banner shown.
		for (int i = 0; i < 9; i++) {
			a.onActivityResult(1001 + i, Activity.RESULT_CANCELED, null);
			assertNull(stored(keys[i]));
		}
		assertEquals(View.VISIBLE, banner(a).getVisibility());
		// RESULT_OK stores each key as true. The first code, no ads, also hides the banner.
		for (int i = 0; i < 9; i++) {
			a.onActivityResult(1001 + i, Activity.RESULT_OK, null);
			assertEquals(true, stored(keys[i]));
		}
		assertEquals(View.GONE, banner(a).getVisibility());
	}

	@Test
	public void setLiveWallpaperOpensPreviewAndFlushesOnReturn() {
		final MainActivity a = open();
		// The button starts the system's change-live-wallpaper screen for LiveWallpaperService,
		// with request code 9999.
		click(a, "Set live wallpaper");
		final ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9999, started.requestCode);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
		assertEquals(new ComponentName(a, LiveWallpaperService.class), started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// A texture is added so that the return with code 9999 has something to flush; a count of
		// 0 afterwards shows that the TextureManager was emptied.
		TextureManager.getInstance().addTexture("t", new Texture(8, 8, new RGBColor(0, 0, 0)));
		a.onActivityResult(9999, Activity.RESULT_OK, null);
		assertEquals(0, TextureManager.getInstance().getTextureCount());
	}

	@Test
	public void creditsDialogTogglesDebug() {
		final MainActivity a = open();
		click(a, "Credits");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Credits", shadowOf(d).getTitle().toString());
		assertEquals("Close", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Debug on", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button toggles debug mode. The first press sets DEBUG_MODE and GL debug
		// level 1, shows a memory toast and closes the dialog. Reopening shows "Debug off", which
		// undoes both.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the posted work so the toast and the dialog dismissal are visible to the
		// assertions.
		idle();
		assertTrue(MainActivity.DEBUG_MODE);
		assertEquals(1, Config.glDebugLevel);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Memory (bytes) used by app: "));
		assertFalse(d.isShowing());
		click(a, "Credits");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Debug off", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(MainActivity.DEBUG_MODE);
		assertEquals(0, Config.glDebugLevel);
	}

	@Test
	public void permissionResultsAskNextOrToast() {
		final MainActivity a = open();
		final ArrayList<String> asked = new ArrayList<String>();
		// The delegate records each permission request as "permission code" instead of passing it
		// on, so the order of the chain can be compared as one string.
		ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
			@Override
			public boolean requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
				asked.add(permissions[0] + " " + requestCode);
				return true;
			}

			@Override
			public boolean onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
				return false;
			}
		});
		// A single grant for code 6666 leads on to fine location, audio, storage read and storage
		// write, with codes 6667 to 6670, in that order.
		a.onRequestPermissionsResult(6666, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("[" + Manifest.permission.ACCESS_FINE_LOCATION + " 6667, " + Manifest.permission.RECORD_AUDIO + " 6668, " + Manifest.permission.READ_EXTERNAL_STORAGE + " 6669, " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " 6670]", asked.toString());
		// A denial shows the warning toast and asks for nothing more, so the list stays at four.
		a.onRequestPermissionsResult(6667, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Ungranted permissions might influence the functionality of this app!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, asked.size());
	}
}
