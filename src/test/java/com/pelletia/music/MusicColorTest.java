/*
 * Exercises the music plug-in under Robolectric: playback commands, colour levels made from
 * visualizer captures, song listing from the media store, the broadcast guard and the settings
 * shortcuts. setUp starts the service through the plug-in and builds it from the recorded intent.
 * Tests then read results as the javascript: URLs the page receives, mostly the last one. Colour
 * levels arrive from a timer off the main thread, so awaitColour polls for them. Playback events
 * are read after idling the main looper.
 */
package com.pelletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.provider.Settings;

import com.pelletia.Page;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.zywx.wbpalmstar.engine.EBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicColorTest {
	private static final String SONG = "/sdcard/Music/song.mp3";
	private EBrowserActivity activity;
	private EUExMusicColor plugin;
	private Intent started;
	private ServiceController<MusicService> server;

	@Before
	public void setUp() {
		// Every source reports a 5000 ms track with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
		activity = Robolectric.setupActivity(EBrowserActivity.class);
		plugin = new EUExMusicColor(activity, activity.getBrowserView());
		// Makes this instance the callback target, with a short colour interval.
		plugin.setSDK(new String[] { "20" });
		plugin.startServer(new String[0]);
		started = shadowOf(activity.getApplication()).getNextStartedService();
		// Robolectric only records the start, so the controller creates the service and runs
		// onStartCommand with start id 1.
		server = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		// Tests that destroy the server themselves set it to null so it is not destroyed twice.
		if (server != null) {
			server.destroy();
		}
	}

	private static String call(String function, String result) {
		// Builds the guarded form the page receives: the function is called with result only if it
		// exists.
		return "javascript:if(" + function + "){" + function + "(" + result + ");}";
	}

	private static String music(int code) {
		return call(EUExMusicColor.musicCallBack, "" + code);
	}

	/**
	 * Polls every 10 ms for up to about 2 s until the expected colour is last. It then returns
	 * whatever is last, so a failed assertion shows it.
	 */
	private static String awaitColour(int level) throws InterruptedException {
		String expected = call(EUExMusicColor.colorChangeCallBack, "" + level);
		for (int i = 0; i < 200 && !Page.last().equals(expected); i++) {
			Thread.sleep(10);
		}
		return Page.last();
	}

	/**
	 * seconds is the start position; Page.received idles the main looper so the playback callback
	 * has arrived before returning.
	 */
	private MusicService play(String url, int seconds) {
		plugin.startPlayMusic(new String[] { url, "" + seconds });
		Page.received();
		return server.get();
	}

	/** Released effects refuse calls. */
	private static void assertReleased(Visualizer visualizer, Equalizer equalizer) {
		assertThrows(IllegalStateException.class, visualizer::getEnabled);
		assertThrows(IllegalStateException.class, equalizer::getEnabled);
	}

	@Test
	public void startServerStartsServiceAndStopServerStopsIt() {
		assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
		// A second start leaves one receiver, so a command is handled once.
		server.startCommand(0, 2);
		plugin.stopMusic(new String[0]);
		assertEquals(1, Collections.frequency(Page.received(), music(6)));
		plugin.stopServer(new String[0]);
		assertEquals(started.getComponent(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
		// A fresh plug-in instance can stop the same service too.
		new EUExMusicColor(activity, activity.getBrowserView()).stopServer(new String[0]);
		assertEquals(started.getComponent(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
		server.destroy();
		server = null;
		// Destroying the service sends the destroy callback with an empty result.
		assertEquals(call(EUExMusicColor.serverDetoryCallBack, ""), Page.last());
	}

	@Test
	public void startPlayMusicPlaysSendsColourAndCompletes() throws Exception {
		MusicService service = play(SONG, 2);
		assertEquals(music(4), Page.last());
		assertTrue(service.mp.isPlaying());
		// A start position of 2 s puts the player at 2000 ms.
		assertEquals(2000, service.mp.getCurrentPosition());
		Visualizer visualizer = service.mVisualizer;
		Equalizer equalizer = service.mEqualizer;
		ShadowDeviceVisualizer.capture(service.mVisualizer, 5);
		// A capture whose bytes are all 5 yields level 55.
		assertEquals(call(EUExMusicColor.colorChangeCallBack, "55"), awaitColour(55));
		// Three seconds of looper time plays out the remaining 3000 ms of the 5000 ms track. That
		// gives code 7 and releases the effects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(music(7), Page.last());
		assertReleased(visualizer, equalizer);
	}

	@Test
	public void newTracksAndDestroyLeaveNoOldTimerOrEffects() throws Exception {
		MusicService service = play(SONG, 0);
		plugin.pauseMusic(new String[0]);
		Visualizer visualizer = service.mVisualizer;
		Equalizer equalizer = service.mEqualizer;
		// Starting another track releases the previous track's visualizer and equalizer.
		play(SONG, 0);
		assertReleased(visualizer, equalizer);
		play(SONG, 0);
		plugin.pauseMusic(new String[0]);
		Page.received();
		// A capture while paused sends no colour, so after 200 ms the pause code is still last.
		ShadowDeviceVisualizer.capture(service.mVisualizer, 4);
		Thread.sleep(200);
		assertEquals(music(5), Page.last());
		plugin.continuePlayMusic(new String[] { "0" });
		MediaPlayer player = service.mp;
		visualizer = service.mVisualizer;
		equalizer = service.mEqualizer;
		// Destroying the service ends the player and releases the effects of the track playing
		// then.
		server.destroy();
		server = null;
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertReleased(visualizer, equalizer);
	}

	@Test
	public void resPathPlaysFromWidgetAssetsAndMissingFileSendsNothing() {
		play("res://missing.mp3", 0);
		assertTrue(Page.received().isEmpty());
		play("res://beep.mp3", 0);
		assertEquals(music(4), Page.last());
	}

	@Test
	public void effectsThatCannotAttachGiveCode3() {
		// A null range keeps the effects from attaching: no player is kept and code 3 is sent.
		ShadowDeviceVisualizer.captureSizeRange = null;
		try {
			assertNull(play(SONG, 0).mp);
			assertEquals(music(3), Page.last());
		} finally {
			// Restores the static range so later tests get a working visualizer.
			ShadowDeviceVisualizer.captureSizeRange = new int[] { 128, 1024 };
		}
	}

	@Test
	public void pauseContinueAndStop() {
		// Pausing with nothing playing still sends 5.
		plugin.pauseMusic(new String[0]);
		assertEquals(music(5), Page.last());
		MusicService service = play(SONG, 0);
		plugin.pauseMusic(new String[0]);
		assertEquals(music(5), Page.last());
		assertFalse(service.mp.isPlaying());
		plugin.continuePlayMusic(new String[] { "3" });
		assertEquals(music(4), Page.last());
		assertTrue(service.mp.isPlaying());
		// Continuing with 3 seeks to 3000 ms.
		assertEquals(3000, service.mp.getCurrentPosition());
		plugin.stopMusic(new String[0]);
		assertEquals(music(6), Page.last());
		assertNull(service.mp);
		// Without a player, continuing loads the last source again.
		plugin.continuePlayMusic(new String[] { "1" });
		assertEquals(music(4), Page.last());
		assertEquals(1000, service.mp.getCurrentPosition());
	}

	@Test
	public void setSDKSetsColourIntervalOfNextPlayback() throws Exception {
		// Set before play so this playback uses a one-minute colour interval.
		plugin.setSDK(new String[] { "60000" });
		MusicService service = play(SONG, 0);
		// The timer's first tick, at once, finds no level; the next is a minute away.
		Thread.sleep(300);
		ShadowDeviceVisualizer.capture(service.mVisualizer, 10);
		Thread.sleep(300);
		// No colour arrived, so the start code is still last.
		assertEquals(music(4), Page.last());
	}

	@Test
	public void fftLevelScalesByAverageMagnitudeAndStopsAt255() throws Exception {
		MusicService service = play(SONG, 0);
		// Each pair is a byte value and its expected level: 3 gives 19, 10 gives 138 and 30 is
		// capped at 255.
		int[][] valueAndLevel = { { 3, 19 }, { 10, 138 }, { 30, 255 } };
		for (int[] c : valueAndLevel) {
			ShadowDeviceVisualizer.capture(service.mVisualizer, c[0]);
			assertEquals(call(EUExMusicColor.colorChangeCallBack, "" + c[1]), awaitColour(c[1]));
		}
	}

	/**
	 * Calls getSongs and decodes the JSON array from the callback's third argument.
	 */
	private JSONArray songs() throws Exception {
		plugin.getSongs(new String[0]);
		String js = Page.last();
		String prefix = "javascript:if(uexMusicColor.getSongsCallBack){uexMusicColor.getSongsCallBack(0,0,'";
		assertTrue(js, js.startsWith(prefix) && js.endsWith("');}"));
		// Drops the prefix and the four closing characters ');}.
		String data = js.substring(prefix.length(), js.length() - 4);
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			// A backslash escapes the next character, which is kept as is, so It\'s becomes It's
			// again.
			json.append(data.charAt(i) == '\\' ? data.charAt(++i) : data.charAt(i));
		}
		return new JSONArray(json.toString());
	}

	@Test
	public void getSongsSendsMediaStoreSongs() throws Exception {
		// Without a registered media provider the list is empty.
		assertEquals(0, songs().length());
		// Registers the test provider under the authority media so getSongs finds it.
		MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		store.addSong(1, "It's late", 4000000, 245999, SONG, "Band", "1");
		JSONObject song = songs().getJSONObject(0);
		assertEquals("It's late", song.getString("name"));
		assertEquals(SONG, song.getString("url"));
		assertEquals("Band", song.getString("artist"));
		// 245999 ms is reported as 245 whole seconds.
		assertEquals(245, song.getInt("time"));
	}

	@Test
	public void getSongsKeepsMusicOfAtLeast08MiBOr60sUpTo1500() throws Exception {
		MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// These are the bounds. 838860 bytes and 59999 ms both fall short, while 838861 bytes or
		// 60000 ms is enough on its own. A null is_music excludes a song of any size.
		store.addSong(1, "small and short", 838860, 59999, SONG, "", "1");
		store.addSong(2, "large", 838861, 1000, SONG, "", "1");
		store.addSong(3, "long", 1000, 60000, SONG, "", "1");
		store.addSong(4, "not music", 4000000, 245999, SONG, "", null);
		JSONArray songs = songs();
		assertEquals(2, songs.length());
		assertEquals("large", songs.getJSONObject(0).getString("name"));
		assertEquals("long", songs.getJSONObject(1).getString("name"));
		for (int i = 0; i < 1500; i++) {
			store.addSong(5 + i, "song", 4000000, 245999, SONG, "", "1");
		}
		// With 1502 songs that pass, the list holds 1500.
		assertEquals(1500, songs().length());
	}

	@Test
	public void broadcastsWithoutTokenOrPackageAreIgnored() {
		String pkg = activity.getPackageName();
		// Each broadcast lacks the right token or package name, so none is acted on.
		activity.sendBroadcast(new Intent("music_pause2").putExtra("packageName", pkg).putExtra("token", "guess"));
		activity.sendBroadcast(new Intent("music_pause2").putExtra("token", MusicService.BROADCAST_TOKEN));
		activity.sendBroadcast(new Intent("music_pause2").putExtra("packageName", "other.app")
				.putExtra("token", MusicService.BROADCAST_TOKEN));
		assertTrue(Page.received().isEmpty());
		// The same command sent through the plug-in still works.
		plugin.pauseMusic(new String[0]);
		assertEquals(music(5), Page.last());
	}

	@Test
	public void settingsScreensAndLog() {
		plugin.openAppInfo(new String[0]);
		plugin.jumpToSetting(new String[0]);
		for (int i = 0; i < 2; i++) {
			Intent settings = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			// Both calls open the app's details screen in Settings for this package.
			assertEquals("package:com.pelletia", settings.getDataString());
		}
		plugin.log(new String[] { "hello" });
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(EUExMusicColor.TAG);
		// log writes its argument under EUExMusicColor.TAG.
		assertEquals("hello", logs.get(logs.size() - 1).msg);
	}
}
