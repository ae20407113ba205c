/*
 * Exposes page-callable methods that start and stop a background music service and steer it by
 * broadcast intents. Each broadcast carries this app's package name and the service's
 * BROADCAST_TOKEN, and the service's receiver checks both before acting. The playback source and
 * position are passed by writing static fields of MusicService before sending the broadcast.
 * startServer must run first, because the receiver exists only after the service is started. The
 * static sdk field lets the service, which holds no plugin reference, push status codes and JSON
 * back to the page through callback2Js.
 */
package com.pelletia.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.zywx.wbpalmstar.base.BUtility;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class EUExMusicColor extends EUExBase {
	public static final String TAG = "uexMusicColor";
	/**
	 * Set by the first constructed instance and replaced by startPlayMusic, setSDK and getSongs,
	 * so service callbacks reach the page that last called one of these; while it is null,
	 * callback2Js does nothing.
	 */
	private static EUExMusicColor sdk;
	public static final String serverDetoryCallBack = "uexMusicColor.serverDetoryCallBack";
	public static final String getSongsCallBack = "uexMusicColor.getSongsCallBack";
	public static final String musicCallBack = "uexMusicColor.musicCallBack";
	public static final String colorChangeCallBack = "uexMusicColor.colorChangeCallBack";

	public EUExMusicColor(Context context, EBrowserView inParent) {
		super(context, inParent);
		if (sdk == null) {
			sdk = this;
		}
	}

	@Override
	protected boolean clean() {
		return true;
	}

	/**
	 * 回调至js
	 * 
	 * @param functionName
	 * @param result
	 */
	private void callBackPluginJs(String functionName, String result) {
		// Guards the call so nothing runs if the page has not defined the handler; for example
		// "uexMusicColor.musicCallBack" with result "4" becomes
		// "javascript:if(uexMusicColor.musicCallBack){uexMusicColor.musicCallBack(4);}". The
		// result is inserted unquoted, so an empty result makes a call with no argument.
		String jsCallback = "javascript:if(" + functionName + "){"
				+ functionName + "(" + result + ");}";
		sdk.onCallback(jsCallback);
	}

	/**
	 * 回调getSongs接口至js
	 * 
	 * @param result
	 *            : json格式的回调数据
	 */
	private void callBackSongsToJs(String result) {
		// Unlike the service callbacks, the song list goes through the base class jsCallback after
		// transcoding.
		jsCallback(getSongsCallBack, 0, 0,
				BUtility.transcoding(result));
	}

	/**
	 * 静态方法，供MusicService回调至js
	 * 
	 * @param functionName
	 *            :回调方法名
	 * @param result
	 *            : json格式的jsCallback回调字符串
	 */
	public static void callback2Js(String functionName, String result) {
		if (sdk != null)
			sdk.callBackPluginJs(functionName, result);
	}

	/**
	 * 初始化
	 * 
	 * @parameter:void 执行后会开启后台服务
	 */
	public void startServer(String[] params) {
		mContext.startService(new Intent(mContext, MusicService.class));
	}

	/**
	 * 关闭service
	 * 
	 * @parameter:void 关闭后台服务
	 */
	public void stopServer(String[] params) {
		// By class, so an instance that did not start the service stops it too.
		mContext.stopService(new Intent(mContext, MusicService.class));
	}

	/**
	 * 开始播放音乐， 发送播放音乐广播
	 * 
	 * @parameter:String url 调用方法 url 为播放音乐地址 int time 为开始播放的位置（秒）
	 */
	public void startPlayMusic(String[] params) {
		// Needs both a source and a start second; otherwise nothing is sent. All source fields are
		// reset first because the service's initMusic uses the asset descriptor only when musicUrl
		// is null.
		if (params != null && params.length > 1) {
			sdk = this;
			MusicService.musicType = 0;
			MusicService.musicGroupID = 0;
			MusicService.musicDevAddr = 0;
			MusicService.musicUrl = null;
			MusicService.assetFileDescriptor = null;
			// 如果是以 res:// 开头，需要转换为assets中的真实路径
			if (params[0].startsWith("res://")) {
				String assetsInfo = BUtility.makeRealPath(params[0],
						mBrwView.getCurrentWidget().m_widgetPath,
						mBrwView.getCurrentWidget().m_wgtType);

				try {
					MusicService.assetFileDescriptor = mContext.getAssets()
							.openFd(assetsInfo);
				} catch (IOException e) {
					Log.i(TAG, "AssetFileDescriptor exception:" + e.toString());
					e.printStackTrace();
					return;
				}
			} else {
				MusicService.musicUrl = params[0];
			}
			Log.e(TAG, "MusicService.musicUrl========" + MusicService.musicUrl);
			// Seconds; play() multiplies by 1000, so "30" seeks to 30000 ms. A non-numeric value
			// throws here, after the fields are reset and before anything is sent.
			MusicService.musicTime = Integer.parseInt(params[1]);
			Intent intent = new Intent("music_init_and_play2");
			intent.putExtra("packageName", HeadUtil.getPackageName(mContext));
			intent.putExtra("token", MusicService.BROADCAST_TOKEN);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 设置定时器间隔
	 * 
	 * @parameter int 发送音乐数据的间隔（毫秒）
	 */
	public void setSDK(String[] params) {
		// SLEEP_TIME is read only when the service starts its timer, so a new interval applies
		// from the next play or resume; "100" gives at most 10 level callbacks per second.
		sdk = this;
		if (params != null && params.length == 1) {
			MusicService.SLEEP_TIME = Integer.parseInt(params[0]);
		}
	}

	/**
	 * 打开app 应用信息页面
	 */
	public void openAppInfo(String[] args) {
		// Opens the system details page of this app, the same screen jumpToSetting opens.
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		startActivity(intent);
	}

	/**
	 * 继续播放音乐，发送播放音乐广播
	 * 
	 * @parameter:int position
	 * @返回值说明 ：void
	 */
	public void continuePlayMusic(String[] params) {
		// Expects params[0] as the position in seconds; the service seeks there, or reloads the
		// last source if the player was released.
		MusicService.musicTime = Integer.parseInt(params[0]);
		Intent intent = new Intent("music_play_now2");
		intent.putExtra("packageName", HeadUtil.getPackageName(mContext));
		intent.putExtra("token", MusicService.BROADCAST_TOKEN);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 停止音乐播放
	 * 
	 * @param params
	 */
	public void stopMusic(String[] params) {
		Intent intent = new Intent("music_stop2");
		intent.putExtra("packageName", HeadUtil.getPackageName(mContext));
		intent.putExtra("token", MusicService.BROADCAST_TOKEN);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 暂停音乐播放
	 * 
	 * @param params
	 */
	public void pauseMusic(String[] params) {
		Intent intent = new Intent("music_pause2");
		intent.putExtra("packageName", HeadUtil.getPackageName(mContext));
		intent.putExtra("token", MusicService.BROADCAST_TOKEN);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 获取音乐文件列表
	 * 
	 * @param params
	 */
	public void getSongs(String[] params) {
		sdk = this;
		// A null result means no track passed the filters or the query failed; "[]" is sent
		// instead, so the page always receives an array.
		String result = MusicService.getSongList(mContext.getContentResolver());
		if (result != null) {
			callBackSongsToJs(result);
		} else {
			callBackSongsToJs("[]");
		}
	}

	/**
	 * 跳转至系统设置界面
	 * 
	 * @param params
	 */
	public void jumpToSetting(String[] params) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		startActivity(intent);
	}

	/**
	 * 输出日志
	 */
	public void log(String[] params) {
		if (params != null && params.length >= 1) {
			Log.e(TAG, params[0]);
		}
	}
}
