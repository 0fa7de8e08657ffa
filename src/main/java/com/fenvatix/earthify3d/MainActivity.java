/*
 * Runs the settings screen of a live wallpaper. It copies stored preferences into radio buttons,
 * one checkbox and three colour fields, and writes each choice back to a private SharedPreferences
 * file. Every click handler stores one key through changeSetting and then calls loadSettings,
 * which clears every control through resetViews and checks the ones matching the values read
 * through Settings, so after a click the screen shows the stored value rather than the tapped one.
 * Premium options are gated on unlock flags in the same file. When a flag is missing, a Play
 * billing purchase runs on a worker thread, and its result comes back through onActivityResult,
 * which sets the flag. The activity also binds the billing service, asks for runtime permissions
 * in a chain, opens the wallpaper preview and shows a credits dialog that toggles jPCT debug
 * logging.
 */
package com.fenvatix.earthify3d;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.earthify3d.lw.LiveWallpaperService;
import com.fenvatix.earthify3d.utils.Settings;
import com.android.vending.billing.IInAppBillingService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.threed.jpct.Config;
import com.threed.jpct.Logger;
import com.threed.jpct.TextureManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose shared state is billingService, set and cleared by serviceConnection, plus the
 * static DEVELOPER_MODE and DEBUG_MODE flags. All preference writes go through the two
 * changeSetting overloads into one file whose name comes from a string resource. Purchase request
 * codes 1001 to 1009 and the wallpaper request code 9999 all return through onActivityResult.
 */
public class MainActivity extends Activity {

	
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected. purchase,
	 * onRefreshPurchases and onDestroy each test it for null before use, so a call made before the
	 * asynchronous bind completes gets the connection toast instead of a NullPointerException.
	 */
	private IInAppBillingService billingService;
	
	
	// Request codes for the runtime permission requests
	private static final int PERMS_REQUEST_1 = 6666;
	/**
	 * PERMS_REQUEST_1 goes with the coarse location request made in onCreate. This code and the
	 * next three go with fine location, audio recording, storage read and storage write, and all
	 * four are issued from onRequestPermissionsResult. That handler treats all five codes the same
	 * way.
	 */
	private static final int PERMS_REQUEST_2 = 6667;
	/**
	 * Used for the RECORD_AUDIO request issued after coarse location is granted.
	 */
	private static final int PERMS_REQUEST_3 = 6668;
	/**
	 * Used for the READ_EXTERNAL_STORAGE request issued from the permission result handler.
	 */
	private static final int PERMS_REQUEST_4 = 6669;
	/**
	 * Used for the WRITE_EXTERNAL_STORAGE request. It is the last code in the contiguous 6666 to
	 * 6670 range that the result handler's case list covers.
	 */
	private static final int PERMS_REQUEST_5 = 6670;
	
	// Developer mode
	public static boolean DEVELOPER_MODE = false;
	// Debug mode
	public static boolean DEBUG_MODE = false;
	
	/**
	 * The ad SDK is initialised before setContentView inflates the layout that holds the banner.
	 * If the stored no-ads flag is set, it passes false as the last init argument and disables the
	 * splash ad. removeAds has to wait until after inflation because it looks the banner up by id.
	 * Then come the coarse location request, the billing bind and loadSettings. The text watchers
	 * are attached last, so the setText calls inside this first loadSettings store nothing, while
	 * later loadSettings calls do fire them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The file name fetched through res here is the same one changeSetting and
		// onPremiumRadioButtonClick open, so the no-ads flag read in this method is the one
		// onActivityResult writes.
		Resources res = getResources();
		
		// Retrieve settings with shared preferences
		SharedPreferences prefs = getSharedPreferences(res.getString(R.string.earthify_3d_settings),Context.MODE_PRIVATE);
		
		// Loading no ads setting
		boolean noads = prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_no_ads),false);
		
		// If the no ads setting is active
		if (noads)
		{
			// Initialize the Start App SDK
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
			// Disable the splash ad
			StartAppAd.disableSplash();
		}
		else
		{
			// Initialize the Start App SDK
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		}
		
		// Create the main activity
		setContentView(R.layout.activity_main);
				
		// If the no ads setting is active
		if (noads)
		{
			// Then remove the ads
			removeAds();
		}
		
		// Set the background color of the main frame
		findViewById(R.id.mainframe).setBackgroundColor(Color.BLACK);
		
		// On Marshmallow (API level 23) and higher, request runtime permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			// Check if our app has the specified dangerous permission
			int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// If it has not
			if (permissionCheck1 != PackageManager.PERMISSION_GRANTED)
			{
				// If the app has not already asked before for this permission
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					// Request access permission
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMS_REQUEST_1);
				}
			}
		}
		
		// Binds to the Play Store billing service. The service object is not available when this
		// returns. It arrives later through serviceConnection, so billingService stays null for
		// the rest of onCreate.
		Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit. On Android 5.0 and later, bindService throws
		// IllegalArgumentException for implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE creates the service if it is not already running. onServiceConnected is
		// delivered on the main thread once the bind succeeds.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		// Load up the settings
		loadSettings();
		
		// getWallpaperInfo returns null while a static image rather than a live wallpaper is set,
		// which is why the null test comes before getPackageName.
		WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();

		// Compares package names only, so any live wallpaper component from this app counts as
		// running.
		if (info != null && (info.getPackageName().equals(this.getPackageName())))
		{
			Log.d("E3D", "We're already running");
		}
		else
		{
			Log.d("E3D", "We're not running");
			// Since the application is probably not running, try to clear possible not properly unloaded textures
			TextureManager.getInstance().flush();
		}
		
		// Send out a reminder about the live wallpaper application behaviour
		toaster("Note: Only apply the live wallpaper when done testing!",Toast.LENGTH_LONG);
		
		// Alpha 123 out of 255 gives white at about 48 percent opacity (0x7BFFFFFF). All six cards
		// share this colour, and elevation 0 removes their shadow.
		int c1 = Color.argb(123, 255, 255, 255);
		
		// Each cast assumes the view with this id in activity_main is a CardView. A missing id
		// gives null, and the next call on it throws.
		CardView cv1 = (CardView)findViewById(R.id.cardView1);
		cv1.setCardBackgroundColor(c1);
		cv1.setCardElevation(0);
		
		CardView cv2 = (CardView)findViewById(R.id.cardView2);
		cv2.setCardBackgroundColor(c1);
		cv2.setCardElevation(0);
		
		CardView cv3 = (CardView)findViewById(R.id.cardView3);
		cv3.setCardBackgroundColor(c1);
		cv3.setCardElevation(0);
		
		CardView cv4 = (CardView)findViewById(R.id.cardView4);
		cv4.setCardBackgroundColor(c1);
		cv4.setCardElevation(0);
		
		CardView cv5 = (CardView)findViewById(R.id.cardView5);
		cv5.setCardBackgroundColor(c1);
		cv5.setCardElevation(0);
		
		CardView cv6 = (CardView)findViewById(R.id.cardView6);
		cv6.setCardBackgroundColor(c1);
		cv6.setCardElevation(0);
		
		// Declared final because the anonymous TextWatcher reads it. The watcher stores the red
		// shader component whenever the text settles on a value from 0 to 255.
		final EditText eT1 = (EditText)findViewById(R.id.editText1);
		eT1.addTextChangedListener(new TextWatcher() {

			// Unused callback. TextWatcher requires all three methods, and only afterTextChanged
			// does any work.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
		        // Runs after every edit, and also after every setText, including its own.
		        // Out-of-range input is corrected by rewriting the field, which fires this method
		        // again with the clamped text. For example, typing 300 sets "255", and the second
		        // pass parses 255 and stores it. Only values 0 to 255 ever reach changeSetting
		        // from here.
		        try
		        {
			        // the String to int conversion happens here
			        int color = Integer.parseInt(eT1.getText().toString());

			        // Clamp the value to the 0-255 range
			        if (color > 255)
			        {
			        	// Writing inside afterTextChanged re-enters this method once. The
			        	// recursion stops because "255" parses into range on the next pass.
			        	eT1.setText("255");
			        }
			        else if (color < 0)
			        {
			        	// parseInt accepts a leading minus, so "-7" lands here. The field becomes
			        	// "0", and the re-entered pass stores 0.
			        	eT1.setText("0");
			        }
			        else
			        {
			        	// Store the red shader color component
			            changeSetting(getResources().getString(R.string.earthify_3d_settings_advanced_shader_r),color);
			        }
		        } catch (NumberFormatException nfe)
		        {
		            // Empty text is left for the user to type a new value
		            if (s.length() > 0)
		            {
		            	// Reached for text that is not a plain int, such as a lone "-" or a value
		            	// past Integer.MAX_VALUE like 3000000000. The field is reset to "0", and
		            	// the re-entered watcher stores that.
		            	eT1.setText("0");
		            }
		        }
			}
			
		});
	
		// Green field, with the same clamp and recursion as the red one. This watcher writes only
		// the green key, so editing it leaves the stored red and blue values untouched.
		final EditText eT2 = (EditText)findViewById(R.id.editText2);
		eT2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
		        // Same trace as the red field. Typing 256 becomes "255" and is stored on the
		        // second pass, while clearing the field stores nothing until new digits arrive.
		        try
		        {
			        // the String to int conversion happens here
			        int color = Integer.parseInt(eT2.getText().toString());

			        // Clamp the value to the 0-255 range
			        if (color > 255)
			        {
			        	// The recursive pass triggered by this setText is what stores the clamped
			        	// 255.
			        	eT2.setText("255");
			        }
			        else if (color < 0)
			        {
			        	eT2.setText("0");
			        }
			        else
			        {
			        	// Store the green shader color component
			        	changeSetting(getResources().getString(R.string.earthify_3d_settings_advanced_shader_g),color);
			        }
		        } catch (NumberFormatException nfe)
		        {
		            // Empty text is left for the user to type a new value
		            if (s.length() > 0)
		            {
		            	eT2.setText("0");
		            }
		        }
			}
			
		});
		
		// Blue field, with the same clamp and recursion. Its key differs from the other two
		// watchers only in the final component.
		final EditText eT3 = (EditText)findViewById(R.id.editText3);
		eT3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
		        // As with red and green, parse failures and out-of-range numbers are rewritten
		        // first and stored by the next pass.
		        try
		        {
			        // the String to int conversion happens here
			        int color = Integer.parseInt(eT3.getText().toString());

			        // Clamp the value to the 0-255 range
			        if (color > 255)
			        {
			        	// Clamped text re-enters the watcher, which then stores 255 under the blue
			        	// key.
			        	eT3.setText("255");
			        }
			        else if (color < 0)
			        {
			        	eT3.setText("0");
			        }
			        else
			        {
			        	// Store the blue shader color component
			            changeSetting(getResources().getString(R.string.earthify_3d_settings_advanced_shader_b),color);
			        }
		        } catch (NumberFormatException nfe)
		        {
		            // Empty text is left for the user to type a new value
		            if (s.length() > 0)
		            {
		            	eT3.setText("0");
		            }
		        }
			}
			
		});
	}
	
	/**
	 * The binding made in onCreate is released here rather than in onStop, so it lasts for the
	 * whole activity instance.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Unbinds only while a connected interface is held, using the same serviceConnection
		// object that bindService received.
		if (billingService != null)
		{
			unbindService(serviceConnection);
		}
	}
	
	/**
	 * Wraps Toast in runOnUiThread so the billing worker threads in purchase and
	 * onRefreshPurchases can call it. When called on the UI thread, runOnUiThread runs the
	 * Runnable at once.
	 */
	public void toaster(final String message, final int duration)
	{
	  // Captured outside the Runnable because inside it, this would refer to the Runnable rather
	  // than the activity.
	  final Activity activity = this;
	  runOnUiThread(new Runnable()
	  {
	    @Override
	    public void run()
	    {
	      Toast.makeText(activity, message, duration).show();      
	    }  
	  });   
	} 
	
