/*
 * Request data for deleting a user, holding an Activity and the keep_user_id flag.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;

public class DeleteUserParam {
    public int version = 1;

    public Activity activity;
    /**
     * ユーザーIDを保持しておく場合はtrue
     */
    public boolean keep_user_id;
}
