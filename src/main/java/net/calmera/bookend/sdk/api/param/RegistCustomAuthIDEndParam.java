/*
 * Data for the second custom-auth registration step: a CustomAuthInfo, an Activity, and an
 * ApiCallbackInfo for reporting results.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;
import net.calmera.bookend.sdk.api.data.CustomAuthInfo;

/**
 * 認証IDを新規に登録する(独自の会員認証) step2
 */
public class RegistCustomAuthIDEndParam {
    public int version = 1;

    public CustomAuthInfo info;

    public Activity activity;
    public ApiCallbackInfo api_callback_info;
}
