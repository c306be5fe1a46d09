package com.umeng.message;

import android.content.Context;

/** Stand-in for the push service's registration: this device is never registered. */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return null;
	}
}
