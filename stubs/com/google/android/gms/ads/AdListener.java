package com.google.android.gms.ads;

/** Stand-in for the ad service's listener; b() is called when an ad has loaded. */
public class AdListener {

	public void b() {
	}
}
