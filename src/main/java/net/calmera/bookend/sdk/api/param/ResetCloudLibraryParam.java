/*
 * Request data for resetting the cloud library, holding only an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class ResetCloudLibraryParam {
    public int version = 1;

    public Activity activity;
}
