package net.calmera.bookend.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

/**
 * 画面表示用の共通処理
 */
public class UIUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * UTCの日時文字列 ("yyyy-MM-dd HH:mm:ss") を端末のタイムゾーンと日付形式で表示用に変換する
     * @param utcDate UTCの日時
     * @param withTime trueなら時刻も付ける
     * @return 表示用文字列。空なら ""、解釈できない場合はそのまま返す
     */
    public static String getUIDateString(Context context, String utcDate, boolean withTime) {
        if (StringUtil.isEmpty(utcDate)) return "";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = sdf.parse(utcDate.trim());
        } catch (ParseException e) {
            Logput.i("ignored error", e);
            return utcDate;
        }

        // The user's date (and time) format, in the device's time zone.
        String result = DateFormat.getDateFormat(context).format(date);
        if (withTime) {
            result += " " + DateFormat.getTimeFormat(context).format(date);
        }
        return result;
    }
}
