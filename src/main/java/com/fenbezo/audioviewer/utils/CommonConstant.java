package com.fenbezo.audioviewer.utils;

/**
 * Values of the open audio book kept for a launch from the notification, which carries no paths.
 * PlayerControlActivity stores the paths, MediaPlayerService the track it shows.
 */
public class CommonConstant {
	public static String ZIP_FILE		= null;
	public static String PASS			= null;
	public static String EXTRACT_DIR	= null;
	public static String SETTING_FILE	= null;
	public static int CURRENT_AUDIO		= 0;
}
