package com.funnyeasy.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ad library's screen helper: its handler closes the screen on message 3 (Back). */
public class AdManager {

	private Handler handler;

	public AdManager(Activity activity) {
		handler = new Handler(Looper.getMainLooper(), message -> {
			if (message.what == 3) {
				activity.finish();
			}
			return true;
		});
	}

	public Handler getHandler() {
		return handler;
	}

	public void onActivityResume() {
	}
}
