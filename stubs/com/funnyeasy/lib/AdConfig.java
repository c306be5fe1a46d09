package com.funnyeasy.lib;

/** Stand-in for the ad library's settings. */
public class AdConfig {

	public static String dirName;
	public static String adIdOne;
	public static String adIdTwo;
	public static String appName;
	public static boolean debugEnabled;
	public static String adUnitPrefix = "ca-app-pub-0000000000000000";
}
