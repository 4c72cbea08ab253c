package net.calmera.bookend.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.calmera.bookend.BookendAppPref;
import net.calmera.bookend.BookendAppSetting;
import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.ApiCommon;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.Setting;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.api.param.GetContentParam;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.util.StringUtil;

/**
 * アプリ側の共通処理。SDKの設定値はGetSetting/SetSettingのコードで読み書きする。
 */
public class Util {
    /**
     * アプリの設定ファイル (ShelfMode, InitState, VersionCode と接続先環境)
     */
    private static final String PREF_SETTINGS = "Settings";

    /**
     * オンラインかどうか (GetNetworkState 100: オンライン)
     */
    public static boolean isOnline() throws BookendException {
        return Bookend.GetNetworkState() == 100;
    }

    /**
     * クラウドライブラリ登録済みか
     */
    public static boolean isCloudLibraryRegistered() throws BookendException {
        return getSetting(131).getValueByBool();
    }

    /**
     * クラウドライブラリの認証種別 1: E-mail, 2: カスタム認証
     */
    public static int getCloudLibrarytype() throws BookendException {
        return getSetting(130).getValueByInt();
    }

    /**
     * 登録済みアカウントの表示名
     */
    public static String getCloudLibraryCustomAuthIdDispName() throws BookendException {
        return getSetting(133).value;
    }

    /**
     * アプリがアップデートされて初めての起動か
     */
    public static boolean isAppUpdated() throws BookendException {
        return getSetting(11).getValueByBool();
    }

    /**
     * アプリが読書ログ機能を持っているか
     */
    public static boolean hasReadingLogFunction() throws BookendException {
        return getSetting(400).getValueByBool();
    }

    /**
     * ユーザーが読書ログを有効にしているか
     */
    public static boolean isReadingLogEnabled() throws BookendException {
        return getSetting(401).getValueByBool();
    }

    public static void setReadingLogEnabled(boolean enabled) throws BookendException {
        Bookend.SetSetting(new SetSettingParam(401, enabled));
    }

    /**
     * The network values are read back from the SDK, which InitAppTask has just given the
     * custom values (110-112); unset ones keep the SDK defaults.
     */
    public static int getNetworkTimeout() throws BookendException {
        return getSetting(110).getValueByInt();
    }

    public static int getNetworkRetryCount() throws BookendException {
        return getSetting(111).getValueByInt();
    }

    public static int getNetworkRetryWait() throws BookendException {
        return getSetting(112).getValueByInt();
    }

    /**
     * ステージング環境で動かすか (設定ファイル "Settings" の "StgMode")
     */
    public static boolean isStgMode(Context context) {
        return getSettingsPref(context).getBoolean("StgMode", false);
    }

    /**
     * 顧客ステージング環境で動かすか (接続先URLが設定されているとき)
     */
    public static boolean isCustomerStgMode(Context context) {
        return StringUtil.isNotEmpty(getCustomerStgApiUrl(context));
    }

    /**
     * 顧客ステージング環境のAPIのベースURL (例 http://127.0.0.1:PORT/BookEnd/)。未設定は ""
     */
    public static String getCustomerStgApiUrl(Context context) {
        return getSettingsPref(context).getString("CustomerStgApiUrl", "");
    }

    private static Setting getSetting(int code) throws BookendException {
        return Bookend.GetSetting(new GetSettingParam(code));
    }

    private static SharedPreferences getSettingsPref(Context context) {
        return context.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * 未読のお知らせの数
     */
    public static int getNumberOfUnreadAppMessage(Context context) throws BookendException {
        GetAppMessageParam param = new GetAppMessageParam();
        param.filter_type = GetAppMessageParam.FILTER_TYPE_UNREAD_ONLY;
        return Bookend.GetAppMessage(param).size();
    }

    /**
     * すべてのお知らせの数
     */
    public static int getNumberOfAllAppMessage(Context context) throws BookendException {
        GetAppMessageParam param = new GetAppMessageParam();
        param.filter_type = GetAppMessageParam.FILTER_TYPE_NONE;
        return Bookend.GetAppMessage(param).size();
    }

    /**
     * A null or empty path counts as missing.
     */
    public static boolean isFileExist(String path) {
        return net.calmera.bookend.sdk.util.Util.checkFile(path);
    }

    /**
     * ダウンロードIDからコンテンツ情報を取り直す
     */
    public static ContentInfo getContentInfoFromDownloadID(String downloadID) throws BookendException {
        GetContentParam param = new GetContentParam();
        param.type = GetContentParam.TYPE_DOWNLOAD_ID;
        param.download_id = downloadID;
        return Bookend.GetContent(param);
    }

    /**
     * アプリアイコン付きで、ボタンを押すまで閉じない確認ダイアログのビルダー
     */
    public static AlertDialog.Builder getAlertDialogBuilder(Activity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.icon);
        // An empty or null title leaves the dialog with no title bar.
        if (!StringUtil.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(msg);
        // The back key cannot dismiss these dialogs; one of the buttons has to be pressed.
        builder.setCancelable(false);
        return builder;
    }

    /**
     * OKボタンだけのアラートを表示
     */
    public static void showAlert(Activity activity, String title, String msg) {
        AlertDialog.Builder builder = getAlertDialogBuilder(activity, title, msg);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.show();
    }

    /**
     * URLをブラウザなどで開く
     */
    public static void openURL(Context context, String url) {
        ApiCommon.openURL(context, url);
    }

    /**
     * SDKがアプリデータを破棄した後 (GetSetting 14)、アプリ側のデータも消す。
     * The "Settings" file stays, so the shelf mode and the chosen environment survive.
     */
    public static void destroyAppData(Context context) {
        BookendAppPref.getInstance(context).clear();
        BookendAppSetting.clear();
    }
}
