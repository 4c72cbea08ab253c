/*
 * Applies one setting, chosen by a numeric code, to the shared AppSetting singleton or, for a few
 * codes, to Preferences. checkInitParam first rejects a missing parameter, a non-positive code or
 * a null value, and fills in the context. The switch then converts the string value with strToInt
 * or strToBool and stores it. Read-only codes throw code 100, codes 100 to 104 throw code 2, and
 * codes not listed are ignored without error. Non-numeric text for an integer setting raises a
 * NumberFormatException, which reaches the caller as code 1.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.prefs.Preferences;

public class BookendSetSettingImpl {
    public static void exec(SetSettingParam param) throws BookendException
    {
        try {
            checkInitParam(param);

            AppSetting app_setting = AppSetting.getInstance();
            // Preferences is obtained from param.app_context, which checkInitParam has already
            // filled from AppSetting when the caller left it null; that is why validation must
            // come first.
            Preferences preferences = Preferences.getInstance(param.app_context);

            // Case order does not affect matching; codes are grouped by area, and for example 12
            // and 13 sit after the network group 110 to 112.
            switch (param.code) {
                // ★SDK常駐設定
                case 1:
                    // Codes 1, 5, 6, 7, 131 and 600 cannot be written, and all of them fail with
                    // code 100.
                    throw new BookendException(100, "this setting is read only.");
                case 2:
                    // Integer settings are parsed with Integer.valueOf, so "3" stores 3, while
                    // "abc" or an empty string fails and is reported as code 1 by the catch below.
                    app_setting.environment = strToInt(param.value, false);
                    break;
                case 3:
                    app_setting.owner_id = strToInt(param.value, false);
                    break;
                case 4:
                    app_setting.custom_name = param.value;
                    break;
                case 5:
                    throw new BookendException(100, "this setting is read only.");
                case 6:
                    throw new BookendException(100, "this setting is read only.");
                case 7:
                    throw new BookendException(100, "this setting is read only.");
                case 8:
                    app_setting.prohibit_emulator_and_rooted_device = strToInt(param.value, false);
                    break;
                // ★ネットワーク設定
                case 110:
                    app_setting.network_setting.timeout = strToInt(param.value, false);
                    break;
                case 111:
                    app_setting.network_setting.retry_count = strToInt(param.value, false);
                    break;
                case 112:
                    app_setting.network_setting.retry_interval = strToInt(param.value, false);
                    break;
                case 12:
                    // Boolean settings are true only for the exact string "1"; "0", "true" and "
                    // 1" all store false.
                    app_setting.prevent_screenshot = strToBool(param.value, false);
                    break;
                case 13:
                    app_setting.review_request = strToBool(param.value, false);
                    break;
                // ★内部I/F利用設定
                case 501:
                    app_setting.default_pdf_viewer = strToInt(param.value, false);
                    break;
                // ★内部I/F利用設定
                case 900:
                    app_setting.pdf_viewer_type = strToInt(param.value, false);
                    break;
                case 700:
                    app_setting.pdf_annotation_type = strToInt(param.value, false);
                    break;
                case 701:
                    app_setting.pdf_annotation_custom_stamp = strToBool(param.value, false);
                    break;
                case 130:
                    // Cloud library values go through AppSetting setters rather than being
                    // assigned to fields directly.
                    app_setting.setCloudLibraryAuthType(strToInt(param.value, false));
                    break;
                case 132:
                    app_setting.setCloudLibraryAuthID(param.value);
                    break;
                case 131:
                    throw new BookendException(100, "this setting is read only.");
                case 133:
                    app_setting.setCloudLibraryCustomAuthIdDispName(param.value);
                    break;
                case 134:
                    app_setting.setCloudLibraryCustomAuthUrl(param.value);
                    break;
                case 135:
                    app_setting.setCloudLibraryCustomAuthUrlStg(param.value);
                    break;
                case 136:
                    app_setting.setCloudLibraryCustomAuthUrlUserStg(param.value);
                    break;
                case 137:
                    app_setting.setCloudLibraryAuthIdTitle(param.value);
                    break;
                case 138:
                    app_setting.setCloudLibraryCloudFrontFQDN(param.value);
                    break;
                case 139:
                    app_setting.setCloudLibraryCloudFrontFQDNStg(param.value);
                    break;
                case 140:
                    app_setting.setCloudLibraryEnableDeleteContent(strToBool(param.value, false));
                    break;
                case 141:
                    app_setting.setCloudLibraryApiUrlUserStg(param.value);
                    break;
                case 145:
                    // Codes 145 and 401 are written to Preferences instead of to AppSetting.
                    preferences.setUseCloudLibraryOldUrl(strToBool(param.value, false));
                    break;

                // ★課金設定
                case 200:
                    app_setting.billing.enable = strToBool(param.value, false);
                    break;
                case 201:
                    app_setting.billing.public_key = param.value;
                    break;

                // ★リーディングログ設定
                case 400:
                    app_setting.reading_log.enable = strToBool(param.value, false);
                    break;
                case 406:
                    app_setting.reading_log.url_send_reading_log = param.value;
                    break;
                case 407:
                    app_setting.reading_log.url_send_reading_log_stg = param.value;
                    break;
                case 408:
                    app_setting.reading_log.url_send_reading_log_user_stg = param.value;
                    break;
                case 401:
                    preferences.setReadingLog(strToBool(param.value, false));
                    break;

                // ★独自拡張
                    // ★リフローepub
                    case 300:
                        // These calls pass true for enable_null, but checkInitParam has already
                        // rejected a null value, so they still store only true or false.
                        app_setting.mcbook.auto_columns = strToBool(param.value, true);
                        break;

                    // ★MCBookViewerCode
                    case 310:
                        app_setting.epub_viewer_setting.hide_page_on_toc = strToBool(param.value, true);
                        break;
                    case 311:
                        app_setting.epub_viewer_setting.hide_page_on_bookmark = strToBool(param.value, true);
                        break;
                    case 312:
                        app_setting.epub_viewer_setting.hide_page_on_search_result = strToBool(param.value, true);
                        break;
                    case 313:
                        app_setting.epub_viewer_setting.enable_freehand_drawing = strToBool(param.value, true);
                        break;
                    case 314:
                        app_setting.epub_viewer_setting.show_toolbar_button_title = strToBool(param.value, true);
                        break;
                    case 315:
                        app_setting.epub_viewer_setting.page_animation_type = strToInt(param.value, false);
                        break;
                    case 316:
                        app_setting.epub_viewer_setting.enable_text_marker = strToBool(param.value, true);
                        break;
                    case 317:
                        app_setting.epub_viewer_setting.enable_tts = strToBool(param.value, true);
                        break;
                    case 318:
                        app_setting.epub_viewer_setting.page_position_type = strToInt(param.value, false);
                        break;

                case 600:
                    throw new BookendException(100, "this setting is read only.");

                // ★ERROR (unsupported)
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    // Codes 100 to 104 are refused as unsupported with code 2, not with the
                    // read-only code 100.
                    throw new BookendException(2, "unsupported setting.");

                default:
                    // Any other code, such as 9 or 999, leaves every setting unchanged and returns
                    // normally.
                    break;

            }
        }
        catch (BookendException e) {
            // Keeps the code of a BookendException; any other exception, such as a failed number
            // parse, becomes code 1.
            throw e;
        }
        catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * Checks in order for a null parameter, a code at or below zero and a null value, each failing
     * with code 2. A missing context is not an error; it is replaced by the one held in
     * AppSetting.
     */
    private static void checkInitParam(SetSettingParam param) throws BookendException
    {
        if (param == null) {
            throw new BookendException(2, "Parameter error: InitParam is required.");
        }
        if (param.code <= 0) {
            throw new BookendException(2, "Parameter error: invalid code value.");
        }
        if (param.value == null) {
            throw new BookendException(2, "Parameter error: vlaue is required.");
        }
        if (param.app_context == null) {
            // 未指定の場合はAppSettingのcontextを使用する
            param.app_context = AppSetting.getInstance().app_context;
        }
    }

    /**
     * Returns null for a null string only when enable_null is true, and otherwise throws code 2; a
     * non-null string is parsed and may throw NumberFormatException.
     */
    private static Integer strToInt(String param, boolean enable_null) throws BookendException
    {
        if (param == null) {
            if (enable_null) {
                return null;
            }
            throw new BookendException(2, "this setting cannot be NULL.");
        }
        return Integer.valueOf(param);
    }

    /**
     * Handles null the same way as strToInt; a non-null string maps to true only when it equals
     * "1" exactly.
     */
    private static Boolean strToBool(String param, boolean enable_null) throws BookendException
    {
        if (param == null) {
            if (enable_null) {
                return null;
            }
            throw new BookendException(2, "this setting cannot be NULL.");
        }
        return param.compareTo("1") == 0;
    }
}
