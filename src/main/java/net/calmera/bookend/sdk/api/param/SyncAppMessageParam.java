/*
 * Request data for syncing in-app messages, with a Type selector and an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class SyncAppMessageParam {
    public int version = 1;

    public int Type = 0; // 閲覧済以外のアプリ内通知のみ取得(全て取得:1を設定)

    public Activity activity;
}
