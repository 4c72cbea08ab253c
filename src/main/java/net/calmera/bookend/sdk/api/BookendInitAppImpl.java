/*
 * Initialises the SDK. exec validates the InitParam, copies it into the AppSetting singleton,
 * opens the contents database and records the app version. It then either re-checks an existing
 * activation or performs a first activation, resumes the app, and starts the background and server
 * steps. The steps must run in this order, because later ones read what earlier ones stored in
 * AppSetting: app_context, environment, network_setting and the update fields. AppSetting.init is
 * set true only after every step has returned, so an exception leaves it unset by this call.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.api.param.InitParam;
import net.calmera.bookend.sdk.api.param.ResumeAppParam;
import net.calmera.bookend.sdk.asynctask.DownloadCustomStampTask;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * Bookendライブラリの初期化を行うAPIの実装クラスです。<br>
 *
 * BookendライブラリのAPIを利用する場合、最初に必ずこのAPIを呼び出さなくてはいけません。<br>
 *
 */
public class BookendInitAppImpl {

    /**
     * 引数のチェックを行います。
     *
     * @param param チェック対象
     * @throws BookendException パラメータへの設定値に不正があった場合
     */
    private static void checkInitParam(InitParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2, "Parameter error: InitParam is required.");
        }

        // environment must be 1, 2 or 3 and owner_id must be zero or more; these two messages
        // include the rejected value. A null context and an icon_id of 0 are also rejected, and
        // every failure reports code 2.
        if (param.environment < 1 || param.environment > 3) {
            throw new BookendException(2, "Parameter error: 'environment' has invalid value: " + param.environment);
        }

        if (param.owner_id < 0) {
            throw new BookendException(2, "Parameter error: 'owner_id' has invalid value: " + param.owner_id);
        }

        if (param.app_context == null) {
            throw new BookendException(2, "Parameter error: 'app_context' must be specified.");
        }

        if (param.icon_id == 0) {
            throw new BookendException(2, "Parameter error: 'icon_id' must be specified.");
        }
    }

    /**
     * リクエストにより明示的に設定された値をAppSettingに設定します。
     *
     * @param param リクエスト
     */
    private static void initAppSetting(InitParam param) {
        AppSetting app_setting = AppSetting.getInstance();

        app_setting.environment = param.environment;
        app_setting.owner_id = param.owner_id;
        app_setting.custom_name = param.custom_name;
        app_setting.network_setting = param.network_setting;
        app_setting.app_name = param.app_name;
        app_setting.app_context = param.app_context;
        app_setting.icon_id = param.icon_id;

        // DB破棄フラグのリセット
        app_setting.destroy_app_data = false;

        // Checked after the copy, so a setting the caller supplied is kept and only a missing one
        // is replaced by the default.
        if (app_setting.network_setting == null) {
            app_setting.network_setting = NetworkSetting.getDefaultSetting();
        }
    }

    /**
     * すでに活性化済みのアプリが有効か確認します。
     *
     * オンラインの場合のみ実行。<br>
     * 確認時にネットワークエラーが発生した場合、オフラインモードに設定します。<br>
     *
     */
    static void checkActivation(Activity activity) throws Exception {
        AppSetting app_setting = AppSetting.getInstance();
        Context app_context = app_setting.app_context;

        // When offline, an existing activation is not re-checked, so a previously activated app
        // still initialises without a network.
        if (!NetworkUtil.isConnected(app_context)) {
            // オフライン, do nothing.
            return;
        }

        try {
            ApiCommon.checkActivateApp(activity, app_context, app_setting.environment, app_setting.network_setting);
        } catch (IOException e) {
            // ネットワークエラーは強制オフライン設定
            Logput.i("checkActivation", e);
            // An IOException during the check does not fail initialisation but sets force_offline;
            // other exceptions propagate to exec, where they become code 1 unless they are
            // BookendException.
            app_setting.force_offline = true;
        }
    }

    /**
     * アプリの活性化を行います。
     *
     * 活性化はオンラインモード以外では実行できません。
     * 活性化に失敗すると例外を出して終了します。
     *
     */
    static void activation() throws Exception {
        AppSetting app_setting = AppSetting.getInstance();
        Context app_context = app_setting.app_context;

        // オンライン判定
        if (!NetworkUtil.isConnected(app_context)) {
            // まだ一度も活性化されていない
            throw new BookendException(4, app_context.getString(R.string.be_api_error_beinitapp_3));
        }

        // Unlike checkActivation, a first activation cannot proceed offline: both a missing
        // connection and an IOException raise code 4 with the same resource message.
        try {
            // 活性化処理
            ApiCommon.activateApp(app_context, app_setting.environment, app_setting.network_setting);
        } catch (IOException e) {
            // 活性化に失敗
            throw new BookendException(4, app_context.getString(R.string.be_api_error_beinitapp_3), e);
        }
    }

    /**
     * アプリバージョンの確認と保存を行います。
     *
     * アプリがアップデートされている場合は、
     * アップデートされたことを示すフラグと旧バージョンを設定します。
     */
    static void saveAppVersion() {
        AppSetting app_setting = AppSetting.getInstance();

        // アプリ更新確認
        Preferences prefs = Preferences.getInstance(app_setting.app_context);
        String old_app_version = prefs.getAppVersion();
        String current_app_version = Util.getAppVer(app_setting.app_context);
        // A null stored version means none was saved before, so a first install is not treated as
        // an update. A stored version A with a current version B sets app_updated and stores A as
        // app_version_old.
        if (old_app_version != null && !old_app_version.equals(current_app_version)) {
            // アプリがアップデートされている
            app_setting.app_updated = true;
            app_setting.app_version_old = old_app_version;
        }
        // The current version is saved on every run, so only the first start after a version
        // change sees the update.
        prefs.setAppVersion(current_app_version);
    }

    /**
     * Bookendライブラリの初期化を行います。<br>
     *
     * 渡された初期化用情報の検証, アプリの有効化, 認証などを実行します。<br>
     *
     */
    public static void exec(InitParam param) throws BookendException {
        try {
            // パラメータチェック
            checkInitParam(param);

            // パラメータからAppSettingを設定
            initAppSetting(param);
            AppSetting app_setting = AppSetting.getInstance();
            // Called for its side effect of creating the database instance with the context just
            // stored; the returned value is not used.
            ContentsDB.getInstance(app_setting.app_context);

            // アプリアップデート処理
            saveAppVersion();

            // 旧バージョンからのアップデート時のリセット処理
            resetUpdatedGakkenApp(param.activity);

            // アクティベーション
            if (BookendUtil.isAppActivated(app_setting.app_context)) {
                // saveAppVersion must run before the owner 404 reset step above, because that step
                // reads app_updated and app_version_old. If it throws its cancel exception, exec
                // stops before activation and init is not set.
                checkActivation(param.activity);
            } else {
                activation();
            }

            // アプリの再開処理
            ResumeAppParam resume_param = new ResumeAppParam();
            resume_param.activity = param.activity;
            // Resume runs through the public Bookend entry point with the same activity, and only
            // after activation has succeeded.
            Bookend.ResumeApp(resume_param);

            // 事前にカスタムスタンプをダウンロードしておく
            downloadCustomStamps();

            // サーバより未認証 認証済みに関係なくカスタム認証情報を取得
            getCustomAuthInfo();

            // 蓄積された注釈情報、読書ログを送信する
            ApiCommon.sendStoredAnnotAndReadingLog();

            app_setting.init = true;
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * owner_id 404 のアプリが、バージョン1.30.14以下からアップデートされた場合、
     * アプリデータをリセットして終了ダイアログを表示し、処理をキャンセルします。
     */
    private static void resetUpdatedGakkenApp(Activity activity) throws BookendException {
        AppSetting app_setting = AppSetting.getInstance();
        // Only owner_id 404 after an update is handled. Util.compareVersionString on the stored
        // old version decides the outcome, and any result greater than 0 returns without action.
        if (app_setting.owner_id != 404) {
            // 対象アプリではない
            return;
        }

        if (!app_setting.app_updated) {
            return;
        }

        // アップデートされている

        // 旧アプリバージョンを取得
        String old_ver = app_setting.app_version_old;

        // 比較
        int compare = Util.compareVersionString(old_ver, "1.30.14");
        if (compare > 0) {
            // 1.30.14 よりも大きい
            return;
        }

        // アプリデータをリセットし、終了ダイアログを表示
        ApiCommon.resetAppDataAndShowFinishAppDialog(activity,
                app_setting.app_context.getString(R.string.be_reset_and_restart_gakken_app_title),
                app_setting.app_context.getString(R.string.be_reset_and_restart_gakken_app_message));

        // The reset and dialog have already run at this point; the thrown cancel exception then
        // stops exec before activation and the remaining steps.
        throw BookendException.cancelException();
    }

    /**
     * カスタムスタンプを事前にダウンロード
     */
    private static void downloadCustomStamps() {
        AppSetting app_setting = AppSetting.getInstance();
        if (!app_setting.pdf_annotation_custom_stamp) {
            // カスタムスタンプは使えない
            return;
        }
        DownloadCustomStampTask task = new DownloadCustomStampTask();
        // The task runs on AsyncTask's thread pool, so exec does not wait for the stamps to
        // download; it is started only when custom stamps are enabled in AppSetting.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    
    /**
     * サーバよりカスタム認証情報を取得
     */
    private static void getCustomAuthInfo(){
        // カスタム認証の時のみ
        AppSetting app_setting = AppSetting.getInstance();
        // Only auth type 2 fetches custom auth info, and any Throwable from the online check or
        // the server call is swallowed, so this step cannot fail initialisation.
        if(app_setting.getCloudLibraryAuthType() != 2) {
            return;
        }

        try {
            // 事前確認
            ApiCommon.checkOnline();
            // 取得
            ApiCommon.getCustomAuthUrlFromServer();
        } catch (Throwable e) {
            // 特にハンドリングは行わない
        }
    }
}
