/*
 * Final registration step data: the pin code and check code, plus an Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class RegistAuthIDEndParam {
    public int version = 1;

    public String pin_code;
    public String check_code;

    public Activity activity;
}
