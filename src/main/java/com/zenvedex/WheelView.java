package com.zenvedex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows. offset empty rows stand above and below the items, so the
 * selected item shows in the middle of 2 * offset + 1 rows. A scroll settles on the nearest item,
 * which becomes the selection.
 */
public class WheelView extends ScrollView {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 0;
	private int lastScrollY = -1;
	private OnWheelViewListener onWheelViewListener;

	/** Runs after the finger lifts: once the scroll stops, snaps to the nearest item. */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			lastScrollY = -1;
			int index = Math.round(getScrollY() / (float) itemHeight);
			setSelection(index);
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(index, items.get(index));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = list;
		views.removeAllViews();
		for (int i = -offset; i < list.size() + offset; i++) {
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setTextColor(Color.BLACK);
			row.setText(i >= 0 && i < list.size() ? list.get(i) : "");
			views.addView(row, LayoutParams.MATCH_PARENT, itemHeight);
		}
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	/** Selects the item at index and scrolls it to the middle. */
	public void setSelection(final int index) {
		selectedIndex = index;
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, index * itemHeight);
			}
		});
	}

	public String getSelectedItem() {
		return items.get(selectedIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(settle);
			post(settle);
		}
		return super.onTouchEvent(ev);
	}
}
