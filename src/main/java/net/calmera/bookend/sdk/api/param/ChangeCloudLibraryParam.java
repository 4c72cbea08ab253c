/*
 * Request data for changing the cloud library, carrying only a version and an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class ChangeCloudLibraryParam {
    public int version = 1; // バージョン

    public Activity activity;
}
