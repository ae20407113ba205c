package com.zenvedex;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

/**
 * Two-wheel picker plugin: shows a WheelFrameLayout and reports the button pressed with both
 * items to uexSkyWheel.onWheelCb.
 */
public class EUExSkyWheel extends EUExBase {
	private WheelFrameLayout wheelLayout;

	public interface OnWheelCb {
		void onWheelCb(int code, String lItem, String rItem);
	}

	public EUExSkyWheel(Context context, EBrowserView view) {
		super(context, view);
	}

	/**
	 * Opens the picker from the ViewData given as JSON under its field names. With
	 * isScrollWithWebView it scrolls with the page, else it stands over the activity's window.
	 */
	public void open(String[] params) {
		final ViewData data = new Gson().fromJson(params[0], ViewData.class);
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wheelLayout = new WheelFrameLayout(mContext, data, new OnWheelCb() {
					@Override
					public void onWheelCb(int code, String lItem, String rItem) {
						onCallback("javascript:uexSkyWheel.onWheelCb(" + code + ","
								+ JSONObject.quote(lItem) + "," + JSONObject.quote(rItem) + ");");
						((ViewGroup) wheelLayout.getParent()).removeView(wheelLayout);
					}
				});
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (data.isScrollWithWebView()) {
					mBrwView.addView(wheelLayout, params);
				} else {
					((Activity) mContext).addContentView(wheelLayout, params);
				}
			}
		});
	}

	@Override
	protected boolean clean() {
		return true;
	}
}
