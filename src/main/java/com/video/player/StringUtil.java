/*
 * Formats a millisecond duration as a clock string.
 */
package com.video.player;

import java.util.Locale;

public class StringUtil {

	/** Milliseconds as "mm:ss", or "H:mm:ss" from one hour on. */
	public static String formatVideoDuration(int ms) {
		// Fractions of a second are dropped: 3,725,999 ms is 3725 s, which gives "1:02:05".
		int totalSeconds = ms / 1000;
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
