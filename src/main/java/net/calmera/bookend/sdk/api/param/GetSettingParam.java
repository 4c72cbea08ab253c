/*
 * Request data naming a setting by its integer code, with an optional application Context.
 */
package net.calmera.bookend.sdk.api.param;

import android.content.Context;

/**
 * 設定値を取得する
 */
public class GetSettingParam {
    public int version = 1;

    public int code;
    public Context app_context;

    /**
     * 設定値のキーを指定する
     */
    public GetSettingParam(int code) {
        this.code = code;
    }

    /**
     * Works like the single-argument form but also stores app_context, which the other form leaves
     * null.
     */
    public GetSettingParam(int code, Context app_context) {
        this.code = code;
        this.app_context = app_context;
    }

}
