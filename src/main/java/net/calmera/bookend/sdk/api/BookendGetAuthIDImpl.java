/*
 * Fetches the mail address that the server holds for the stored user ID and saves it as the cloud
 * library auth ID. exec checks, in this order, the parameter, SDK initialization, that the cloud
 * library auth type is 1, that the device is online and that the cloud library is registered, and
 * only then calls getAuthID. The value is stored in AppSetting before it is returned in a
 * GetAuthIDResult.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.GetAuthIDParam;
import net.calmera.bookend.sdk.api.param.GetAuthIDResult;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.CheckMailAddress;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 認証ID取得実装クラス
 * @hide
 */
public class BookendGetAuthIDImpl {

    /**
     * 認証ID取得
     * @param param 認証ID取得パラメータ
     * @return 認証ID取得結果
     * @throws BookendException ライブラリエラー
     */
    public static GetAuthIDResult exec(GetAuthIDParam param) throws BookendException {

        try {
            // 引数チェック
            checkParameter(param);

            // SDK初期化済みチェック
            ApiCommon.checkInitSDK();

            AppSetting appSetting = AppSetting.getInstance();

            // Any auth type other than 1 is rejected with code 100 before the online check, so an
            // offline device with another auth type still gets 100.
            if (appSetting.getCloudLibraryAuthType() != 1) {
                throw new BookendException(100, "cloud library auth type is not e-mail address.");
            }

            // ネットワーク接続されていることを確認する
            ApiCommon.checkOnline();

            // クラウドライブラリ登録済みチェック
            if (appSetting.isCloudLibraryRegistered()) {

                // 認証ID取得
                String authID = getAuthID();

                // 認証IDを保存
                appSetting.setCloudLibraryAuthID(authID);

                // 認証ID返却
                GetAuthIDResult result = new GetAuthIDResult();
                result.auth_id = authID;

                return result;
            }
            else {
                // An unregistered library gives code 101, and this is checked only after
                // checkOnline has passed.
                throw new BookendException(101, "not registered with cloud library.");
            }
        }
        catch (BookendException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        }
    }

    /**
     * 引数チェック
     * @param param 認証ID取得パラメータ
     * @throws BookendException 引数例外
     */
    static void checkParameter(GetAuthIDParam param) throws BookendException {

        // Only null is rejected; no field of the parameter is read anywhere in this class.
        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }

    }

    /**
     * 認証ID を取得
     * @return 認証ID
     * @throws HttpErrorException
     * @throws IOException
     * @throws ApiErrorException
     * @throws XmlPullParserException
     */
    private static String getAuthID() throws HttpErrorException, IOException, ApiErrorException, XmlPullParserException {

        AppSetting appSetting = AppSetting.getInstance();
        Preferences prefs = Preferences.getInstance(appSetting.app_context);

        CheckMailAddress.Param apiParam = new CheckMailAddress.Param();
        apiParam.userID = prefs.getUserID();

        // Network, HTTP, API and XML errors from CheckMailAddress are not caught here and reach
        // exec's generic catch as code 1.
        return CheckMailAddress.exec(apiParam, appSetting.environment, appSetting.network_setting).mailAddress;
    }

}
