package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;

/**
 * Stand-in for the engine's resource lookup: the app's resource id of a name and type, or 0.
 */
public class EUExUtil {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static int getResID(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}
}
