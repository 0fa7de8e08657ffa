/*
 * Stand-in for the StartApp ad SDK's StartAppAd: only the splash switch that MainActivity calls.
 */
package com.startapp.android.publish;

public class StartAppAd {

	public static boolean splashDisabled;

	public static void disableSplash() {
		splashDisabled = true;
	}
}
