/*
 * Request data for starting a download of download_id, with an Activity and a CallbackInfo.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.CallbackInfo;

public class StartDownloadMCSParam {
    public int version = 1;

    public Activity activity;
    public String download_id;
    public CallbackInfo callback_info;
}
