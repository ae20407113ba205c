/*
 * Checks the local notification plug-in under Robolectric: the posted notification's text, icon
 * and tap intent, and how the alarm's mode chooses the sound.
 */
package com.pelletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.EBrowserActivity;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class SkyNotificationTest {
	private EBrowserActivity activity;
	private SkyEUexLocalNotify plugin;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(EBrowserActivity.class);
		plugin = new SkyEUexLocalNotify(activity, activity.getBrowserView());
	}

	/**
	 * Posts an alarm built from notifyId and mode and returns the notification now held under
	 * SkyNotification.mId, so each call reads the latest post under that id.
	 */
	private Notification post(String notifyId, String mode) {
		plugin.notification(new String[] { "{\"notifyId\":\"" + notifyId
				+ "\",\"title\":\"Wake up\",\"content\":\"It is 7:00\",\"mode\":\"" + mode + "\"}" });
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(SkyNotification.mId);
	}

	@Test
	public void notificationShowsAlarmAndTapOpensEngine() throws Exception {
		Notification shown = post("wake", "system");
		assertEquals("Wake up", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("It is 7:00", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(EUExUtil.getResDrawableID("icon"), shown.getSmallIcon().getResId());
		// Posting records the alarm's notifyId against the id it was shown under.
		assertEquals(Integer.valueOf(SkyNotification.mId), SkyEUexLocalNotify.notifyIdMap.get("wake"));
		// Firing the tap intent starts EBrowserActivity, carrying the SkyAlerm under alarm_data.
		shown.contentIntent.send();
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(EBrowserActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("wake", ((SkyAlerm) opened.getSerializableExtra("alarm_data")).notifyId);
	}

	@Test
	public void soundFollowsMode() {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		Notification system = post("a", "system");
		assertEquals("content://media/internal/audio/media/6", system.sound.toString());
		// The same sound is also set on the notification's channel.
		assertEquals(system.sound, manager.getNotificationChannel(system.getChannelId()).getSound());
		// mode default sets the DEFAULT_SOUND flag, while none sets only DEFAULT_LIGHTS and leaves
		// the channel without a sound.
		assertEquals(Notification.DEFAULT_SOUND, post("b", "default").defaults);
		Notification none = post("c", "none");
		assertEquals(Notification.DEFAULT_LIGHTS, none.defaults);
		assertNull(manager.getNotificationChannel(none.getChannelId()).getSound());
		// mode is matched exactly, case included, so System, like the empty string, leaves both
		// sound and defaults unset.
		for (String unset : new String[] { "System", "" }) {
			Notification shown = post("d", unset);
			assertNull(shown.sound);
			assertEquals(0, shown.defaults);
		}
	}
}
