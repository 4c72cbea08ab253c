/*
 * Request data for starting an in-app purchase of product_id, with an Activity, a billing callback
 * and a download_id.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.BillingCallbackInfo;

public class StartInAppBillingParam {
    public int version = 1;

    public Activity activity;
    public String product_id;
    public BillingCallbackInfo callback_info;
    public String download_id;
}
