package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in for the engine's plug-in base: it runs callbacks in the page on the main thread.
 */
public abstract class EUExBase {
	public Context mContext;
	public EBrowserView mBrwView;

	public EUExBase(Context context, EBrowserView view) {
		mContext = context;
		mBrwView = view;
	}

	/** Runs js, a javascript: URL, in the page. */
	public void onCallback(final String js) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mBrwView.loadUrl(js);
			}
		});
	}

	/** Calls name(opCode,dataType,'data') in the page. */
	public void jsCallback(String name, int opCode, int dataType, String data) {
		onCallback("javascript:if(" + name + "){" + name + "(" + opCode + "," + dataType + ",'" + data + "');}");
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	protected abstract boolean clean();
}
