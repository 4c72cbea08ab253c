/*
 * Request data passed when the app resumes, holding only an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class ResumeAppParam {
    public int version = 1;

    public Activity activity;
}
