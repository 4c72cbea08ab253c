/*
 * Request data for cloud-library sync: a callback, an interval, the force and full-refresh flags,
 * and an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.CallbackInfo;

public class SyncWithCloudLibraryParam {
    public int version = 1;

    public CallbackInfo callback_info;
    /**
     * Defaults to 300; the force_sync comment documents that flag as bypassing this interval.
     */
    public int time_interval = 300;
    public boolean force_sync = false; // true:同期の間隔を無視して、同期を強制実行する(特殊パターンの時だけ利用)

    /**
     * trueを設定すると、全データを対象に同期処理を実行する。
     */
    public boolean refresh_all_data = false;

    public Activity activity;
}
