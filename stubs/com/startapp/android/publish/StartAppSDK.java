/*
 * Stand-in for the StartApp ad SDK's entry point, which no registry serves. It keeps what
 * MainActivity passes and uses no network.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static String appId;
	public static boolean returnAds;

	public static void init(Activity activity, String appId, boolean returnAds) {
		StartAppSDK.appId = appId;
		StartAppSDK.returnAds = returnAds;
	}
}
