package cn.smssdk;

/**
 * Stand-in for the SMS verification-code service's send hook: true stops the send.
 */
public interface OnSendMessageHandler {
	boolean onSendMessage(String country, String phone);
}