	/**
	 * Created during field initialisation, so it already exists when onCreate hands it to
	 * bindService. onDestroy passes the same instance to unbindService.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			
			// Called when the service process dies. Clearing the field makes later purchase or
			// refresh attempts show the connection toast instead of calling a dead binder.
			billingService = null;
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			
			// asInterface wraps the raw IBinder in the AIDL proxy for IInAppBillingService, or
			// returns the local object when the service is in the same process.
			billingService = IInAppBillingService.Stub.asInterface(service);
			
		}
		
	};
	
	/**
	 * Rebuilds the checked state of every control from storage. resetViews unchecks everything
	 * first, because each branch below checks exactly one button and never unchecks its partner. A
	 * new Settings object is built on every call, so repeated calls pick up whatever changeSetting
	 * stored in between.
	 */
	public void loadSettings()
	{
		// Clear all the check boxes
		resetViews();
		
		// Load up settings
		Settings settings = new Settings(this);
		
		// Boolean options map false to the first button of a pair and true to the second. For
		// example, city lights off checks radioButton1 and on checks radioButton2, and every
		// if/else pair below follows this pattern.
		if (settings.citylights_enabled == false)
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton1);
 			rB.setChecked(true);
		}
		else // settings.citylights_enabled == true
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton2);
 			rB.setChecked(true);
		}
	
		// Clouds use the pair radioButton3 and 4, the same pair onRadioButtonClick maps to false
		// and true.
		if (settings.clouds_enabled == false)
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton3);
 			rB.setChecked(true);
		}
		else // settings.clouds_enabled == true
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton4);
 			rB.setChecked(true);
		}
		
		if (settings.atmosphere_enabled == false)
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton5);
 			rB.setChecked(true);
		}
		else // settings.atmosphere_enabled == true
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton6);
 			rB.setChecked(true);
		}
		
		if (settings.sun_enabled == false)
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton7);
 			rB.setChecked(true);
		}
		else // settings.sun_enabled == true
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton8);
 			rB.setChecked(true);
		}
		
 		if (settings.moon_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton9);
  			rB.setChecked(true);
 		}
 		else // settings.moon_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton10);
  			rB.setChecked(true);
 		}
		
		// Three-level options map stored 0, 1 and 2 to consecutive buttons, here radioButton11 to
		// 13. A stored value outside the cases matches nothing, so the whole group stays unchecked
		// after resetViews.
		switch (settings.autorotation_speed)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton11);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton12);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton13);
				rB1.setChecked(true);
				break;
			}
		}
		
		// Rotation direction is stored as a boolean and shown on the pair radioButton14 and 15.
		if (settings.autorotation_direction == false)
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton14);
 			rB.setChecked(true);
		}
		else // settings.autorotation_direction == true
		{
 			RadioButton rB = (RadioButton)findViewById(R.id.radioButton15);
 			rB.setChecked(true);
		}
 		
 		// Physics levels 0 to 2 map to radioButton16 to 18. Any other stored integer leaves the
 		// group blank.
 		switch (settings.physics)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton16);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton17);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton18);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// Touch rotation pair, radioButton19 for off and radioButton20 for on.
 		if (settings.touch_rotation_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton19);
  			rB.setChecked(true);
 		}
 		else // settings.touch_rotation_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton20);
  			rB.setChecked(true);
 		}
  		
 		// Touch sensitivity levels 0 to 2 map to radioButton21 to 23. The same three-step layout
 		// repeats for pinch zoom sensitivity, sensor rotation and sensor sensitivity below.
 		switch (settings.touch_sensitivity)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton21);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton22);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton23);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		if (settings.pinch_to_zoom_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton24);
  			rB.setChecked(true);
 		}
 		else // settings.pinch_to_zoom_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton25);
  			rB.setChecked(true);
 		}
 		
 		// Zoom sensitivity levels 0 to 2 map to radioButton26 to 28.
 		switch (settings.zoom_sensitivity)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton26);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton27);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton28);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// sensor_rotation levels 0 to 2 map to radioButton29 to 31, matching the rotation sensor
 		// key writes in onRadioButtonClick.
 		switch (settings.sensor_rotation)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton29);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton30);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton31);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.sensor_sensitivity)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton32);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton33);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton34);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// The two free-rotation booleans use the pairs 35/36 and 37/38.
 		if (settings.free_vertical_rotation == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton35);
  			rB.setChecked(true);
 		}
 		else // settings.free_vertical_rotation == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton36);
  			rB.setChecked(true);
 		}
 		
 		if (settings.free_horizontal_rotation == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton37);
  			rB.setChecked(true);
 		}
 		else // settings.free_horizontal_rotation == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton38);
  			rB.setChecked(true);
 		}
 		
 		// Texture quality groups have five levels, 0 to 4, so this switch ends at radioButton43.
 		// The clouds, background, sun, moon and model geometry groups further down use the same
 		// five-step layout on consecutive ids.
 		switch (settings.earth_texture_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton39);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton40);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton41);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton42);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton43);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		if (settings.bumpmapping_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton44);
  			rB.setChecked(true);
 		}
 		else // settings.bumpmapping_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton45);
  			rB.setChecked(true);
 		}
 		
 		// Unlike its five-level neighbours, higher_resolution_textures has three levels, shown on
 		// radioButton46 to 48.
 		switch (settings.higher_resolution_textures)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton46);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton47);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton48);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// Clouds texture quality levels 0 to 4 map to radioButton49 to 53.
 		switch (settings.clouds_texture_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton49);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton50);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton51);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton52);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton53);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.background_texture_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton54);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton55);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton56);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton57);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton58);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.sun_texture_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton59);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton60);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton61);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton62);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton63);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.moon_texture_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton64);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton65);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton66);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton67);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton68);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// Model geometry levels 0 to 4 map to radioButton69 to 73, the last five-level group
 		// before the boolean block that runs to radioButton95.
 		switch (settings.model_geometry_quality)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton69);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton70);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton71);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton72);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton73);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// From here to radioButton95 the options are boolean pairs, stored through the boolean
 		// changeSetting overload.
 		if (settings.squared_textures_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton74);
  			rB.setChecked(true);
 		}
 		else // settings.squared_textures_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton75);
  			rB.setChecked(true);
 		}
 		
 		if (settings.background_3D_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton76);
  			rB.setChecked(true);
 		}
 		else // settings.background_3D_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton77);
  			rB.setChecked(true);
 		}
 		
 		if (settings.lighting_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton78);
  			rB.setChecked(true);
 		}
 		else // settings.lighting_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton79);
  			rB.setChecked(true);
 		}
 		
 		if (settings.lens_flare_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton80);
  			rB.setChecked(true);
 		}
 		else // settings.lens_flare_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton81);
  			rB.setChecked(true);
 		}
 		
 		if (settings.shader_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton82);
  			rB.setChecked(true);
 		}
 		else // settings.shader_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton83);
  			rB.setChecked(true);
 		}
 		
 		// These setText calls fire the watchers attached in onCreate whenever loadSettings runs
 		// after onCreate. Each radio click therefore also writes the three shader components back
 		// with their current values.
 		EditText eT1 = (EditText)findViewById(R.id.editText1);
		eT1.setText(String.valueOf(settings.shader_color_R));
 
 		EditText eT2 = (EditText)findViewById(R.id.editText2);
		eT2.setText(String.valueOf(settings.shader_color_G));
 
 		EditText eT3 = (EditText)findViewById(R.id.editText3);
		eT3.setText(String.valueOf(settings.shader_color_B));
 		
 		if (settings.swap_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton84);
  			rB.setChecked(true);
 		}
 		else // settings.swap_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton85);
  			rB.setChecked(true);
 		}
 		
 		if (settings.mipmapping_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton86);
  			rB.setChecked(true);
 		}
 		else // settings.mipmapping_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton87);
  			rB.setChecked(true);
 		}
 		
 		if (settings.color_32bit_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton88);
  			rB.setChecked(true);
 		}
 		else // settings.color_32bit_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton89);
  			rB.setChecked(true);
 		}
 		
 		if (settings.texture_filtering_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton90);
  			rB.setChecked(true);
 		}
 		else // settings.texture_filtering_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton91);
  			rB.setChecked(true);
 		}
 		
 		if (settings.texture_compressing_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton92);
  			rB.setChecked(true);
 		}
 		else // settings.texture_compressing_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton93);
  			rB.setChecked(true);
 		}
 		
 		if (settings.texture_compressing_ETC1_enabled == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton94);
  			rB.setChecked(true);
 		}
 		else // settings.texture_compressing_ETC1_enabled == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton95);
  			rB.setChecked(true);
 		}
 		
 		switch (settings.lens_flare_size)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton96);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton97);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton98);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// The visualizer is a CheckBox with no false branch. It shows as unchecked only because
 		// resetViews cleared it above.
 		if (settings.visualizer_enabled == true)
 		{
  			CheckBox rB = (CheckBox)findViewById(R.id.radioButton99);
  			rB.setChecked(true);
 		}
 		
 		// Premium groups start here. They are shown with their stored value whether or not the
 		// option is unlocked, because locking is enforced only when a button is clicked.
 		switch (settings.moon_size)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton100);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton101);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton102);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.sun_size)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton103);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton104);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton105);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// Battery saver has four levels, 0 to 3, on radioButton106 to 109.
 		switch (settings.battery_saver)
		{
 			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton106);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton107);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton108);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton109);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// Moon distance levels 0 to 2 map to radioButton110 to 112, and sun distance below uses
 		// 113 to 115.
 		switch (settings.moon_distance)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton110);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton111);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton112);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		switch (settings.sun_distance)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton113);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton114);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton115);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// The time multiplier has six levels, 0 to 5, on radioButton116 to 121, the largest group
 		// on the screen.
 		switch (settings.time_multiplier)
		{
			case 0:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton116);
				rB1.setChecked(true);
				break;
			}
			case 1:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton117);
				rB1.setChecked(true);
				break;
			}
			case 2:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton118);
				rB1.setChecked(true);
				break;
			}
			case 3:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton119);
				rB1.setChecked(true);
				break;
			}
			case 4:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton120);
				rB1.setChecked(true);
				break;
			}
			case 5:
			{
				RadioButton rB1 = (RadioButton)findViewById(R.id.radioButton121);
				rB1.setChecked(true);
				break;
			}
		}
 		
 		// The last pair, radioButton122 and 123, is written through the premium click handler
 		// rather than onRadioButtonClick.
 		if (settings.sensor_cumulativity == false)
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton122);
  			rB.setChecked(true);
 		}
 		else// settings.sensor_cumulativity == true
 		{
  			RadioButton rB = (RadioButton)findViewById(R.id.radioButton123);
  			rB.setChecked(true);
 		}
		
	}
	
	/**
	 * Unchecks every control id from radioButton1 to radioButton123, which is 122 radio buttons
	 * plus one checkbox, and drops focus from the three colour fields. It writes nothing to
	 * storage. loadSettings relies on it to clear the buttons its branches never touch.
	 */
	public void resetViews()
	{
		// Focus is cleared before loadSettings rewrites the field text, so the field being typed
		// into loses focus whenever any option is tapped.
		EditText eT1 = (EditText)findViewById(R.id.editText1);
		eT1.clearFocus();
 
 		EditText eT2 = (EditText)findViewById(R.id.editText2);
		eT2.clearFocus();
 
 		EditText eT3 = (EditText)findViewById(R.id.editText3);
		eT3.clearFocus();
		
		// Ids are looked up one by one. Adding a control to the layout needs a matching line here,
		// or its old checked state survives the next loadSettings.
		RadioButton button1 = (RadioButton)findViewById(R.id.radioButton1);
		button1.setChecked(false);
		RadioButton button2 = (RadioButton)findViewById(R.id.radioButton2);
		button2.setChecked(false);
		RadioButton button3 = (RadioButton)findViewById(R.id.radioButton3);
		button3.setChecked(false);
		RadioButton button4 = (RadioButton)findViewById(R.id.radioButton4);
		button4.setChecked(false);
		RadioButton button5 = (RadioButton)findViewById(R.id.radioButton5);
		button5.setChecked(false);
		RadioButton button6 = (RadioButton)findViewById(R.id.radioButton6);
		button6.setChecked(false);
		RadioButton button7 = (RadioButton)findViewById(R.id.radioButton7);
		button7.setChecked(false);
		RadioButton button8 = (RadioButton)findViewById(R.id.radioButton8);
		button8.setChecked(false);
		RadioButton button9 = (RadioButton)findViewById(R.id.radioButton9);
		button9.setChecked(false);
		RadioButton button10 = (RadioButton)findViewById(R.id.radioButton10);
		button10.setChecked(false);
		RadioButton button11 = (RadioButton)findViewById(R.id.radioButton11);
		button11.setChecked(false);
		RadioButton button12 = (RadioButton)findViewById(R.id.radioButton12);
		button12.setChecked(false);
		RadioButton button13 = (RadioButton)findViewById(R.id.radioButton13);
		button13.setChecked(false);
		RadioButton button14 = (RadioButton)findViewById(R.id.radioButton14);
		button14.setChecked(false);
		RadioButton button15 = (RadioButton)findViewById(R.id.radioButton15);
		button15.setChecked(false);
		RadioButton button16 = (RadioButton)findViewById(R.id.radioButton16);
		button16.setChecked(false);
		RadioButton button17 = (RadioButton)findViewById(R.id.radioButton17);
		button17.setChecked(false);
		RadioButton button18 = (RadioButton)findViewById(R.id.radioButton18);
		button18.setChecked(false);
		RadioButton button19 = (RadioButton)findViewById(R.id.radioButton19);
		button19.setChecked(false);
		RadioButton button20 = (RadioButton)findViewById(R.id.radioButton20);
		button20.setChecked(false);
		RadioButton button21 = (RadioButton)findViewById(R.id.radioButton21);
		button21.setChecked(false);
		RadioButton button22 = (RadioButton)findViewById(R.id.radioButton22);
		button22.setChecked(false);
		RadioButton button23 = (RadioButton)findViewById(R.id.radioButton23);
		button23.setChecked(false);
		RadioButton button24 = (RadioButton)findViewById(R.id.radioButton24);
		button24.setChecked(false);
		RadioButton button25 = (RadioButton)findViewById(R.id.radioButton25);
		button25.setChecked(false);
		RadioButton button26 = (RadioButton)findViewById(R.id.radioButton26);
		button26.setChecked(false);
		RadioButton button27 = (RadioButton)findViewById(R.id.radioButton27);
		button27.setChecked(false);
		RadioButton button28 = (RadioButton)findViewById(R.id.radioButton28);
		button28.setChecked(false);
		RadioButton button29 = (RadioButton)findViewById(R.id.radioButton29);
		button29.setChecked(false);
		RadioButton button30 = (RadioButton)findViewById(R.id.radioButton30);
		button30.setChecked(false);
		RadioButton button31 = (RadioButton)findViewById(R.id.radioButton31);
		button31.setChecked(false);
		RadioButton button32 = (RadioButton)findViewById(R.id.radioButton32);
		button32.setChecked(false);
		RadioButton button33 = (RadioButton)findViewById(R.id.radioButton33);
		button33.setChecked(false);
		RadioButton button34 = (RadioButton)findViewById(R.id.radioButton34);
		button34.setChecked(false);
		RadioButton button35 = (RadioButton)findViewById(R.id.radioButton35);
		button35.setChecked(false);
		RadioButton button36 = (RadioButton)findViewById(R.id.radioButton36);
		button36.setChecked(false);
		RadioButton button37 = (RadioButton)findViewById(R.id.radioButton37);
		button37.setChecked(false);
		RadioButton button38 = (RadioButton)findViewById(R.id.radioButton38);
		button38.setChecked(false);
		RadioButton button39 = (RadioButton)findViewById(R.id.radioButton39);
		button39.setChecked(false);
		RadioButton button40 = (RadioButton)findViewById(R.id.radioButton40);
		button40.setChecked(false);
		RadioButton button41 = (RadioButton)findViewById(R.id.radioButton41);
		button41.setChecked(false);
		RadioButton button42 = (RadioButton)findViewById(R.id.radioButton42);
		button42.setChecked(false);
		RadioButton button43 = (RadioButton)findViewById(R.id.radioButton43);
		button43.setChecked(false);
		RadioButton button44 = (RadioButton)findViewById(R.id.radioButton44);
		button44.setChecked(false);
		RadioButton button45 = (RadioButton)findViewById(R.id.radioButton45);
		button45.setChecked(false);
		RadioButton button46 = (RadioButton)findViewById(R.id.radioButton46);
		button46.setChecked(false);
		RadioButton button47 = (RadioButton)findViewById(R.id.radioButton47);
		button47.setChecked(false);
		RadioButton button48 = (RadioButton)findViewById(R.id.radioButton48);
		button48.setChecked(false);
		RadioButton button49 = (RadioButton)findViewById(R.id.radioButton49);
		button49.setChecked(false);
		RadioButton button50 = (RadioButton)findViewById(R.id.radioButton50);
		button50.setChecked(false);
		RadioButton button51 = (RadioButton)findViewById(R.id.radioButton51);
		button51.setChecked(false);
		RadioButton button52 = (RadioButton)findViewById(R.id.radioButton52);
		button52.setChecked(false);
		RadioButton button53 = (RadioButton)findViewById(R.id.radioButton53);
		button53.setChecked(false);
		RadioButton button54 = (RadioButton)findViewById(R.id.radioButton54);
		button54.setChecked(false);
		RadioButton button55 = (RadioButton)findViewById(R.id.radioButton55);
		button55.setChecked(false);
		RadioButton button56 = (RadioButton)findViewById(R.id.radioButton56);
		button56.setChecked(false);
		RadioButton button57 = (RadioButton)findViewById(R.id.radioButton57);
		button57.setChecked(false);
		RadioButton button58 = (RadioButton)findViewById(R.id.radioButton58);
		button58.setChecked(false);
		RadioButton button59 = (RadioButton)findViewById(R.id.radioButton59);
		button59.setChecked(false);
		RadioButton button60 = (RadioButton)findViewById(R.id.radioButton60);
		button60.setChecked(false);
		RadioButton button61 = (RadioButton)findViewById(R.id.radioButton61);
		button61.setChecked(false);
		RadioButton button62 = (RadioButton)findViewById(R.id.radioButton62);
		button62.setChecked(false);
		RadioButton button63 = (RadioButton)findViewById(R.id.radioButton63);
		button63.setChecked(false);
		RadioButton button64 = (RadioButton)findViewById(R.id.radioButton64);
		button64.setChecked(false);
		RadioButton button65 = (RadioButton)findViewById(R.id.radioButton65);
		button65.setChecked(false);
		RadioButton button66 = (RadioButton)findViewById(R.id.radioButton66);
		button66.setChecked(false);
		RadioButton button67 = (RadioButton)findViewById(R.id.radioButton67);
		button67.setChecked(false);
		RadioButton button68 = (RadioButton)findViewById(R.id.radioButton68);
		button68.setChecked(false);
		RadioButton button69 = (RadioButton)findViewById(R.id.radioButton69);
		button69.setChecked(false);
		RadioButton button70 = (RadioButton)findViewById(R.id.radioButton70);
		button70.setChecked(false);
		RadioButton button71 = (RadioButton)findViewById(R.id.radioButton71);
		button71.setChecked(false);
		RadioButton button72 = (RadioButton)findViewById(R.id.radioButton72);
		button72.setChecked(false);
		RadioButton button73 = (RadioButton)findViewById(R.id.radioButton73);
		button73.setChecked(false);
		RadioButton button74 = (RadioButton)findViewById(R.id.radioButton74);
		button74.setChecked(false);
		RadioButton button75 = (RadioButton)findViewById(R.id.radioButton75);
		button75.setChecked(false);
		RadioButton button76 = (RadioButton)findViewById(R.id.radioButton76);
		button76.setChecked(false);
		RadioButton button77 = (RadioButton)findViewById(R.id.radioButton77);
		button77.setChecked(false);
		RadioButton button78 = (RadioButton)findViewById(R.id.radioButton78);
		button78.setChecked(false);
		RadioButton button79 = (RadioButton)findViewById(R.id.radioButton79);
		button79.setChecked(false);
		RadioButton button80 = (RadioButton)findViewById(R.id.radioButton80);
		button80.setChecked(false);
		RadioButton button81 = (RadioButton)findViewById(R.id.radioButton81);
		button81.setChecked(false);
		RadioButton button82 = (RadioButton)findViewById(R.id.radioButton82);
		button82.setChecked(false);
		RadioButton button83 = (RadioButton)findViewById(R.id.radioButton83);
		button83.setChecked(false);
		RadioButton button84 = (RadioButton)findViewById(R.id.radioButton84);
		button84.setChecked(false);
		RadioButton button85 = (RadioButton)findViewById(R.id.radioButton85);
		button85.setChecked(false);
		RadioButton button86 = (RadioButton)findViewById(R.id.radioButton86);
		button86.setChecked(false);
		RadioButton button87 = (RadioButton)findViewById(R.id.radioButton87);
		button87.setChecked(false);
		RadioButton button88 = (RadioButton)findViewById(R.id.radioButton88);
		button88.setChecked(false);
		RadioButton button89 = (RadioButton)findViewById(R.id.radioButton89);
		button89.setChecked(false);
		RadioButton button90 = (RadioButton)findViewById(R.id.radioButton90);
		button90.setChecked(false);
		RadioButton button91 = (RadioButton)findViewById(R.id.radioButton91);
		button91.setChecked(false);
		RadioButton button92 = (RadioButton)findViewById(R.id.radioButton92);
		button92.setChecked(false);
		RadioButton button93 = (RadioButton)findViewById(R.id.radioButton93);
		button93.setChecked(false);
		RadioButton button94 = (RadioButton)findViewById(R.id.radioButton94);
		button94.setChecked(false);
		RadioButton button95 = (RadioButton)findViewById(R.id.radioButton95);
		button95.setChecked(false);
		RadioButton button96 = (RadioButton)findViewById(R.id.radioButton96);
		button96.setChecked(false);
		RadioButton button97 = (RadioButton)findViewById(R.id.radioButton97);
		button97.setChecked(false);
		RadioButton button98 = (RadioButton)findViewById(R.id.radioButton98);
		button98.setChecked(false);
		// Id radioButton99 belongs to a CheckBox, so this cast differs from its neighbours.
		// Casting it to RadioButton would throw ClassCastException.
		CheckBox button99 = (CheckBox)findViewById(R.id.radioButton99);
		button99.setChecked(false);
		RadioButton button100 = (RadioButton)findViewById(R.id.radioButton100);
		button100.setChecked(false);
		RadioButton button101 = (RadioButton)findViewById(R.id.radioButton101);
		button101.setChecked(false);
		RadioButton button102 = (RadioButton)findViewById(R.id.radioButton102);
		button102.setChecked(false);
		RadioButton button103 = (RadioButton)findViewById(R.id.radioButton103);
		button103.setChecked(false);
		RadioButton button104 = (RadioButton)findViewById(R.id.radioButton104);
		button104.setChecked(false);
		RadioButton button105 = (RadioButton)findViewById(R.id.radioButton105);
		button105.setChecked(false);
		RadioButton button106 = (RadioButton)findViewById(R.id.radioButton106);
		button106.setChecked(false);
		RadioButton button107 = (RadioButton)findViewById(R.id.radioButton107);
		button107.setChecked(false);
		RadioButton button108 = (RadioButton)findViewById(R.id.radioButton108);
		button108.setChecked(false);
		RadioButton button109 = (RadioButton)findViewById(R.id.radioButton109);
		button109.setChecked(false);
		RadioButton button110 = (RadioButton)findViewById(R.id.radioButton110);
		button110.setChecked(false);
		RadioButton button111 = (RadioButton)findViewById(R.id.radioButton111);
		button111.setChecked(false);
		RadioButton button112 = (RadioButton)findViewById(R.id.radioButton112);
		button112.setChecked(false);
		RadioButton button113 = (RadioButton)findViewById(R.id.radioButton113);
		button113.setChecked(false);
		RadioButton button114 = (RadioButton)findViewById(R.id.radioButton114);
		button114.setChecked(false);
		RadioButton button115 = (RadioButton)findViewById(R.id.radioButton115);
		button115.setChecked(false);
		RadioButton button116 = (RadioButton)findViewById(R.id.radioButton116);
		button116.setChecked(false);
		RadioButton button117 = (RadioButton)findViewById(R.id.radioButton117);
		button117.setChecked(false);
		RadioButton button118 = (RadioButton)findViewById(R.id.radioButton118);
		button118.setChecked(false);
		RadioButton button119 = (RadioButton)findViewById(R.id.radioButton119);
		button119.setChecked(false);
		RadioButton button120 = (RadioButton)findViewById(R.id.radioButton120);
		button120.setChecked(false);
		RadioButton button121 = (RadioButton)findViewById(R.id.radioButton121);
		button121.setChecked(false);
		RadioButton button122 = (RadioButton)findViewById(R.id.radioButton122);
		button122.setChecked(false);
		RadioButton button123 = (RadioButton)findViewById(R.id.radioButton123);
		button123.setChecked(false);
	}

	
	/**
	 * Opens the shared preferences file on each call and writes one int key. Repeated
	 * getSharedPreferences calls with the same name return the same cached object, so a read right
	 * after this, such as the one in loadSettings, sees the new value.
	 */
	@SuppressLint("NewApi")
	public void changeSetting(String key, int value)
	{
		// Both the int and boolean methods require the SharedPreferences.Editor to store the value.
		
		// We need an Editor object to make preference changes.
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.earthify_3d_settings),Context.MODE_PRIVATE);
		// edit() returns a fresh Editor. Nothing is visible to readers until apply or commit runs.
		SharedPreferences.Editor editor = prefs.edit();
	    
		editor.putInt(key,  value);
		// apply() exists from API 9 (GINGERBREAD). It updates the in-memory map at once and writes
		// to disk in the background, while older releases fall back to the blocking commit().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			editor.apply();
		}
		else
		{
			editor.commit();
		}
	}
	
	/**
	 * Same flow as the int overload but with putBoolean. A key has to keep one type, because
	 * reading a boolean key with getInt, or the reverse, throws ClassCastException.
	 */
	@SuppressLint("NewApi")
	public void changeSetting(String key, boolean value)
	{
		// Both the int and boolean methods require the SharedPreferences.Editor to store the value.
		
		// We need an Editor object to make preference changes.
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.earthify_3d_settings),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    
		// Booleans land here for the on/off pairs, the unlock flags and the visualizer toggle.
		editor.putBoolean(key,  value);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			editor.apply();
		}
		else
		{
			editor.commit();
		}
	}
	
	/**
	 * Takes the clicked view, maps its id to one preference key and value, and then calls
	 * loadSettings. Ids with no case, including the premium ones from radioButton96 upward, store
	 * nothing but still redraw the screen.
	 */
	public void onRadioButtonClick(View view)
	{
 		// Get resources
 		Resources res = getResources();
		
 		// Check which radio button was clicked
 		switch(view.getId())
 		{
 			// Each pair writes false for its first button and true for its second, matching the
 			// order loadSettings uses to check them back.
 			case R.id.radioButton1:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_citylights),false);
				break;
 			}
 			case R.id.radioButton2:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_citylights),true);
				break;
 			}
 			case R.id.radioButton3:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_clouds),false);
				break;
 			}
 			case R.id.radioButton4:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_clouds),true);
				break;
 			}
 			case R.id.radioButton5:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_atmosphere),false);
				break;
 			}
 			case R.id.radioButton6:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_atmosphere),true);
				break;
 			}
 			case R.id.radioButton7:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_sun),false);
				break;
 			}
 			case R.id.radioButton8:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_sun),true);
				break;
 			}
 			case R.id.radioButton9:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_moon),false);
				break;
 			}
 			case R.id.radioButton10:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_object_moon),true);
				break;
 			}
 			case R.id.radioButton11:
 			{
		    	// Level options store the button's position within its group. radioButton11, 12
		    	// and 13 store 0, 1 and 2 under the camera speed key, and loadSettings checks the
		    	// same three buttons for autorotation_speed 0 to 2.
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_camera_speed),0);
				break;
 			}
 			case R.id.radioButton12:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_camera_speed),1);
				break;
 			}
 			case R.id.radioButton13:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_camera_speed),2);
				break;
 			}
 			case R.id.radioButton14:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_camera_direcion),false);
				break;
 			}
 			case R.id.radioButton15:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_camera_direcion),true);
				break;
 			}
 			case R.id.radioButton16:
 			{
		    	// Physics uses the same 0 to 2 scheme on radioButton16 to 18.
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_physics),0);
				break;
 			}
 			case R.id.radioButton17:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_physics),1);
				break;
 			}
 			case R.id.radioButton18:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_motion_physics),2);
				break;
 			}
 			case R.id.radioButton19:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_touch_rotation),false);
				break;
 			}
 			case R.id.radioButton20:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_touch_rotation),true);
				break;
 			}
 			case R.id.radioButton21:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_touch_sensitivity),0);
				break;
 			}
 			case R.id.radioButton22:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_touch_sensitivity),1);
				break;
 			}
 			case R.id.radioButton23:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_touch_sensitivity),2);
				break;
 			}
 			case R.id.radioButton24:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom),false);
				break;
 			}
 			case R.id.radioButton25:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom),true);
				break;
 			}
 			case R.id.radioButton26:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom_sensitivity),0);
				break;
 			}
 			case R.id.radioButton27:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom_sensitivity),1);
				break;
 			}
 			case R.id.radioButton28:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_pinch_to_zoom_sensitivity),2);
				break;
 			}
 			case R.id.radioButton29:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor),0);
				break;
 			}
 			case R.id.radioButton30:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor),1);
				break;
 			}
 			case R.id.radioButton31:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor),2);
				break;
 			}
 			case R.id.radioButton32:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor_sensitivity),0);
				break;
 			}
 			case R.id.radioButton33:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor_sensitivity),1);
				break;
 			}
 			case R.id.radioButton34:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_rotation_sensor_sensitivity),2);
				break;
 			}
 			case R.id.radioButton35:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_free_vertical_rotation),false);
				break;
 			}
 			case R.id.radioButton36:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_free_vertical_rotation),true);
				break;
 			}
 			case R.id.radioButton37:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_free_horizontal_rotation),false);
				break;
 			}
 			case R.id.radioButton38:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_ui_free_horizontal_rotation),true);
				break;
 			}
 			case R.id.radioButton39:
 			{
		    	// Five-level texture keys store 0 to 4 from five consecutive ids. radioButton41,
		    	// for instance, stores 2 under the earth graphics key.
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_earth),0);
				break;
 			}
 			case R.id.radioButton40:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_earth),1);
				break;
 			}
 			case R.id.radioButton41:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_earth),2);
				break;
 			}
 			case R.id.radioButton42:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_earth),3);
				break;
 			}
 			case R.id.radioButton43:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_earth),4);
				break;
 			}
 			// Cases are not in id order: radioButton49 to 68 come before 44 to 48. Order does not
 			// matter in a switch, because each id matches exactly one case.
 			case R.id.radioButton49:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_clouds),0);
				break;
 			}
 			case R.id.radioButton50:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_clouds),1);
				break;
 			}
 			case R.id.radioButton51:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_clouds),2);
				break;
 			}
 			case R.id.radioButton52:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_clouds),3);
				break;
 			}
 			case R.id.radioButton53:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_clouds),4);
				break;
 			}
 			case R.id.radioButton54:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_background),0);
				break;
 			}
 			case R.id.radioButton55:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_background),1);
				break;
 			}
 			case R.id.radioButton56:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_background),2);
				break;
 			}
 			case R.id.radioButton57:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_background),3);
				break;
 			}
 			case R.id.radioButton58:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_background),4);
				break;
 			}
 			case R.id.radioButton59:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_sun),0);
				break;
 			}
 			case R.id.radioButton60:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_sun),1);
				break;
 			}
 			case R.id.radioButton61:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_sun),2);
				break;
 			}
 			case R.id.radioButton62:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_sun),3);
				break;
 			}
 			case R.id.radioButton63:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_sun),4);
				break;
 			}
 			case R.id.radioButton64:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_moon),0);
				break;
 			}
 			case R.id.radioButton65:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_moon),1);
				break;
 			}
 			case R.id.radioButton66:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_moon),2);
				break;
 			}
 			case R.id.radioButton67:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_moon),3);
				break;
 			}
 			case R.id.radioButton68:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_moon),4);
				break;
 			}
 			case R.id.radioButton44:
 			{
		    	// The bump map pair 44/45 sits after the sun and moon texture groups in this
		    	// switch, though it comes before them in loadSettings.
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_bumpmap),false);
				break;
 			}
 			case R.id.radioButton45:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_bumpmap),true);
				break;
 			}
 			case R.id.radioButton46:
 			{
		    	// High-resolution textures store 0 to 2, the three-level group between the bump
		    	// map pair and the clouds texture group.
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_hi_res_textures),0);
				break;
 			}
 			case R.id.radioButton47:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_hi_res_textures),1);
				break;
 			}
 			case R.id.radioButton48:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_hi_res_textures),2);
				break;
 			}
 			case R.id.radioButton69:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_model),0);
				break;
 			}
 			case R.id.radioButton70:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_model),1);
				break;
 			}
 			case R.id.radioButton71:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_model),2);
				break;
 			}
 			case R.id.radioButton72:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_model),3);
				break;
 			}
 			case R.id.radioButton73:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_model),4);
				break;
 			}
 			case R.id.radioButton74:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_squared_textures),false);
				break;
 			}
 			case R.id.radioButton75:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_squared_textures),true);
				break;
 			}
 			case R.id.radioButton76:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_3d_background),false);
				break;
 			}
 			case R.id.radioButton77:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_3d_background),true);
				break;
 			}
 			case R.id.radioButton78:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_lighting),false);
				break;
 			}
 			case R.id.radioButton79:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_lighting),true);
				break;
 			}
 			case R.id.radioButton80:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_lens_flare),false);
				break;
 			}
 			case R.id.radioButton81:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_lens_flare),true);
				break;
 			}
 			case R.id.radioButton82:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_shader),false);
				break;
 			}
 			case R.id.radioButton83:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_graphics_shader),true);
				break;
 			}
 			case R.id.radioButton84:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_swap),false);
				break;
 			}
 			case R.id.radioButton85:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_swap),true);
				break;
 			}
 			case R.id.radioButton86:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_mipmap),false);
				break;
 			}
 			case R.id.radioButton87:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_mipmap),true);
				break;
 			}
 			case R.id.radioButton88:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_color_depth),false);
				break;
 			}
 			case R.id.radioButton89:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_color_depth),true);
				break;
 			}
 			case R.id.radioButton90:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_filtering),false);
				break;
 			}
 			case R.id.radioButton91:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_filtering),true);
				break;
 			}
 			case R.id.radioButton92:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_compression),false);
				break;
 			}
 			case R.id.radioButton93:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_compression),true);
				break;
 			}
 			case R.id.radioButton94:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_compression_etc1),false);
				break;
 			}
 			case R.id.radioButton95:
 			{
		    	changeSetting(res.getString(R.string.earthify_3d_settings_advanced_texture_compression_etc1),true);
				break;
 			}
 		}
 		
 		// Refresh data
 		loadSettings();
	}
	
	/**
	 * A premium option is stored only if its unlock flag in preferences is true or DEVELOPER_MODE
	 * is set. Otherwise the matching purchase flow starts and nothing is written. The final
	 * loadSettings then re-checks the stored choice, so a locked button that was tapped does not
	 * stay checked.
	 */
	public void onPremiumRadioButtonClick(View view)
	{
 		// Get resources
 		Resources res = getResources();
		
 		// Get the preferences
        SharedPreferences prefs = getSharedPreferences(res.getString(R.string.earthify_3d_settings),Context.MODE_PRIVATE);
        
 		// Check which radio button was clicked
 		switch(view.getId())
 		{
 			case R.id.radioButton96:
 			{
 				// Lens flare size 0 to 2 comes from radioButton96 to 98. An unlock flag that is
 				// missing from the file reads as false through the default.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_lens_flare_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_lens_flare_size),0);
 				}
 				else
 				{
 					// Starts the purchase on a worker thread and returns at once, so the
 					// loadSettings below runs before any purchase screen appears.
 					purchaseLensFlareSize();
 				}
				break;
 			}
 			case R.id.radioButton97:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_lens_flare_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_lens_flare_size),1);
 				}
 				else
 				{
 					purchaseLensFlareSize();
 				}
				break;
 			}
 			case R.id.radioButton98:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_lens_flare_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_lens_flare_size),2);
 				}
 				else
 				{
 					purchaseLensFlareSize();
 				}
				break;
 			}
 			case R.id.radioButton99:
 			{
 				// The visualizer checkbox is gated on the lens flare size unlock flag and offers
 				// that same purchase. It stores the negation of the stored visualizer value rather
 				// than reading the checkbox, so each unlocked click toggles it.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_lens_flare_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_visualizer),!prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_visualizer), false));
 				}
 				else
 				{
 					purchaseLensFlareSize();
 				}
				break;
 			}
 			case R.id.radioButton100:
 			{
 				// Moon size 0 to 2 comes from radioButton100 to 102 and checks its own unlock
 				// flag, which onActivityResult sets for request code 1003.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_size),0);
 				}
 				else
 				{
 					purchaseMoonSize();
 				}
				break;
 			}
 			case R.id.radioButton101:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_size),1);
 				}
 				else
 				{
 					purchaseMoonSize();
 				}
				break;
 			}
 			case R.id.radioButton102:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_size),2);
 				}
 				else
 				{
 					purchaseMoonSize();
 				}
				break;
 			}
 			case R.id.radioButton103:
 			{
 				// Sun size 0 to 2 comes from radioButton103 to 105, unlocked through request code
 				// 1004.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_size),0);
 				}
 				else
 				{
 					purchaseSunSize();
 				}
				break;
 			}
 			case R.id.radioButton104:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_size),1);
 				}
 				else
 				{
 					purchaseSunSize();
 				}
				break;
 			}
 			case R.id.radioButton105:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_size), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_size),2);
 				}
 				else
 				{
 					purchaseSunSize();
 				}
				break;
 			}
 			case R.id.radioButton106:
 			{
 				// Battery saver is the four-level premium group. radioButton106 to 109 store 0 to
 				// 3, unlocked through request code 1005.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_battery_saver), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_battery_saver),0);
 				}
 				else
 				{
 					purchaseBatterySaver();
 				}
				break;
 			}
 			case R.id.radioButton107:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_battery_saver), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_battery_saver),1);
 				}
 				else
 				{
 					purchaseBatterySaver();
 				}
				break;
 			}
 			case R.id.radioButton108:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_battery_saver), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_battery_saver),2);
 				}
 				else
 				{
 					purchaseBatterySaver();
 				}
				break;
 			}
 			case R.id.radioButton109:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_battery_saver), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_battery_saver),3);
 				}
 				else
 				{
 					purchaseBatterySaver();
 				}
				break;
 			}
 			case R.id.radioButton110:
 			{
 				// Moon distance 0 to 2 comes from radioButton110 to 112, unlocked through request
 				// code 1006.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_distance),0);
 				}
 				else
 				{
 					purchaseMoonDistance();
 				}
				break;
 			}
 			case R.id.radioButton111:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_distance),1);
 				}
 				else
 				{
 					purchaseMoonDistance();
 				}
				break;
 			}
 			case R.id.radioButton112:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_moon_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_moon_distance),2);
 				}
 				else
 				{
 					purchaseMoonDistance();
 				}
				break;
 			}
 			case R.id.radioButton113:
 			{
 				// Sun distance 0 to 2 comes from radioButton113 to 115, unlocked through request
 				// code 1007.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_distance),0);
 				}
 				else
 				{
 					purchaseSunDistance();
 				}
				break;
 			}
 			case R.id.radioButton114:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_distance),1);
 				}
 				else
 				{
 					purchaseSunDistance();
 				}
				break;
 			}
 			case R.id.radioButton115:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sun_distance), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sun_distance),2);
 				}
 				else
 				{
 					purchaseSunDistance();
 				}
				break;
 			}
 			case R.id.radioButton116:
 			{
 				// The time multiplier stores 0 to 5 from radioButton116 to 121, unlocked through
 				// request code 1008.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),0);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton117:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),1);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton118:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),2);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton119:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),3);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton120:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),4);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton121:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_time_multiplier),5);
 				}
 				else
 				{
 					purchaseTimeMultiplier();
 				}
				break;
 			}
 			case R.id.radioButton122:
 			{
 				// Sensor cumulativity is the boolean premium option, false for radioButton122 and
 				// true for 123, unlocked through request code 1009.
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sensor_cumulativity), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sensor_cumulativity),false);
 				}
 				else
 				{
 					purchaseSensorCumulativity();
 				}
 				break;
 			}
 			case R.id.radioButton123:
 			{
 				if (prefs.getBoolean(res.getString(R.string.earthify_3d_settings_premium_unlock_sensor_cumulativity), false) || DEVELOPER_MODE)
 				{
 	 		    	changeSetting(res.getString(R.string.earthify_3d_settings_premium_sensor_cumulativity),true);
 				}
 				else
 				{
 					purchaseSensorCumulativity();
 				}
				break;
 			}
 		}
	
 		// Refresh data
		loadSettings();
	}
	
	/**
	 * First asks for this app's wallpaper service directly. If starting that screen throws, it
	 * falls back to the generic live wallpaper chooser, and it shows the toast only if that also
	 * throws. Request code 9999 sends the return to the wallpaper branch of onActivityResult.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onTest(View view)
	{
		try {
            // If no activity on the device handles this action, startActivityForResult throws
            // ActivityNotFoundException, and the catch below tries the chooser.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);                      
            String packageName = getPackageName();                                                          
            // The ComponentName pairs this app's package with the service's fully qualified class
            // name, which is the form the EXTRA_LIVE_WALLPAPER_COMPONENT extra expects.
            String className = LiveWallpaperService.class.getCanonicalName();                       
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));                     
            startActivityForResult(intent, 9999);     
        } catch (Exception e) {
            // The fallback chooser lists every installed live wallpaper, so the user has to pick
            // this one by hand.
            try
            {
                Intent intent = new Intent();                                                                   
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);                                                   
                startActivityForResult(intent, 9999);     
            }catch(Exception e1)
            {
                toaster("Unfortunately your homescreen launcher does not support Live Wallpapers",Toast.LENGTH_LONG);
            }
        }
	}

	/**
	 * Builds a credits text inside a ScrollView and shows it in a dialog. The negative button
	 * toggles debug mode and reports memory use, and the positive button just closes the dialog.
	 */
	public void onCredits(View view)
	{
		final TextView tv1 = new TextView(this);
		// Linkify.ALL makes the web addresses in the credits text tappable.
		tv1.setAutoLinkMask(Linkify.ALL);
		tv1.setGravity(Gravity.CENTER);
		// The end of the year range is read from the device clock each time the dialog opens.
		// Lines are joined with the platform line separator.
		tv1.setText("Copyright "+(char)169 +" 2015 - "+Calendar.getInstance().get(Calendar.YEAR)+System.getProperty("line.separator") +
				"Sam Placeholder"+System.getProperty("line.separator") +
				System.getProperty("line.separator") +
				"jPCT 3D Engine Library"+System.getProperty("line.separator") +
				"jPCT site: http://www.jpct.net"+System.getProperty("line.separator") +
				System.getProperty("line.separator") +
				"Milkyway Photograph Image"+System.getProperty("line.separator") +
				"Author: ESO / S.Brunier"+System.getProperty("line.separator") +
				"Licensed under: CC BY 4.0"+System.getProperty("line.separator") +
				"License site: https://creativecommons.org/licenses/by/4.0"+System.getProperty("line.separator") +
				"Photograph site: http://www.eso.org/public/images/eso0932a"+System.getProperty("line.separator") +
				System.getProperty("line.separator") +
				"Textures"+System.getProperty("line.separator") +
				"Source: The Celestia Motherlode"+System.getProperty("line.separator") +
				"CM site: http://www.celestiamotherlode.net"+System.getProperty("line.separator") +
				"Legal notice: http://www.celestiamotherlode.net/legal.html"+System.getProperty("line.separator") +
				System.getProperty("line.separator") +
				"Additional credits"+System.getProperty("line.separator") +
				"NASA"+System.getProperty("line.separator") +
				"NASA site: http://www.nasa.gov"+System.getProperty("line.separator") +
				"Wikipedia"+System.getProperty("line.separator") +
				"Wikipedia site: https://www.wikipedia.org"+System.getProperty("line.separator") +
				System.getProperty("line.separator") +
				"Privacy policy" + System.getProperty("line.separator") +
				"http://203.0.113.10/privacy_policy.htm");

		// Wrap the text in a scroll view so the links stay clickable in the dialog
		final ScrollView scr1 = new ScrollView(this);
		// The TextView goes inside the ScrollView, which becomes the dialog's content, so long
		// credits can scroll within the dialog.
		scr1.addView(tv1);
		
		// The label names the action, not the state: while DEBUG_MODE is false it reads "Debug
		// on".
		String debugButton = "Debug " + (DEBUG_MODE ? "off" : "on");

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
		dBuilder
		.setTitle("Credits")
		.setIcon(R.drawable.ic_launcher)
		.setView(scr1)
		.setNegativeButton(debugButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Toggles debug mode
				if (DEBUG_MODE)
				{
			        // Switching off sets the jPCT log level back to 2 and the GL debug level to 0,
			        // and switching on raises them to 3 and 1. These are static jPCT settings, so
			        // they affect every jPCT user in the process.
			        Logger.setLogLevel(2);
			        Config.glDebugLevel = 0;
				}
				else
				{
			        Logger.setLogLevel(3);
			        Config.glDebugLevel = 1;
				}
				// Flipped after the branch that tested the old value. The flag is static, so it
				// survives this activity being recreated within the same process.
				DEBUG_MODE = !DEBUG_MODE;
	            // Amount of memory in bytes
				toaster("Memory (bytes) used by app: "+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())+"/"+Runtime.getRuntime().maxMemory(),Toast.LENGTH_LONG);
				// Heap use in the toast is totalMemory minus freeMemory, shown against maxMemory.
				// Both figures come from the JVM runtime, not from GL texture memory.
				dialog.dismiss();
			}
		})
		.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// create and show run on the UI thread because onCredits is called as a view click
		// handler.
		AlertDialog dialog = dBuilder.create();
		dialog.show();
	}
	
	/**
	 * Looks up the item's SKU details with billing API version 3. For each entry returned, it
	 * opens the Play purchase screen with requestCode, so the outcome reaches onActivityResult.
	 * Remote calls run on a new thread to keep them off the UI thread, and their failures end in a
	 * "Failed." toast.
	 */
	private void purchase(final String item, final int requestCode)
	{
		
		// Covers both the time before onServiceConnected and any time after a disconnect. The
		// toast asks for a connection because a missing binder is the only thing checked here.
		if (billingService == null)
		{
			toaster("Please make sure you have an active internet connection! Try again later!",Toast.LENGTH_LONG);
		}
		else
		{
			
			// The query carries just the one requested SKU. ITEM_ID_LIST is the bundle key under
			// which the billing API reads the list of SKUs.
			ArrayList<String> potentialPurchase = new ArrayList<String>();
			potentialPurchase.add(item);
			final Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", potentialPurchase);
			
			// A plain Thread with no handle kept. Tapping twice starts two independent lookups and
			// can open two purchase screens.
			new Thread()
			{
				@Override
				public void run()
				{
					
					Bundle skuDetails = null;
					try
					{
						// Queries products of type "inapp" for this package. A RemoteException
						// shows the toast and ends the thread before the response is read.
						skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
					} catch (RemoteException e1)
					{
						e1.printStackTrace();
						toaster("Failed.",Toast.LENGTH_LONG);
						return;
					}
					// RESPONSE_CODE 0 means success in billing API version 3. DETAILS_LIST then
					// holds one JSON string per SKU found, each carrying a productId.
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0)
					{
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						// One pass per returned entry. With the single SKU queried above, this
						// loop opens at most one purchase screen.
						for (String thisResponse : responseList)
						{
							JSONObject object;
							try
							{
								object = new JSONObject(thisResponse);
								String sku = object.getString("productId");
								
								Bundle buyIntentBundle;
								try
								{
									// The developer payload is the current time in milliseconds as
									// text. BUY_INTENT holds the PendingIntent for the Play
									// purchase screen.
									buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", ""+System.currentTimeMillis());
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									try
									{
										// The outcome comes back to onActivityResult with this
										// requestCode, for example 1002 for lens_flare_size. The
										// three zeros leave the intent flags unchanged.
										startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
									} catch (IntentSender.SendIntentException e)
									{
										e.printStackTrace();
										toaster("Failed.",Toast.LENGTH_LONG);
									}
								} catch (RemoteException e)
								{
									e.printStackTrace();
									toaster("Failed.",Toast.LENGTH_LONG);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
								toaster("Failed.",Toast.LENGTH_LONG);
							}
						}
					}
					
				}
            }.start();
		}
		
	}
	
	/**
	 * Asks the billing service for owned in-app items and replays each known SKU through
	 * onActivityResult with RESULT_OK and null data, so restoring purchases reuses the unlock
	 * path. Runs on a new thread. changeSetting can run there, and removeAds posts its view work
	 * to the UI thread.
	 */
	public void onRefreshPurchases(View view)
	{
		
		// The null check is done inside the thread, unlike in purchase, so the connection toast
		// also goes through toaster's UI thread hop.
		new Thread() {
			@Override
			public void run()
			{
		
				// A service that is not yet bound or has disconnected gives only the toast.
				// Nothing stored is changed.
				if (billingService == null)
				{
					toaster("Please make sure you have an active internet connection! Try again later!",Toast.LENGTH_LONG);
				}
				else
				{
				
					Bundle ownedItems;
					try
					{
						// Passing a null continuation token asks the service for the first batch
						// of owned items.
						ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
						int response = ownedItems.getInt("RESPONSE_CODE");
						if (response == 0)
						{
							ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							// Each SKU string maps to the request code its purchase call uses,
							// from no_ads at 1001 to sensor_cumulativity at 1009. Unknown SKUs are
							// skipped, and an item already unlocked just has true written again.
							for (int c = 0; c != ownedSkus.size(); c++)
							{
								String current = ownedSkus.get(c);
								if (current.equals("no_ads"))
								{
									// Data is null here, which onActivityResult accepts because
									// its purchase branch reads only the request and result codes.
									onActivityResult(1001,RESULT_OK,null);
								}
								else if (current.equals("lens_flare_size"))
								{
									onActivityResult(1002,RESULT_OK,null);
								}
								else if (current.equals("moon_size"))
								{
									onActivityResult(1003,RESULT_OK,null);
								}
								else if (current.equals("sun_size"))
								{
									onActivityResult(1004,RESULT_OK,null);
								}
								else if (current.equals("battery_saver"))
								{
									onActivityResult(1005,RESULT_OK,null);
								}
								else if (current.equals("moon_distance"))
								{
									onActivityResult(1006,RESULT_OK,null);
								}
								else if (current.equals("sun_distance"))
								{
									onActivityResult(1007,RESULT_OK,null);
								}
								else if (current.equals("time_multiplier"))
								{
									onActivityResult(1008,RESULT_OK,null);
								}
								else if (current.equals("sensor_cumulativity"))
								{
									onActivityResult(1009,RESULT_OK,null);
								}
							}
						}
						// Shown after any call that did not throw, including one that returned a
						// non-zero response code.
						toaster("Refreshed all purchases!",Toast.LENGTH_LONG);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
						toaster("Failed to refresh purchases!",Toast.LENGTH_LONG);
					}
				}
			
			}
		}.start();
	}
	
	/**
	 * Request code 1001 makes onActivityResult store the no-ads flag and hide the banner at once.
	 * onCreate reads that flag on later launches.
	 */
	public void onRemoveAds(View view)
	{
		purchase("no_ads",1001);
	}
	
	public void removeAds()
	{
		// Change banner ad to invisible, on the UI thread since refreshing purchases calls this from its own thread
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Banner banner = (Banner)findViewById(R.id.startAppBanner);
				// GONE removes the banner from layout so it leaves no empty space, and the SDK's
				// own hideBanner is called on it as well.
				banner.setVisibility(View.GONE);
				banner.hideBanner();
			}
		});
	}
	
	/**
	 * The public handlers take a View so they can serve as click callbacks. Each one delegates to
	 * a private helper that onPremiumRadioButtonClick can also call without a View.
	 */
	public void onLensFlareSize(View view)
	{
		purchaseLensFlareSize();
	}
	
	/**
	 * lens_flare_size uses request code 1002. That single purchase unlocks both the lens flare
	 * size group and the visualizer checkbox.
	 */
	private void purchaseLensFlareSize()
	{
		purchase("lens_flare_size",1002);
	}
	
	public void onMoonSize(View view)
	{
		purchaseMoonSize();
	}
	
	private void purchaseMoonSize()
	{
		// moon_size uses request code 1003, which sets the moon size unlock flag.
		purchase("moon_size",1003);
	}
	
	public void onSunSize(View view)
	{
		purchaseSunSize();
	}
	
	private void purchaseSunSize()
	{
		// sun_size uses request code 1004.
		purchase("sun_size",1004);
	}
	
	public void onBatterySaver(View view)
	{
		purchaseBatterySaver();
	}
	
	private void purchaseBatterySaver()
	{
		// battery_saver uses request code 1005, which unlocks all four battery saver levels.
		purchase("battery_saver",1005);
	}


	public void onMoonDistance(View view)
	{
		purchaseMoonDistance();
	}
	
	private void purchaseMoonDistance()
	{
		// moon_distance uses request code 1006.
		purchase("moon_distance",1006);
	}

	public void onSunDistance(View view)
	{
		purchaseSunDistance();
	}
	
	private void purchaseSunDistance()
	{
		// sun_distance uses request code 1007.
		purchase("sun_distance",1007);
	}

	public void onTimeMultiplier(View view)
	{
		purchaseTimeMultiplier();
	}
	
	private void purchaseTimeMultiplier()
	{
		// time_multiplier uses request code 1008, which unlocks all six multiplier buttons.
		purchase("time_multiplier",1008);
	}

	public void onSensorCumulativity(View view)
	{
		purchaseSensorCumulativity();
	}
	
	private void purchaseSensorCumulativity()
	{
		// sensor_cumulativity uses request code 1009, the highest purchase code.
		purchase("sensor_cumulativity",1009);
	}
	
	/**
	 * Handles the purchase results (1001 to 1009) and the return from the wallpaper screen (9999).
	 * A purchase counts only with RESULT_OK, and the data intent is never read, which is why
	 * onRefreshPurchases can pass null. The 9999 branch runs whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlock the purchased feature
		if (resultCode == MainActivity.RESULT_OK)
        {
        	// Each purchase code sets exactly one unlock flag to true. Codes outside 1001 to 1009
        	// fall through and store nothing.
        	switch (requestCode)
        	{
        		case 1001:
        		{
        			// no_ads is the only unlock with an immediate visible effect. Besides storing
        			// the flag, the banner is hidden now rather than on the next launch.
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_no_ads),true);
        			removeAds();
        			break;
        		}
        		case 1002:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_lens_flare_size),true);
        			break;
        		}
        		case 1003:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_moon_size),true);
        			break;
        		}
        		case 1004:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_sun_size),true);
        			break;
        		}
        		case 1005:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_battery_saver),true);
        			break;
        		}
        		case 1006:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_moon_distance),true);
        			break;
        		}
        		case 1007:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_sun_distance),true);
        			break;
        		}
        		case 1008:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_time_multiplier),true);
        			break;
        		}
        		case 1009:
        		{
        			changeSetting(getResources().getString(R.string.earthify_3d_settings_premium_unlock_sensor_cumulativity),true);
        			break;
        		}
        	}
        }

		// Runs on any result, since backing out of the preview also returns here with
		// RESULT_CANCELED. It checks whether this app's wallpaper is the active one at that
		// moment.
		if (requestCode == 9999) {
			WallpaperManager wpm = WallpaperManager.getInstance(this);
			WallpaperInfo info = wpm.getWallpaperInfo();

			// Uses the same null-then-package test as onCreate. getWallpaperInfo gives null while
			// a static image is set.
			if (info != null && (info.getPackageName().equals(this.getPackageName())))
			{
				Log.d("E3D", "We're already running");

				// Shown each time the wallpaper screen returns while this app's wallpaper is
				// active, even if no setting was changed.
				toaster("The new settings will not be applied to the already running Live Wallpaper.",Toast.LENGTH_LONG);
			}
			else
			{
				Log.d("E3D", "We're not running");
				// Since the application is probably not running, try to clear possible not properly unloaded textures
				TextureManager.getInstance().flush();
			}
		}
	}
	
	/**
	 * All five request codes share one branch. When the first result is a grant, the branch checks
	 * fine location, audio recording and both storage permissions and requests each missing one
	 * under its own code. Those results return here too, so each grant re-runs the checks and
	 * skips permissions already held. A denial, or an empty result from a cancelled request, shows
	 * the warning toast.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
		case PERMS_REQUEST_1:
		case PERMS_REQUEST_2:
		case PERMS_REQUEST_3:
		case PERMS_REQUEST_4:
		case PERMS_REQUEST_5:
			{
			
				// Only grantResults[0] is read, which is enough because each request here asks for
				// a single permission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// shouldShowRequestPermissionRationale returns true after an earlier denial,
					// so a permission the user has already refused is not asked for again from
					// this branch.
					int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
					if (permissionCheck2 != PackageManager.PERMISSION_GRANTED)
					{
						// If the app has not already asked before for this permission
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
						{
							// Request access permission
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMS_REQUEST_2);
						}
					}
					// Audio recording is requested under PERMS_REQUEST_3, in the same sweep as the
					// location and storage checks.
					int permissionCheck3 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
					if (permissionCheck3 != PackageManager.PERMISSION_GRANTED)
					{
						// If the app has not already asked before for this permission
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
						{
							// Request access permission
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMS_REQUEST_3);
						}
					}
					// Storage read and write are requested under separate codes, 6669 and 6670, so
					// each result arrives on its own.
					int permissionCheck4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
					if (permissionCheck4 != PackageManager.PERMISSION_GRANTED)
					{
						// If the app has not already asked before for this permission
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							// Request access permission
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMS_REQUEST_4);
						}
					}
					int permissionCheck5 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck5 != PackageManager.PERMISSION_GRANTED)
					{
						// If the app has not already asked before for this permission
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// Request access permission
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMS_REQUEST_5);
						}
					}
				}
				else
				{
					// Any denial in the chain lands here, so refusing several permissions shows
					// this toast once per refusal.
					toaster("Ungranted permissions might influence the functionality of this app!",Toast.LENGTH_LONG);
				}
				
			break;
        }
		}
	}

}
