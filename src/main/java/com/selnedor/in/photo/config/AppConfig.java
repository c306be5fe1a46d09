package com.selnedor.in.photo.config;

import com.selnedor.in.photo.R;

public class AppConfig {
	/** Folder of the camera's pictures and of the shared JPEG, and the title of saved pictures. */
	public static String saveFolder = "GhostPhoto";

	/** Drawable of ghost n is ghostPrefix + n, counted from 1. */
	public static String ghostPrefix = "ghost";

	/** The ghost list's thumbnails, in the order of n. */
	public static int[] ghostImages = { R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3, R.drawable.ghost4 };
}
