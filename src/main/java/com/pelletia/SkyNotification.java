package com.pelletia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import org.zywx.wbpalmstar.engine.EBrowserActivity;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Posts the alarm notification; tapping it opens EBrowserActivity with the alarm under
 * "alarm_data".
 */
public class SkyNotification {

	public static int mId;

	
	public static void notification(Context mContext, SkyAlerm alerm ){
		
		NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int iconId = EUExUtil.getResDrawableID("icon");
		
		Intent intent = new Intent();
		Bundle mbundle = new Bundle();
		mbundle.putSerializable("alarm_data", alerm);
		intent.putExtras(mbundle);
		intent.setClass(mContext, EBrowserActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT means all alarms share one PendingIntent, whose
		// extras are replaced by the latest alarm.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification mNotification = null;
		// From Android O a notification needs a channel; re-creating channel "0" on every call is
		// allowed and keeps the existing one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed when it is created and overrides the notification's, so
			// "system" and "none" get channels of their own; channel "0" has the default sound.
			Object sound = getSound(alerm.mode);
			String channelID = sound == null || sound.equals(Notification.DEFAULT_SOUND) ? "0" : alerm.mode;
			NotificationChannel mChannel = new NotificationChannel(channelID, "notify", NotificationManager.IMPORTANCE_DEFAULT);
			if (!channelID.equals("0")) {
				mChannel.setSound(sound instanceof Uri ? (Uri) sound : null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			}
			mNotifyMgr.createNotificationChannel(mChannel);
			Notification.Builder builder = new Notification.Builder(mContext, channelID)
					.setAutoCancel(true)
					.setContentTitle(alerm.title)
					.setContentText(alerm.content)
					.setOnlyAlertOnce(true) // Dont disturb again and again for same notification
					.setSmallIcon(iconId)
					.setContentIntent(contentIntent);
			// getSound gives either a Uri or an Integer defaults flag, so the cast below covers
			// both cases.
			if (sound != null){
				if (sound instanceof Uri) {
					builder.setSound((Uri) sound);
				} else {
					builder.setDefaults((Integer) sound);
				}
			}
			mNotification = builder.build();
		} else {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setSmallIcon(iconId)
					.setAutoCancel(true)
					.setContentTitle(alerm.title)
					.setContentText(alerm.content)
					.setWhen(System.currentTimeMillis())
					.setOnlyAlertOnce(true) // Dont disturb again and again for same notification
					.setContentIntent(contentIntent);
			Object sound = getSound(alerm.mode);
			if (sound != null){
				if (sound instanceof Uri) {
					mBuilder.setSound((Uri) sound);
				} else {
					mBuilder.setDefaults((Integer) sound);
				}
			}
			mNotification = mBuilder.build();
		}
		// Posting under an id already showing replaces that notification; the alarm's notifyId is
		// then mapped to the id used.
		mNotifyMgr.notify(mId, mNotification );
		SkyEUexLocalNotify.addToMap(alerm.notifyId, mId);
	}
	
	/**
	 * To get the sound mode contained in alerm 
	 * @param mode
	 * @return a Uri if a sound setting is known, integer if use default setting, null for others
	 */
	private static Object getSound(String mode) {
		// Matching is exact and case-sensitive, so "System" falls through to null like any unknown
		// mode.
		if (mode != null && mode.length() != 0){
			if (mode.equals("system")) {
				// build in system sound
				return Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
			}
			else if (mode.equals("default")) {
				// follow system setting
				return Notification.DEFAULT_SOUND;
			}
			else if (mode.equals("none")) {
				// get no sound
				return Notification.DEFAULT_LIGHTS;
			}
		}
		// leave the sound unset
		return null;
	}
}
