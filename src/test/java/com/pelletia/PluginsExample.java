/*
 * Runs every plug-in through one scripted session and prints, after each step, the javascript:
 * URLs the page received since the step before. Each step calls plug-in methods. Then call() waits
 * and reads the page through Page.received, which idles the main looper. It prints only the
 * entries past the printed counter. The order is fixed: music from service start to stop, SMS
 * codes, a local notification, then the wheel picker.
 */
package com.pelletia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.pelletia.music.EUExMusicColor;
import com.pelletia.music.MusicService;
import com.pelletia.music.ShadowDeviceVisualizer;
import com.zenvedex.EUExSkyWheel;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.zywx.wbpalmstar.engine.EBrowserActivity;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The example, kept out of the test run: it does the engine's part under Robolectric, which
 * stands in for Android and the device. It opens EBrowserActivity, creates each plug-in with its
 * EBrowserView, calls their methods as page JavaScript would and prints every javascript: that
 * the page receives. Start it with: mvn -q test -Dtest=PluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {
	/**
	 * Only grows, so each URL is printed once, under the step that caused it.
	 */
	private int printed;

	private void call(String method) throws InterruptedException {
		// Lets work on other threads, such as the colour timer, reach the page before it is read.
		Thread.sleep(100);
		List<String> js = Page.received();
		System.out.println(method);
		for (; printed < js.size(); printed++) {
			System.out.println("    page: " + js.get(printed));
		}
	}

	@Test
	public void run() throws Exception {
		EBrowserActivity activity = Robolectric.setupActivity(EBrowserActivity.class);
		EBrowserView page = activity.getBrowserView();

		// Every source reports a 3000 ms track with no preparation delay, so the later
		// three-second idle plays it to the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		EUExMusicColor music = new EUExMusicColor(activity, page);
		music.startServer(new String[0]);
		// Robolectric only records the service start, so the controller builds the service from
		// that intent and runs create and onStartCommand on it.
		ServiceController<MusicService> server = Robolectric.buildService(MusicService.class,
				shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// The second argument is the start position in seconds.
		music.startPlayMusic(new String[] { "/sdcard/Music/song.mp3", "1" });
		call("uexMusicColor.startPlayMusic(\"/sdcard/Music/song.mp3\", \"1\")");
		ShadowDeviceVisualizer.capture(server.get().mVisualizer, 10);
		call("(the device captures sound)");
		music.pauseMusic(new String[0]);
		call("uexMusicColor.pauseMusic()");
		music.continuePlayMusic(new String[] { "1" });
		call("uexMusicColor.continuePlayMusic(\"1\")");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		call("(the track ends)");
		music.getSongs(new String[0]);
		call("uexMusicColor.getSongs()");
		music.stopMusic(new String[0]);
		call("uexMusicColor.stopMusic()");
		music.stopServer(new String[0]);
		// The stop is only recorded too, so the controller destroys the service itself.
		server.destroy();
		call("uexMusicColor.stopServer()");

		UexMobSMS sms = new UexMobSMS(activity, page);
		sms.init(new String[] { "key", "secret" });
		sms.getVerificationCode(new String[] { "13800138000", "86" });
		call("uexMobSMS.getVerificationCode(\"13800138000\", \"86\")");
		// The same number asked for again at once gets an error code instead of success.
		sms.getVerificationCode(new String[] { "13800138000", "86" });
		call("uexMobSMS.getVerificationCode(\"13800138000\", \"86\")");
		sms.getVerificationCode(new String[] { "12ab", "86" });
		call("uexMobSMS.getVerificationCode(\"12ab\", \"86\")");

		String alarm = "{\"notifyId\":\"wake\",\"title\":\"Wake up\",\"content\":\"It is 7:00\",\"mode\":\"default\"}";
		new SkyEUexLocalNotify(activity, page).notification(new String[] { alarm });
		call("SkyEUexLocalNotify.notification('" + alarm + "')");
		Notification shown = shadowOf(activity.getSystemService(NotificationManager.class))
				.getNotification(SkyNotification.mId);
		System.out.println("    notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ shown.extras.getCharSequence(Notification.EXTRA_TEXT));

		String picker = "{\"lDatas\":[\"A\",\"B\",\"C\"],\"rDatas\":[\"X\",\"Y\",\"Z\"],\"title\":\"Pick\","
				+ "\"lBtnTitle\":\"Cancel\",\"rBtnTitle\":\"OK\",\"lSelectIndex\":1,\"rSelectIndex\":2}";
		new EUExSkyWheel(activity, page).open(new String[] { picker });
		call("uexSkyWheel.open('" + picker + "')");
		// Taps OK on the picker, which was opened at left index 1 and right index 2.
		activity.findViewById(EUExUtil.getResIdID("r_btn")).performClick();
		call("(OK is tapped)");
	}
}
