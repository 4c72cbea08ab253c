/*
 * Request data for starting a web-site download described by a DownloadContentInfo, with an
 * Activity and a CallbackInfo for progress.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;

public class StartDownloadFromWebSiteParam {
    public int version = 1;

    public Activity activity;
    public DownloadContentInfo download_info;
    public CallbackInfo callback_info;
}
