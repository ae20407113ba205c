package com.pelletia.music;

/**
 * One song read from the media store; time is in milliseconds.
 */
public class AudioInfo {
	public int songID;
	public String title;
	public long size;
	public long time;
	public String url;
	public String artist;
}
