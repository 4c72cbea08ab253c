/*
 * Converts between date strings and Calendar objects with SimpleDateFormat, defaulting to the
 * "yyyy-MM-dd HH:mm:ss" format and to UTC when no time zone is given.
 */
package net.calmera.bookend.epubviewer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateUtil {

    public static final String BOOKEND_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日付文字列を指定したformatでCalendarに変換する.
     *
     * @param dateStr
     * @param dateFormat
     * @param timeZone この文字列の日付が準拠するタイムゾーン
     * @param calendarTimeZone 生成するCalendarのタイムゾーン
     * @return
     * @throws ParseException
     */
    public static Calendar stringToCalendar( String dateStr, String dateFormat, TimeZone timeZone, TimeZone calendarTimeZone ) throws ParseException {
        // The string is read in timeZone and the result is expressed in calendarTimeZone; both
        // default to UTC when null. Example: a time of 09:00:00 read with a UTC+9 zone gives a UTC
        // calendar whose hour is 0. A new SimpleDateFormat is created on each call, so no
        // formatter is shared between threads.
        if ( null == dateStr || null == dateFormat ) {
            throw new IllegalArgumentException( "dateStr and dateFormat must be specified.");
        }

        if ( null == timeZone ) {
            timeZone = TimeZone.getTimeZone( "UTC" );
        }

        Calendar ret = Calendar.getInstance( null == calendarTimeZone ? TimeZone.getTimeZone( "UTC" ) : calendarTimeZone );
        SimpleDateFormat sdf = new SimpleDateFormat( dateFormat );
        sdf.setTimeZone( timeZone );

        // Parsing uses the default locale and lenient mode, and may ignore text after a matching
        // prefix. A string that cannot be parsed from its start throws ParseException.
        ret.setTime( sdf.parse( dateStr ) );

        return ret;
    }

    /**
     * Assumes the server format and UTC for both the input string and the returned calendar.
     */
    public static Calendar stringToCalendar( String dateStr ) throws ParseException {
        return stringToCalendar( dateStr, BOOKEND_SERVER_DATE_FORMAT, null, null );
    }

    /**
     * Calendarを指定したformatの文字列に変換する. format文字列の引数は省略できない.
     *
     * @param date
     * @param dateFormat
     * @param timeZone
     * @return
     */
    public static String calendarToString( Calendar date, String dateFormat, TimeZone timeZone ) {
        // With a null timeZone the calendar's own zone is used, so the output shows the calendar's
        // fields as they are set. Passing another zone shifts them; for example, a UTC calendar at
        // hour 0 formatted in UTC+9 shows 09.
        if ( null == date || null == dateFormat ) {
            throw new IllegalArgumentException( "date and dateFormat must be specified.");
        }

        if ( null == timeZone ) {
            timeZone = date.getTimeZone();
        }

        SimpleDateFormat sdf = new SimpleDateFormat( dateFormat );
        sdf.setTimeZone( timeZone );

        return sdf.format( date.getTime() );
    }

    public static String calendarToString( Calendar date ) {
        return calendarToString( date, BOOKEND_SERVER_DATE_FORMAT, null );
    }

}
