/*
 * Initialization data for the SDK: the environment, the owner and custom identifiers, network
 * settings, a display name, an icon ID, and the application Context and Activity.
 */
package net.calmera.bookend.sdk.api.param;

import android.app.Activity;
import android.content.Context;

import net.calmera.bookend.sdk.api.data.NetworkSetting;

public class InitParam {
    public int version = 1;

    public int environment;
    /**
     * オーナーID
     */
    public int owner_id;
    /**
     * プロジェクトの拡張識別子<br>
     */
    public String custom_name;
    /**
     * プロキシなど、ネットワークに対する設定
     */
    public NetworkSetting network_setting;
    /**
     * アプリ表示名
     */
    public String app_name;
    public Context app_context;
    public Activity activity;
    /**
     * アイコンID
     */
    public int icon_id;

    @Override
    public String toString() {
        // Lists every field in declaration order, and string fields are quoted. For example,
        // custom_name abc prints as custom_name='abc'. Context, Activity and NetworkSetting print
        // through their own toString, or as null when they are unset.
        return "InitParam{" +
                "version=" + version +
                ", environment=" + environment +
                ", owner_id=" + owner_id +
                ", custom_name='" + custom_name + '\'' +
                ", network_setting=" + network_setting +
                ", app_name='" + app_name + '\'' +
                ", app_context=" + app_context +
                ", activity=" + activity +
                ", icon_id=" + icon_id +
                '}';
    }
}
