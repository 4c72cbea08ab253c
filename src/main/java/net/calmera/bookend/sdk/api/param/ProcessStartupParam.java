/*
 * Startup-handling data: an Activity, a URI string, an Intent, and an ApiCallbackInfo for
 * reporting results.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;
import android.content.Intent;

import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;

public class ProcessStartupParam {
    public int version = 1;

    public Activity activity;
    public String uri;
    public Intent intent;
    public ApiCallbackInfo api_callback_info;
}
