/*
 * Request data for opening a content for viewing: the ContentInfo, an Activity, a CallbackInfo,
 * and the trial and temporary flags, both of which default to false.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;

public class StartViewContentParam {
    public int version = 1;

    public Activity activity;
    public ContentInfo content_info;
    public CallbackInfo callback_info;
    public boolean trial;
    public boolean temporary;
}
