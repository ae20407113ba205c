package com.pelletia.music;

/**
 * Turns the visualizer level (0 to 255) into the colour level sent to JS, skipping a level that
 * was just sent.
 */
public class MusicColorBridge {
	private static MusicColorBridge instance;
	private int lastLevel = -1;

	public static synchronized MusicColorBridge getInstance() {
		if (instance == null) {
			instance = new MusicColorBridge();
		}
		return instance;
	}

	/**
	 * @return the level as a JS expression, or null when it equals the last one sent
	 */
	public String setSendMusicData(int level) {
		if (level == lastLevel) {
			return null;
		}
		lastLevel = level;
		return String.valueOf(level);
	}
}
