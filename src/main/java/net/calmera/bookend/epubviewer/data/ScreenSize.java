/*
 * Sorts the device screen into one of four size buckets by its real size in dp. Each bucket
 * carries a short code that getPropertyName returns.
 */
package net.calmera.bookend.epubviewer.data;

import android.app.Activity;
import android.graphics.Point;

import net.calmera.bookend.epubviewer.util.DeviceUtil;

/**
 * デバイスの画面サイズ
 */
public enum ScreenSize {

    /**
     * Small サイズ
     */
    Small("s"),

    /**
     * Medium サイズ
     */
    Medium("m"),

    /**
     * Large サイズ
     */
    Large("l"),

    /**
     * ExtraLarge サイズ
     */
    ExtraLarge("xl"),

    ;

    /**
     * コンストラクタ
     * @param propertyName プロパティ用文字列値
     */
    ScreenSize(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * デバイスのスクリーンサイズを取得
     * （呼び出し元アクティビティ版）
     *
     * @param activity アクティビティ
     * @return デバイスのスクリーンサイズ
     */
    static public ScreenSize getInstance(Activity activity) {

        // Both dimensions must be under a bucket's limit, so the longer side decides; e.g. a
        // 360x640 dp screen fails the first test (640 > 600) and lands in Medium because both
        // sides are under 700.
        Point point = DeviceUtil.getRealScreenSizeByDP(activity);

        // Only this first limit is inclusive: 600x600 is Small, while 700x500 skips Medium (700 is
        // not under 700) and becomes Large.
        if (point.x <= 600 && point.y <= 600) {
            return Small;
        } else if (point.x < 700 && point.y < 700) {
            return Medium;
        } else if (point.x < 1024 && point.y < 1024) {
            return Large;
        } else {
            return ExtraLarge;
        }
    }

    // ----------------------------------------------------------
    // メソッド
    // ----------------------------------------------------------

    /**
     * プロパティ用文字列値を取得
     *
     * @return プロパティ用文字列値
     */
    public String getPropertyName() {
        return propertyName;
    }

    // ----------------------------------------------------------
    // フィールド
    // ----------------------------------------------------------

    /**
     * プロパティ用文字列値
     */
    private String propertyName;
}
