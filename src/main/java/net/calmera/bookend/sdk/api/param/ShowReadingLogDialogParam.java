/*
 * Dialog data: an Activity plus a title, a message, and labels for the yes and no buttons.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class ShowReadingLogDialogParam {
    public int version = 1;

    public Activity activity;
    public String title;
    public String message;
    public String yes_button;
    public String no_button;
}
