package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Stand-in for the ad service's banner: shows nothing, and tells its listener that an ad loaded. */
public class AdView extends View {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		Log.i("AdView", "banner " + adUnitId);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.b();
		}
	}

	/** destroy */
	public void a() {
	}

	/** pause */
	public void b() {
	}

	/** resume */
	public void c() {
	}
}
