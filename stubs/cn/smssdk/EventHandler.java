package cn.smssdk;

/**
 * Stand-in for the SMS verification-code service's event callback.
 */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
