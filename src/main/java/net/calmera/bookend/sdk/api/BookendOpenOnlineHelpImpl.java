/*
 * Returns the online help URL. A non-empty help_url from the caller is passed back unchanged; an
 * empty one is replaced by a URL built from a production or staging base chosen by
 * AppSetting.environment. That URL carries the app version, the language and, when set, the custom
 * name as query parameters. The param must be non-null, and the SDK must be initialised.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.OpenOnlineHelpParam;
import net.calmera.bookend.sdk.api.param.OpenOnlineHelpResult;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;

/**
 * オンラインヘルプを開くためのURLを取得します。<br>
 *
 */
public class BookendOpenOnlineHelpImpl {

    public static OpenOnlineHelpResult exec(OpenOnlineHelpParam param) throws BookendException {
        try {

            checkParameter(param);

            // 初期化済みチェック
            ApiCommon.checkInitSDK();

            // SDKの基本情報
            AppSetting app_setting = AppSetting.getInstance();

            // URL組み立て
            String help_url = param.help_url;
            if (StringUtil.isEmpty(help_url)) {
                String domain = "http://help.example/support/link.php";
                // Only environment 2 selects the staging base; 1, 3 and any other value use the
                // production base.
                if (app_setting.environment == 2) {
                    domain = "http://help-stg.example/support/link.php";
                }

                // ロケール
                String locale = Util.getLanguage();

                // URL
                help_url = domain + "?ver=" + Util.getAppVer(app_setting.app_context) + "&locale=" + locale;

                // カスタム名が設定されている場合のみ付加
                if (StringUtil.isNotEmpty(app_setting.custom_name)) {
                    // Values are joined as they are. For example, version V, locale L and custom
                    // name C give base?ver=V&locale=L&custom=C.
                    help_url += "&custom=" + app_setting.custom_name;
                }
            }

            OpenOnlineHelpResult result = new OpenOnlineHelpResult();
            result.help_url = help_url;

            return result;
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(OpenOnlineHelpParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }
    }
}
