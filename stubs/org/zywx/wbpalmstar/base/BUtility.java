package org.zywx.wbpalmstar.base;

/**
 * Stand-in for the engine's path and text helpers.
 */
public class BUtility {
	/**
	 * "res://a.mp3" of widget "widget/" gives "widget/wgtRes/a.mp3", its path in assets; every
	 * widget of this stand-in is in assets, whatever its type.
	 */
	public static String makeRealPath(String path, String widgetPath, int wgtType) {
		return widgetPath + "wgtRes/" + path.substring("res://".length());
	}

	/** Escapes text for use inside a quoted JS string literal. */
	public static String transcoding(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
