package com.funnyeasy.lib;

import android.content.Context;

/** Stand-in for the ad library's ad rules: the free version shows ads, none counted as shown yet. */
public class PrefsUtil {

	public static void init(Context context) {
	}

	public static boolean isAdAllowed(Context context) {
		return true;
	}

	public static boolean checkAdShown(Context context) {
		return false;
	}
}
