package cn.smssdk;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS verification-code service. It sends no SMS: a number of digits completes,
 * the same number again within a minute fails with status 462, any other number fails with a plain
 * message. Every registered handler is told.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final long MINUTE = 60 * 1000;
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, Long> lastSent = new HashMap<String, Long>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
		if (listener != null && listener.onSendMessage(country, phone)) {
			return;
		}
		int result = RESULT_ERROR;
		Object data = null;
		long now = SystemClock.elapsedRealtime();
		Long last = lastSent.get(phone);
		if (phone == null || !phone.matches("[0-9]+")) {
			data = new Throwable("invalid phone number: " + phone);
		} else if (last != null && now - last < MINUTE) {
			data = new Throwable("{\"status\":462}");
		} else {
			lastSent.put(phone, now);
			result = RESULT_COMPLETE;
		}
		for (EventHandler handler : handlers) {
			handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
		}
	}
}
