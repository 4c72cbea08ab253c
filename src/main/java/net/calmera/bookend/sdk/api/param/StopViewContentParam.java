/*
 * Request data for stopping content viewing, holding only an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

/**
 * 終了処理を手動で呼び出す
 */
public class StopViewContentParam {
    public int version = 1;

    public Activity activity;
}
