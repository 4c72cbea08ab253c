/*
 * Request data for an update check: an Activity plus a CallbackInfo, with version defaulting to 1.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.CallbackInfo;

public class CheckUpdateParam {
    public int version = 1;

    public Activity activity;
    public CallbackInfo callback_info;
}
