/*
 * Tests drive the EUExSkyWheel plugin inside a Robolectric browser activity. Each open call passes
 * one JSON string with two item lists, labels, start indexes and a scroll flag, then calls
 * Page.received(). The first two tests check the shown labels and the layout parent, then click a
 * button and compare the javascript string Page.last() returns. The third test uses WheelView
 * alone, selecting by setSelection and by settling after a lifted touch.
 */
package com.zenvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelletia.Page;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.EBrowserActivity;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class EUExSkyWheelTest {
	private EBrowserActivity activity;
	private EUExSkyWheel plugin;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(EBrowserActivity.class);
		plugin = new EUExSkyWheel(activity, activity.getBrowserView());
	}

	private TextView view(String name) {
		// Returns null once the picker is removed, which the first test checks after its click.
		return (TextView) activity.findViewById(EUExUtil.getResIdID(name));
	}

	private void open(int index, boolean withWebView) {
		// Both wheels get the same start index, so index 1 selects "B" and "Y".
		plugin.open(new String[] { "{\"lDatas\":[\"A\",\"B\",\"C\"],\"rDatas\":[\"X\",\"Y\",\"Z\"],"
				+ "\"title\":\"Pick\",\"lSubtitle\":\"Letter\",\"rSubtitle\":\"Axis\",\"lBtnTitle\":\"Cancel\","
				+ "\"rBtnTitle\":\"OK\",\"lSelectIndex\":" + index + ",\"rSelectIndex\":" + index
				+ ",\"isScrollWithWebView\":" + withWebView + "}" });
		Page.received();
	}

	@Test
	public void openShowsPickerAndRightButtonReportsItems() {
		open(1, false);
		String[] names = { "title", "l_subTitle", "r_subTitle", "l_btn", "r_btn" };
		String[] texts = { "Pick", "Letter", "Axis", "Cancel", "OK" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(texts[i], view(names[i]).getText().toString());
			assertTrue(view(names[i]).isShown());
		}
		assertTrue(activity.findViewById(EUExUtil.getResIdID("wheelView1")).isShown());
		assertTrue(activity.findViewById(EUExUtil.getResIdID("wheelView2")).isShown());
		view("r_btn").performClick();
		assertEquals("javascript:uexSkyWheel.onWheelCb(1,\"B\",\"Y\");", Page.last());
		assertNull(view("title"));
	}

	@Test
	public void pickerScrollsWithWebViewAndLeftButtonReportsFirstItems() {
		open(0, true);
		// With isScrollWithWebView true, the title sits three parents below the browser view.
		assertSame(activity.getBrowserView(), view("title").getParent().getParent().getParent());
		view("l_btn").performClick();
		assertEquals("javascript:uexSkyWheel.onWheelCb(0,\"A\",\"X\");", Page.last());
		// After the click, the picker has been removed from the browser view.
		assertEquals(0, activity.getBrowserView().getChildCount());
	}

	@Test
	public void wheelSelectsItemItSettlesOnOrIsSetTo() {
		WheelView wheel = new WheelView(activity, null);
		final String[] selected = new String[1];
		wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int index, String item) {
				selected[0] = index + item;
			}
		});
		wheel.setOffset(2);
		wheel.setItems(Arrays.asList("A", "B", "C", "D"));
		activity.setContentView(wheel);
		Page.received();
		// Before any setSelection, selectedIndex is still 0, so the first item is returned.
		assertEquals("A", wheel.getSelectedItem());
		wheel.setSelection(3);
		// setSelection scrolls in a posted runnable, so the looper must run before the scroll
		// shows: 3 * 40 = 120.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("D", wheel.getSelectedItem());
		assertEquals(120, wheel.getScrollY());
		// A row is 40 px at Robolectric's density; 70 px is nearest to the third item.
		wheel.scrollTo(0, 70);
		// ACTION_UP posts settle, which polls every 50 ms until scrollY stops, then picks
		// Math.round(70 / 40) = 2 and scrolls to 2 * 40 = 80.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2C", selected[0]);
		assertEquals("C", wheel.getSelectedItem());
		assertEquals(80, wheel.getScrollY());
	}
}
