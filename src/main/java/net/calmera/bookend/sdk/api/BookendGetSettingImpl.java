/*
 * Answers a query for one SDK setting by numeric code. exec validates the param, filling a missing
 * context from AppSetting, and then a switch copies the matching value from the AppSetting
 * singleton or from Preferences into a Setting as a string. Booleans become "1" or "0" through
 * boolToString, numbers go through String.valueOf, and strings are passed on as stored. Codes 100
 * to 104 are rejected, and codes with no case leave the value as the Setting constructor set it.
 * getCustomAuthIdTitle serves code 137 by choosing a label from the cloud library auth type and
 * the device language.
 */
package net.calmera.bookend.sdk.api;

import java.util.Locale;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.Setting;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.prefs.Preferences;

/**
 * SDKに渡した設定値を取得するAPIの実行クラスです。<br>
 *
 */
public class BookendGetSettingImpl {

    /**
     * Validation failures and unsupported codes report code 2 and are rethrown unchanged; any
     * other exception, for example from Preferences or a null nested setting object, is reported
     * as code 1.
     */
    public static Setting exec(GetSettingParam param) throws BookendException {
        try {
            // 入力チェック
            checkInitParam(param);

            // 処理
            Setting setting = new Setting(param.code);
            final AppSetting app_setting = AppSetting.getInstance();

            // The switch has no default, so a positive code with no case, such as 9, returns the
            // Setting as constructed rather than failing.
            switch (param.code) {
                case 1:
                    // boolToString maps true to "1" and false to "0", and passes a null Boolean
                    // through as null.
                    setting.value = boolToString(app_setting.init);
                    break;
                case 2:
                    setting.value = String.valueOf(app_setting.environment);
                    break;
                case 3:
                    setting.value = String.valueOf(app_setting.owner_id);
                    break;
                case 4:
                    setting.value = String.valueOf(app_setting.custom_name);
                    break;
                case 5:
                    // Codes 5, 6, 7, 145, 401 and 600 read from Preferences for param.app_context,
                    // which checkInitParam has already replaced with the AppSetting context if the
                    // caller left it null.
                    setting.value = getPref(param).getLibraryID();
                    break;
                case 6:
                    setting.value = getPref(param).getUserID();
                    break;
                case 7:
                    setting.value = getPref(param).getAccessCode();
                    break;
                case 8:
                    setting.value = String.valueOf(app_setting.prohibit_emulator_and_rooted_device);
                    break;
                // コンテンツ閲覧中かどうか
                case 10:
                    // Converts the viewing flag to 1 while content is being viewed and 0
                    // otherwise, then to its string form.
                    setting.value = String.valueOf(app_setting.view_content_info.viewing ? 1 : 0);
                    break;
                case 600:
                    setting.value = getPref(param).getGcmPushToken();
                    break;
                case 700:
                    setting.value = String.valueOf(app_setting.pdf_annotation_type);
                    break;
                case 900:
                    setting.value = String.valueOf(app_setting.pdf_viewer_type);
                    break;

                // ネットワーク設定
                case 110:
                    setting.value = String.valueOf(app_setting.network_setting.timeout);
                    break;
                case 111:
                    setting.value = String.valueOf(app_setting.network_setting.retry_count);
                    break;
                case 112:
                    setting.value = String.valueOf(app_setting.network_setting.retry_interval);
                    break;

                // 決済関連
                case 200:
                    setting.value = boolToString(app_setting.billing.enable);
                    break;
                case 201:
                    setting.value = app_setting.billing.public_key;
                    break;

                // 自動カラム
                case 300:
                    setting.value = boolToString(app_setting.mcbook.auto_columns);
                    break;

                // クラウドライブラリで旧URLを使うかどうか
                case 145:
                    setting.value = boolToString(getPref(param).getUseCloudLibraryOldUrl());
                    break;

                /**
                 * 読書ログ
                 */
                case 401:
                    // Code 401 reads the reading-log flag stored in Preferences, while code 400
                    // below reads the enable flag held in AppSetting; the two come from separate
                    // sources.
                    setting.value = boolToString(getPref(param).getReadingLog());
                    break;
                case 400:
                    setting.value = boolToString(app_setting.reading_log.enable);
                    break;
                case 406:
                    setting.value = app_setting.reading_log.url_send_reading_log;
                    break;
                case 407:
                    setting.value = app_setting.reading_log.url_send_reading_log_stg;
                    break;
                case 408:
                    setting.value = app_setting.reading_log.url_send_reading_log_user_stg;
                    break;

                // アプリがアップデートされたかどうか
                case 11:
                    setting.value = boolToString(app_setting.app_updated);
                    break;

                // DB削除設定
                case 14:
                    setting.value = boolToString(app_setting.destroy_app_data);
                    break;

                /**
                 * クラウドライブラリ設定
                 */
                case 130:
                    // Returns the auth type as its number; getCustomAuthIdTitle branches on this
                    // same value to choose the title for code 137.
                    setting.value = String.valueOf(app_setting.getCloudLibraryAuthType());
                    break;
                case 132:
                    setting.value = app_setting.getCloudLibraryAuthID();
                    break;
                case 138:
                    setting.value = app_setting.getCloudLibraryCloudFrontFQDN();
                    break;
                case 139:
                    setting.value = app_setting.getCloudLibraryCloudFrontFQDNStg();
                    break;
                case 134:
                    setting.value = app_setting.getCloudLibraryCustomAuthUrl();
                    break;
                case 135:
                    setting.value = app_setting.getCloudLibraryCustomAuthUrlStg();
                    break;
                case 136:
                    setting.value = app_setting.getCloudLibraryCustomAuthUrlUserStg();
                    break;
                case 133:
                    setting.value = app_setting.getCloudLibraryCustomAuthIdDispName();
                    break;
                case 131:
                    setting.value = boolToString(app_setting.isCloudLibraryRegistered());
                    break;
                case 137:
                    setting.value = getCustomAuthIdTitle();
                    break;
                case 140:
                    setting.value = boolToString(app_setting.isCloudLibraryEnableDeleteContent());
                    break;

                /**
                 * 未対応の値
                 */
                case 100:
                // Codes 100 to 104 fall through to a single throw with code 2, which the first
                // catch rethrows unchanged.
                case 101:
                case 102:
                case 103:
                case 104:
                    throw new BookendException(2, "unsupported setting.");
            }

            return setting;
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    private static Preferences getPref(GetSettingParam param) {
        // Relies on checkInitParam having run first, so that param.app_context is not left null
        // here.
        return Preferences.getInstance(param.app_context);
    }

    /**
     * Rejects a null param and any code of zero or less with code 2. A missing app_context is
     * filled in place from AppSetting, so the caller's param object is modified.
     */
    private static void checkInitParam(GetSettingParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2, "Parameter error: InitParam is required.");
        }

        if (param.code <= 0) {
            throw new BookendException(2, "Parameter error: invalid code value.");
        }

        if (param.app_context == null) {
            param.app_context= AppSetting.getInstance().app_context;
        }
    }

