/*
 * Shows a panel with two scrolling wheels, a title, two subtitles and two buttons, all filled from
 * one ViewData when the view is built. Each wheel gets its own item list and optional starting
 * index. Pressing either button reads both wheels' current items and passes them to the callback,
 * with 0 for the left button and 1 for the right.
 */
package com.zenvedex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class WheelFrameLayout extends FrameLayout {
	private WheelView wheelView1;
	private WheelView wheelView2;
	private EUExSkyWheel.OnWheelCb mListener;
	private ViewData data;
	private Context mContext;

	public WheelFrameLayout(Context context, ViewData data, EUExSkyWheel.OnWheelCb mListener) {
		super(context);
		mContext = context;
		this.data = data;
		this.mListener = mListener;

		initView();
	}

	private void initView() {
		// 初始化布局
		LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_wheel_view"), this, true);

		wheelView1 = findViewById(EUExUtil.getResIdID("wheelView1"));
		wheelView1.setOffset(2);
		// Arrays.asList wraps the array as a fixed-size list backed by it, without copying the
		// elements.
		wheelView1.setItems(Arrays.asList(data.getlDatas()));
		wheelView1.setOnWheelViewListener(
				new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
					}
				});
		wheelView2 = findViewById(EUExUtil.getResIdID("wheelView2"));
		wheelView2.setOffset(2);
		wheelView2.setItems(Arrays.asList(data.getrDatas()));
		wheelView2.setOnWheelViewListener(
				new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
					}
				});

		((TextView) findViewById(EUExUtil.getResIdID("title"))).setText(data.getTitle());
		((TextView) findViewById(EUExUtil.getResIdID("l_subTitle"))).setText(data.getlSubtitle());
		((TextView) findViewById(EUExUtil.getResIdID("r_subTitle"))).setText(data.getrSubtitle());
		TextView l_btn = findViewById(EUExUtil.getResIdID("l_btn"));
		l_btn.setText(data.getlBtnTitle());
		TextView r_btn = findViewById(EUExUtil.getResIdID("r_btn"));
		r_btn.setText(data.getrBtnTitle());

		l_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selections are read at click time, so the callback always gets the wheels'
				// positions at that moment.
				mListener.onWheelCb(0, wheelView1.getSelectedItem(),wheelView2.getSelectedItem());
			}
		});

		r_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onWheelCb(1,wheelView1.getSelectedItem(),wheelView2.getSelectedItem());
			}
		});
		// An index of 0 makes no call, so the wheel keeps whatever position setItems left it at.
		if (data.getlSelectIndex() != 0) {
			wheelView1.setSelection(data.getlSelectIndex());
		}
		if (data.getrSelectIndex() != 0) {
			wheelView2.setSelection(data.getrSelectIndex());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this layout, so it does not pass to
		// views underneath.
		return true;
	}
}
