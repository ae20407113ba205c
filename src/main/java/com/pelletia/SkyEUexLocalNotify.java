package com.pelletia;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

/**
 * Local notification plugin: posts alarms through SkyNotification.
 */
public class SkyEUexLocalNotify extends EUExBase {
	/** Each alarm's notifyId to the notification id it was posted under. */
	static final Map<String, Integer> notifyIdMap = new HashMap<String, Integer>();

	public SkyEUexLocalNotify(Context context, EBrowserView view) {
		super(context, view);
	}

	public static void addToMap(String notifyId, int id) {
		notifyIdMap.put(notifyId, id);
	}

	/**
	 * Posts the alarm given as JSON {"notifyId", "title", "content", "mode"}.
	 */
	public void notification(String[] params) {
		try {
			JSONObject json = new JSONObject(params[0]);
			SkyAlerm alerm = new SkyAlerm();
			alerm.notifyId = json.optString("notifyId");
			alerm.title = json.optString("title");
			alerm.content = json.optString("content");
			alerm.mode = json.optString("mode");
			SkyNotification.notification(mContext, alerm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean clean() {
		return true;
	}
}
