package com.funnyeasy.lib;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad library's full-screen ad: shows nothing. */
public class AdHelper {

	private String adId;

	public static AdHelper create(Context context, String adId) {
		AdHelper helper = new AdHelper();
		helper.adId = adId;
		return helper;
	}

	public static void show(AdHelper helper) {
		Log.i("AdHelper", "ad " + helper.adId);
	}
}