    /**
     * Takes a Boolean so that a null input comes back as null instead of failing on unboxing.
     */
    private static String boolToString(Boolean value) {
        if (value == null) {
            return null;
        } else {
            return value ? "1" : "0";
        }
    }

    /**
     * カスタム認証ＩＤのタイトルを取得
     * ・クラウドライブラリアクセス時のカスタム認証ID（複数）の表示タイトルの取得時に使用
     * @return タイトル
     */
    private static String getCustomAuthIdTitle(){
        String result = null;
        AppSetting app_setting = AppSetting.getInstance();
        // Auth type 1 returns the mail address resource and 2 returns a stored or default custom
        // title; any other type leaves result null, so code 137 can yield null.
        switch (app_setting.getCloudLibraryAuthType()){
            case 1: // メールアドレス
                result = app_setting.app_context.getString(R.string.be_mail_address);
                break;
            case 2: // カスタム認証
                // Only a language code of "ja" reads the Japanese title; every other language
                // reads the general title.
                String lang = Locale.getDefault().getLanguage().toLowerCase();
                String title_from_pref = null;
                switch (lang) {
                    case "ja":
                        title_from_pref = Preferences.getInstance(app_setting.app_context).getCustomAuthIdDispNameTitleJA();
                        break;
                    default:
                        title_from_pref = Preferences.getInstance(app_setting.app_context).getCustomAuthIdDispNameTitle();
                        break;
                }
                // 未設定の場合はデフォルトのものを利用
                if(title_from_pref == null){
                    // A null title from Preferences falls back to the user name resource; a
                    // non-null stored title is returned as is.
                    result = app_setting.app_context.getString(R.string.be_user_name);
                } else {
                    result = title_from_pref;
                }
                break;
            default:
                break;
        }

        return result;
    }
}
