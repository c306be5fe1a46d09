package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the interstitial ad service: shows nothing. */
public class MobileCore {

	public static void showInterstitial(Activity activity, Object callback) {
		Log.i("MobileCore", "interstitial");
	}
}
