package org.zywx.wbpalmstar.engine;

import android.app.Activity;
import android.os.Bundle;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Stand-in for the engine's activity, not the engine itself: it shows one EBrowserView, the page
 * that the plug-ins call back, and is what a tapped alarm opens.
 */
public class EBrowserActivity extends Activity {
	private EBrowserView mBrwView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EUExUtil.init(this);
		mBrwView = new EBrowserView(this);
		setContentView(mBrwView);
	}

	public EBrowserView getBrowserView() {
		return mBrwView;
	}
}
