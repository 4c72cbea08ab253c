/*
 * Request data for a one-step auth ID registration using a mail address and an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class RegistAuthIDAtOneTimeParam {
    public int version = 1;

    public Activity activity;
    public String mail_address;
}
