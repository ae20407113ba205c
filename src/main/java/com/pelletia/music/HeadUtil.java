package com.pelletia.music;

import android.content.Context;

public class HeadUtil {
	/**
	 * The app's package name, carried by every command broadcast.
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
