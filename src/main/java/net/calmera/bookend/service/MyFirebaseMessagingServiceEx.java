/*
 * Customizes the push-messaging service when it is created: it writes this app's status-bar icon
 * and its resource-defined custom name into the shared AppSetting instance, then hands over to the
 * base service.
 */
package net.calmera.bookend.service;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.service.MyFirebaseMessagingService;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookendlib.Logput;

public class MyFirebaseMessagingServiceEx extends MyFirebaseMessagingService {

    @Override
    public void onCreate() {
        Logput.v("----< MyFirebaseMessagingServiceEx:onCreate >----");

        AppSetting appSetting = AppSetting.getInstance();

        // ステータスバーアイコンを変更
        appSetting.icon_id = R.drawable.ic_stat_icon_notify;
        appSetting.custom_name = CustomAppUtil.getCustomName(this);
        Logput.v("appSetting.custom_name = " + appSetting.custom_name);

        // Runs after the icon and custom name are stored, so both values are already set when the
        // base service's onCreate starts.
        super.onCreate();
    }
}
