package com.pelletia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;
import org.zywx.wbpalmstar.engine.EBrowserView;

/** What the page has received: each javascript: URL that an EBrowserView loaded, in order. */
public class Page {
	public static List<String> received() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> js = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EBrowserView.TAG)) {
			js.add(item.msg);
		}
		return js;
	}

	public static String last() {
		List<String> js = received();
		return js.isEmpty() ? "" : js.get(js.size() - 1);
	}
}
