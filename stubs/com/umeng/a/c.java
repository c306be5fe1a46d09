package com.umeng.a;

import android.content.Context;

/** Stand-in for the analytics service; a is the pause of a screen, b its resume. Records nothing. */
public class c {

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
