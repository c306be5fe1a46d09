/*
 * enable and setPushIntentServiceClass do nothing here. onAppStart only logs.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/** Stand-in for the push service: receives nothing. */
public class PushAgent {

	public static PushAgent getInstance(Context context) {
		return new PushAgent();
	}

	public void enable() {
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
	}

	public void onAppStart() {
		Log.i("PushAgent", "app start");
	}
}
