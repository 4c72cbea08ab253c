package com.fenbezo.audioviewer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class CommonUtil {

	/**
	 * Reads the whole stream as UTF-8 text. Every line ends with "\n", also after "\r\n" in the
	 * input, so callers can split on "\n" and parse the pieces.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	/**
	 * "mm:ss", with the hours in front when there are any: 65,000 ms gives "01:05" and
	 * 3,725,000 ms gives "1:02:05".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		String timer = String.format(Locale.US, "%02d:%02d", seconds / 60 % 60, seconds % 60);
		return seconds >= 3600 ? seconds / 3600 + ":" + timer : timer;
	}
}
