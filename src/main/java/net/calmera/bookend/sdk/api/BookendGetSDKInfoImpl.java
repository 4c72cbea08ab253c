/*
 * Reads the SDK's major, minor and build numbers from string resources of the stored application
 * context and returns them in an SDKInfo. No initialisation check runs here, so
 * AppSetting.app_context must already be set.
 */
package net.calmera.bookend.sdk.api;

import android.content.Context;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.SDKInfo;
import net.calmera.bookend.sdk.util.Util;

/**
 * Bookendライブラリの情報を取得するAPIの実装クラスです。
 *
 */
public class BookendGetSDKInfoImpl {

    /**
     * バージョン情報を取得する処理を実行します。
     * @return SDKInfo
     */
    public static SDKInfo exec() {
        AppSetting app_setting = AppSetting.getInstance();
        Context context = app_setting.app_context;

        // sdk_versionの取得
        int major_ver = Util.parseIntIgnoreException(context.getString(R.string.be_sdkver_major), 0);
        int minor_ver = Util.parseIntIgnoreException(context.getString(R.string.be_sdkver_minor), 0);
        int build_no = Util.parseIntIgnoreException(context.getString(R.string.be_sdkver_build), 0);
        SDKInfo result = new SDKInfo();
        result.major_ver = major_ver;
        result.minor_ver = minor_ver;
        result.build_num = build_no;

        return result;
    }
}
