/*
 * Converts timestamp text in "yyyy-MM-dd HH:mm:ss" form from UTC to the device's time zone, and
 * detects far-future "unlimited" dates by their year. utcToLocal hands the text to toLocalDate,
 * which shifts the parsed instant by the difference between the device and source zone offsets.
 * utcToLocal then formats the result back with the same pattern.
 */
package net.calmera.bookend.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.calmera.bookend.sdk.util.StringUtil;

public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The text before the first '-' is taken as the year, so a year of 9999 is at least 9000 and
     * gives true; text with no '-' gives false.
     */
    public static boolean isUnlimitedDate(String strDate) {
        strDate = strDate.trim();
        int divIdx = strDate.indexOf('-');
        if (divIdx == -1) {
            return false;
        }
        if (Integer.parseInt(strDate.substring(0, divIdx)) >= 9000) {
            return true;
        }
        return false;
    }

    // UTCからローカルへ日付を変換
    public static String utcToLocal(String strDate) {
        // Empty or null input returns "" without any parsing.
        if(StringUtil.isEmpty(strDate)) return "";

        Date localDate = toLocalDate(strDate, TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(localDate);
    }

    // ローカルへ指定されたタイムゾーンの日付を変換
    private static Date toLocalDate(String strdate, TimeZone tz) {
        if(strdate == null) return null;

        Date date = null;

        TimeZone current= TimeZone.getDefault();

        // ローカルタイムを取得
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        sdf.setTimeZone( current );
        try {
            date = sdf.parse(strdate);
            // The text was parsed as device-local wall time, and the shift is the device offset
            // minus the source offset, each including DST at that instant. For example, with the
            // device at UTC+9 without DST and tz set to UTC, the offset is +9 h, so "10:00:00" in
            // the text formats back as 19:00:00 on the device.
            int offset= current.getRawOffset() + (current.inDaylightTime(date)?current.getDSTSavings():0);
            offset-= tz.getRawOffset()+(tz.inDaylightTime(date)?tz.getDSTSavings():0);
            date.setTime(date.getTime()+offset);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
