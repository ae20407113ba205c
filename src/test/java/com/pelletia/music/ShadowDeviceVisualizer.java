package com.pelletia.music;

import android.media.audiofx.Visualizer;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's Visualizer under Robolectric: it answers a capture size range and a capture rate,
 * which Robolectric's own shadow leaves null and 0. A null range stands for a device without one.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {
	static int[] captureSizeRange = { 128, 1024 };

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return captureSizeRange;
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}

	/** The device captures FFT data whose every byte is value. */
	public static void capture(Visualizer visualizer, final int value) {
		ShadowVisualizer shadow = (ShadowVisualizer) Shadow.extract(visualizer);
		shadow.setSource(new VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				Arrays.fill(fft, (byte) value);
				return Visualizer.SUCCESS;
			}
		});
		shadow.triggerDataCapture();
	}
}
