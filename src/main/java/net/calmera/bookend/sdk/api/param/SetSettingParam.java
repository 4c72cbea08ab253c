package net.calmera.bookend.sdk.api.param;

import android.content.Context;

/**
 * 設定値をセットする
 */
public class SetSettingParam {
    public int version = 1;

    public int code;
    public String value;
    public Context app_context;

    /**
     * 設定値を変更するコンストラクタ
     *
     * @param code  コード
     * @param value 設定値
     */
    public SetSettingParam(int code, String value) {
        // This form leaves app_context null, as do the boolean and int forms without one.
        this.code = code;
        this.value = value;
    }

    public SetSettingParam(int code, String value, Context app_context) {
        this.code = code;
        this.value = value;
        this.app_context = app_context;
    }

    /**
     * 設定値をセットする(boolean用)
     *
     * @param code  コード
     * @param value 設定値(true or false)
     */
    public SetSettingParam(int code, boolean value) {
        this.code = code;
        // Booleans are stored as strings: true becomes "1" and false becomes "0".
        this.value = (value ? "1" : "0");
    }

    /**
     * 設定値をセットする(int用)
     *
     * @param code  コード
     * @param value 設定値(数値)
     */
    public SetSettingParam(int code, int value) {
        this.code = code;
        // Numbers are stored as decimal strings, e.g. 300 becomes "300".
        this.value = String.valueOf(value);
    }

    public SetSettingParam(int code, int value, Context app_context) {
        this.code = code;
        this.value = String.valueOf(value);
        this.app_context = app_context;
    }
}
