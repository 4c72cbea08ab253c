package net.calmera.bookend.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日付ユーティリティ。サーバー日付 "yyyy-MM-dd HH:mm:ss" (UTC) の変換はビューアのDateUtilのものを使う。
 */
public class DateUtil extends net.calmera.bookend.epubviewer.util.DateUtil {

	/**
	 * 現在日時をUTCのCalendarで返す。
	 */
	public static Calendar getNowUTC() {
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Dateを指定したタイムゾーン、書式の文字列に変換する。
	 */
	public static String dateToString(Date date, TimeZone timeZone, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(timeZone);
		return sdf.format(date);
	}
}
