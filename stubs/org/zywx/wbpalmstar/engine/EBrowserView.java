package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for the engine's page view: a WebView that logs each URL it loads under its tag, and
 * whose widget lives in the "widget/" folder of assets.
 */
public class EBrowserView extends WebView {
	public static final String TAG = "EBrowserView";
	private final Widget mWidget = new Widget();

	public static class Widget {
		public String m_widgetPath = "widget/";
		public int m_wgtType = 0;
	}

	public EBrowserView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public Widget getCurrentWidget() {
		return mWidget;
	}

	@Override
	public void loadUrl(String url) {
		Log.i(TAG, url);
		super.loadUrl(url);
	}
}
