package com.pelletia;

import java.io.Serializable;

/**
 * One alarm; it rides in the notification's tap intent under "alarm_data". mode picks the sound:
 * "system", "default", "none", or anything else to leave it unset.
 */
public class SkyAlerm implements Serializable {
	private static final long serialVersionUID = 1L;
	public String notifyId;
	public String title;
	public String content;
	public String mode;
}
