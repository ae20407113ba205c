/*
 * Plays one audio source at a time with MediaPlayer and attaches an Equalizer and a Visualizer to
 * its audio session, turning each FFT capture into a single level. Commands arrive as broadcasts.
 * ServiceReceiver accepts them only with this package's name and the in-process BROADCAST_TOKEN,
 * and reads the source and position from static fields that EUExMusicColor sets. While music
 * plays, a daemon Timer fires every SLEEP_TIME ms, hands the latest level to MusicColorBridge and
 * forwards any non-null result to the page. Status codes go to the page through
 * EUExMusicColor.callback2Js. The static getSongList builds a JSON song list from MediaStore.
 */
package com.pelletia.music;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MusicService extends Service implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener {
	public MediaPlayer mp;
	static AssetFileDescriptor assetFileDescriptor;
	public Visualizer mVisualizer;
	public Equalizer mEqualizer;
	static int musicType;
	static int musicGroupID;
	static int musicDevAddr;
	static int musicDevFilter;
	static String musicUrl;
	static String appId;
	private ServiceReceiver receiver;
	public static ArrayList<AudioInfo> audioInfoList = new ArrayList<AudioInfo>();
	static int musicTime;
	private Timer mScanTimer;
	/**
	 * -1 means no new level since the last send; onFftDataCapture writes it, ScanTask consumes and
	 * resets it, and stopTimer clears it.
	 */
	private static int mVisualizerData = -1;
	private int _visualizerCount = 20;
	private static boolean isStartTimer;
	private ScanTask mScanTask = null;
	public static int SLEEP_TIME = 50;
	private static boolean lockData = false;
	/**
	 * Random 130-bit value in base 32, made once when the class loads; EUExMusicColor reads this
	 * same field, and ServiceReceiver ignores broadcasts that lack it.
	 */
	static final String BROADCAST_TOKEN = new BigInteger(130,
			new SecureRandom()).toString(32);

	/**
	 * Status codes are sent to the page as decimal strings, for example MUSIC_START as "4".
	 */
	public static final byte MUSIC_PAUSE = 5;
	public static final byte MUSIC_STOP = 6;
	private static final byte MUSIC_START = 4;
	private static final byte MUSIC_COMPLETE = 7;
	private static final byte MUSIC_REQUEST_PERMISSION = 3;
	private static final byte READ_EXTERNAL_PERMISSION = 8;

	@Override
	public void onCreate() {
		Log.e("uexMusicColor", "onCreate====+++++++++++++====");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registered here, not in onCreate, so commands are handled only after startService. A
		// repeated startService replaces the receiver, so each command is handled once.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new ServiceReceiver();
		IntentFilter f = new IntentFilter();
		f.addAction("music_init_and_play2");
		f.addAction("music_play_now2");
		f.addAction("music_pause2");
		f.addAction("music_stop2");
		registerReceiver(receiver, f);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("uexMusicColor", "onDestroy====+++++++++++++====");
		// The page is told first, with an empty argument, and then the receiver is removed, so
		// later commands are ignored.
		EUExMusicColor.callback2Js(EUExMusicColor.serverDetoryCallBack, "");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		stopTimer();
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
	}

	/*
	 * 定时将波形数据转换后回调至js
	 */

	class ScanTask extends TimerTask {
		@SuppressLint({ "NewApi", "InlinedApi" })
		public void run() {
			// Skips a tick while an earlier run is still sending.
			if (lockData) {
				return;
			}
			// Sends only a level captured since the last tick and resets the field afterwards, so
			// ticks with no new capture send nothing.
			if (mVisualizerData != -1) {
				lockData = true;
				String result = MusicColorBridge.getInstance()
						.setSendMusicData(mVisualizerData);
				if (result != null) {
					EUExMusicColor.callback2Js(
							EUExMusicColor.colorChangeCallBack, result);
				}
				mVisualizerData = -1;
				lockData = false;
			}
		}
	}

	/**
	 * 初始化音乐参数，准备播放。
	 */

	@SuppressLint({ "NewApi", "InlinedApi" })
	private void initMusic() {
		// Tears down any previous player and its effects, so each init starts from a fresh player.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			if (mVisualizer != null) {
				mVisualizer.setEnabled(false);
				mVisualizer.release();
				mVisualizer = null;
			}
			if (mEqualizer != null) {
				mEqualizer.setEnabled(false);
				mEqualizer.release();
				mEqualizer = null;
			}
			mp.release();
			mp = null;
		}
		try {
			mp = new MediaPlayer();
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A null musicUrl selects the asset descriptor; if that is also null, the call throws
			// and the catch below reports code 7.
			if (musicUrl == null) {
				mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
			} else {
				mp.setDataSource(musicUrl);
			}
			mp.setOnErrorListener(this);
			mp.setOnCompletionListener(this);
			mp.setScreenOnWhilePlaying(true);
			mp.prepareAsync();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					// Playback starts only after the effects attach to the new session. If they
					// cannot be created, the player is discarded and code 3 is sent instead of
					// playing.
					if (setupVisualizerFxAndUI()) {
						mEqualizer.setEnabled(true);
						mVisualizer.setEnabled(true);
						play();
						startTimer();
					} else {
						mp.reset();
						mp.release();
						mp = null;
						EUExMusicColor.callback2Js(
								EUExMusicColor.musicCallBack,
								MUSIC_REQUEST_PERMISSION + "");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The same code as a source that fails while loading, through onError and onCompletion.
			EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
					MUSIC_COMPLETE + "");
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, which releases everything and
	 * reports code 7.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("uexMusicColor", "-----------onError----what:" + what);
		return false;
	}

	/**
	 * 播放完成操作
	 */
	public void onCompletion(MediaPlayer arg0) {
		Log.i("uexMusicColor", "---------------MediaPlayer onCompletion");
		// Does the same teardown as stopMusic but reports code 7 rather than 6.
		mp.stop();
		mp.release();
		mp = null;
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
		EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
				MUSIC_COMPLETE + "");
		stopTimer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 播放音乐，并发送音乐状态码至js
	 */
	private void play() {
		// Always seeks to musicTime, so a resume goes to the position the page sent, not to where
		// playback paused; for example 90 gives 90000 ms.
		mp.seekTo(musicTime * 1000);
		mp.start();
		EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
				MUSIC_START + "");
	}

	/**
	 * 停止播放 1、释放mp 2、释放timer 3、发送音乐状态码至js
	 */
	private void stopMusic() {
		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;
		}
		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
		stopTimer();
		EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
				MUSIC_STOP + "");
	}

	/**
	 * 暂停播放 1、发送音乐状态码至js 2、释放timer
	 */
	private void pause() {
		// Keeps the player and effects so a later play-now broadcast resumes with play(); only the
		// level timer stops.
		mp.pause();
		EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
				MUSIC_PAUSE + "");
		stopTimer();
	}

	/**
	 * 开启与音乐对应的波长长度定时器 1、 创建定时器 2、 创建定时器任务 3、 开启定时器，定时器任务 4、 设置定时器状态参数
	 */
	private void startTimer() {
		// Daemon timer. With the default SLEEP_TIME of 50 ms, at most 20 levels per second are
		// sent. A timer still running is cancelled first, so only one sends levels.
		stopTimer();
		mScanTimer = new Timer(true);
		mScanTask = new ScanTask();
		// No initial delay, so the first tick runs at once.
		mScanTimer.schedule(mScanTask, 0, SLEEP_TIME);
		isStartTimer = true;
	}

	/**
	 * 释放定时器，音乐播放结束时，需释放定时器 1、 取消定时器，定时器任务 2、 设置定时器状态参数
	 */
	private void stopTimer() {
		// The flag makes repeated stops harmless; clearing the level keeps a stale value from
		// being sent when the timer restarts.
		if (isStartTimer) {
			if (mScanTimer != null) {
				mScanTimer.cancel();
				mScanTimer = null;
			}
			if (mScanTask != null) {
				mScanTask.cancel();
				mScanTask = null;
			}
			isStartTimer = false;
			mVisualizerData = -1;
		}
	}

	/**
	 * 1、创建 mEqualizer 2、创建 mVisualizer 3、注册FFT数据监听
	 */
	@SuppressLint("NewApi")
	private boolean setupVisualizerFxAndUI() {
		try {
			mEqualizer = new Equalizer(0, mp.getAudioSessionId());
			mVisualizer = new Visualizer(mp.getAudioSessionId());
			// The Visualizer must be disabled while its capture size is set. It then uses the
			// largest supported size and receives only FFT data, at the highest capture rate.
			mVisualizer.setEnabled(false);
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			mVisualizer.setDataCaptureListener(this,
					Visualizer.getMaxCaptureRate(), false, true);
			mVisualizer.setEnabled(true);
			if (mVisualizer == null) {
				Log.e("uexMusicColor", "create visualizer error");
			}
			return true;
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			mVisualizer = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			mVisualizer = null;
		}
		return false;
	}

	/**
	 * 将音乐存储信息ArrayList转为json数组形式
	 * 
	 * @param infoArrayList
	 * @return
	 */
	private static String songListToJson(ArrayList<AudioInfo> infoArrayList) {
		JSONArray songs = new JSONArray();
		// 最多取1500条音乐
		int length = infoArrayList.size();
		// Caps the list at 1500 entries. Duration goes from milliseconds to whole seconds, so
		// 215432 becomes 215. A JSONException drops only that entry.
		if (length >= 1500) {
			length = 1500;
		}
		for (int i = 0; i < length; i++) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("name", infoArrayList.get(i).title);
				jo.put("url", infoArrayList.get(i).url);
				jo.put("artist", infoArrayList.get(i).artist);
				jo.put("time", infoArrayList.get(i).time / 1000);
				songs.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return songs.toString();
	}

	/**
	 * 获取手机音乐文件
	 * 
	 * @resolver：
	 * @return json格式的音乐列表
	 */
	public static String getSongList(ContentResolver resolver) {
		// The static list is emptied on every call and replaced when the query returns rows.
		if (!audioInfoList.isEmpty()) {
			audioInfoList.clear();
		}
		Cursor cursor = null;
		try {
			// id,扫描系统的文件
			cursor = resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.TITLE_KEY);
			if (cursor != null && cursor.moveToFirst()) {
				audioInfoList = new ArrayList<AudioInfo>();
				do {
					String isMusic = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
					// Only rows whose IS_MUSIC flag is set are considered.
					if (isMusic != null && !isMusic.equals("0")) {
						AudioInfo music = new AudioInfo();
						// 获得歌曲的id号
						music.songID = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Media._ID));
						// 获得歌曲的名字
						music.title = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.TITLE));
						// 获得歌曲的大小
						music.size = cursor.getLong(cursor
								.getColumnIndex(MediaStore.Audio.Media.SIZE));
						// 获得歌曲的时长
						music.time = cursor
								.getLong(cursor
										.getColumnIndex(MediaStore.Audio.Media.DURATION));
						// 获得歌曲的路径
						music.url = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						// 获得歌手
						music.artist = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						// Keeps a track if it is at least 0.8 MiB (838860.8 bytes) or at least
						// 60000 ms long; a 40 s file of 1 MB is kept, a 40 s clip of 500 KB is
						// not.
						if (music.size >= 0.8 * 1024 * 1024
								|| music.time >= 60 * 1000) {
							audioInfoList.add(music);
						}

					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// Any failure reports code 8. Tracks collected before the failure are still returned,
			// and null is returned if there are none.
			e.printStackTrace();
			Log.i("uexMusicColor", "Exception e:" + e.toString());
			EUExMusicColor.callback2Js(EUExMusicColor.musicCallBack,
					READ_EXTERNAL_PERMISSION + "");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!audioInfoList.isEmpty()) {
			return songListToJson(audioInfoList);
		} else {
			return null;
		}

	}

	/**
	 * Shared buffer for getFft; onFftDataCapture's parameter of the same name hides it.
	 */
	byte[] bytes = new byte[512];// DSP波形

	/**
	 * Polls the Visualizer every 20 ms on a Handler bound to the calling thread's looper and
	 * computes the same level as onFftDataCapture into mVisualizerData.
	 */
	private void getFft() {
		final Handler handler = new Handler();// 每隔20毫秒取波形图的byte数组
		handler.postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (mVisualizer != null) {
					mVisualizer.getFft(bytes);
					byte[] model = new byte[_visualizerCount];

					model[0] = (byte) Math.abs(bytes[1]);

					int j = 2;
					for (int i = 1; i < _visualizerCount;) {
						model[i] = (byte) Math.hypot(bytes[j], bytes[j + 1]);
						j += 2;
						i++;
					}
					// normalize the magnitudes
					int tmp = 0;
					int max = 0;
					for (int i = 0; i < Visualizer.getCaptureSizeRange()[0] - 1; i++) {
						bytes[i] = (byte) Math.hypot(bytes[i], bytes[i + 1]);
						tmp += bytes[i];
						int b = Math.abs(bytes[i]) * 2;
						if (max < b) {
							max = b;
						}

					}
					if (tmp / Visualizer.getCaptureSizeRange()[0] < 6) {
						tmp = tmp * 5 / Visualizer.getCaptureSizeRange()[0];
					} else if (tmp / Visualizer.getCaptureSizeRange()[0] < 10) {
						tmp = tmp * 8 / Visualizer.getCaptureSizeRange()[0];
					} else {
						tmp = tmp * 10 / Visualizer.getCaptureSizeRange()[0];
					}
					mVisualizerData = (tmp > 255) ? 255 : tmp;
				}
				handler.postDelayed(this, 20);
			}
		}, 20);
	}

	/**
	 * DSP波形
	 */
	public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
		byte[] model = new byte[_visualizerCount];

		// In FFT data, bytes[0] and bytes[1] are the real parts at DC and at the Nyquist
		// frequency, followed by real and imaginary pairs, so model holds the magnitudes of the
		// first 20 bins.
		model[0] = (byte) Math.abs(bytes[1]);

		int j = 2;
		for (int i = 1; i < _visualizerCount;) {
			model[i] = (byte) Math.hypot(bytes[j], bytes[j + 1]);
			j += 2;
			i++;
		}
		// normalize the magnitudes
		int tmp = 0;
		int max = 0;
		for (int i = 0; i < Visualizer.getCaptureSizeRange()[0] - 1; i++) {
			// Reads bytes[i] before overwriting it and bytes[i+1] before it is touched, so each
			// step uses the overlapping original pairs (0,1), (1,2) and so on; the byte cast wraps
			// magnitudes above 127.
			bytes[i] = (byte) Math.hypot(bytes[i], bytes[i + 1]);
			tmp += bytes[i];
			int b = Math.abs(bytes[i]) * 2;
			if (max < b) {
				max = b;
			}

		}
		// Scales by the average magnitude N = getCaptureSizeRange()[0]. If N were 128, a sum of
		// 640 (average 5) gives 640*5/128 = 25, a sum of 1024 (average 8) gives 64, and a sum of
		// 3840 gives 300, capped to 255.
		if (tmp / Visualizer.getCaptureSizeRange()[0] < 6) {
			tmp = tmp * 5 / Visualizer.getCaptureSizeRange()[0];
		} else if (tmp / Visualizer.getCaptureSizeRange()[0] < 10) {
			tmp = tmp * 8 / Visualizer.getCaptureSizeRange()[0];
		} else {
			tmp = tmp * 10 / Visualizer.getCaptureSizeRange()[0];
		}
		mVisualizerData = (tmp > 255) ? 255 : tmp;
	}

	/**
	 * 获取频率显示
	 */
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
			int samplingRate) {
	}

	private int tmpSrc = 0;
	private int tmpCount = 0;
	private int tmpMin = 255;
	private int tmpMax = 0;

	@SuppressLint("NewApi")
	class ServiceReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			String pgName = intent.getStringExtra("packageName");
			// Drops broadcasts for another package name or without the matching token before
			// dispatching by action.
			if (pgName == null
					|| !pgName.equals(HeadUtil.getPackageName(context))) {
				return;
			}
			if (!BROADCAST_TOKEN.equals(intent.getStringExtra("token"))) {
				return;
			}
			if (intent.getAction().equals("music_init_and_play2")) {
				Log.e("uexMusicColor",
						"SERVICE_MUSIC_INIT_AND_PLAY====+++++++++++++====");
				initMusic();
			} else if (intent.getAction().equals("music_play_now2")) {
				// Resumes at musicTime; without a player the last source is loaded again.
				if (mp != null) {
					play();
					startTimer();
				} else {
					initMusic();
				}
			} else if (intent.getAction().equals("music_pause2")) {
				if (mp != null) {
					pause();
				} else {
					// Code 5 is reported even with no player, so the page always gets the paused
					// status.
					EUExMusicColor.callback2Js(
							EUExMusicColor.musicCallBack,
							MUSIC_PAUSE + "");
				}
			} else if (intent.getAction().equals("music_stop2")) {
				// Reports code 6 even when nothing was playing.
				stopMusic();
			}
		}
	}

}
