/*
 * Redeems a code entered by the user against the server for the current library and user. exec
 * checks the parameter, SDK initialization and connectivity, and then calls registCode. registCode
 * sends the code and name together with the library ID, user ID and access code from Preferences.
 * It copies the type and subscription name of the reply into the result. Known server statuses
 * become BookendException codes with a localized message, and anything else is wrapped as code 1.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.RegistCodeParam;
import net.calmera.bookend.sdk.api.data.RegistCodeResult;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.RegistRedeemCode;
import net.calmera.bookend.sdk.util.StringUtil;

import org.json.JSONException;

public class BookendRegistCode {
    /**
     * These are the codes carried by the BookendException that registCode throws for known server
     * statuses. Parameter errors use code 2 and unexpected failures use code 1.
     */
    public static final int RETURN_CODE_REGIST_CODE_REQUIRE_CLOUD_LIBRARY = 102;
    public static final int RETURN_CODE_REGIST_CODE_ALREADY_REGISTERED = 101;
    public static final int RETURN_CODE_REGIST_CODE_INVALID_CODE = 100;
    public static final int RETURN_CODE_REGIST_CODE_NUMBER_OF_LIMIT_EXCEED = 103;

    public static RegistCodeResult exec(RegistCodeParam param)
            throws BookendException {

        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();
            ApiCommon.checkOnline();
            return registCode(param);

        } catch (BookendException bookendException) {
            throw bookendException;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * Rejects with code 2 a null parameter, or a code or name that StringUtil.isEmpty reports as
     * empty. The activity field is not checked.
     */
    static void checkParameter(RegistCodeParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
        if (StringUtil.isEmpty(param.code)) {
            throw new BookendException(2,
                    "Parameter error: param.code is required.");
        }
        if (StringUtil.isEmpty(param.name)) {
            throw new BookendException(2,
                    "Parameter error: param.name is required.");
        }
    }

    static RegistCodeResult registCode(RegistCodeParam param)
            throws ApiErrorException, IOException, HttpErrorException, JSONException, BookendException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(appSetting.app_context);

        // The credentials come from the stored preferences, not from param. Only the code and the
        // name are supplied by the caller.
        RegistRedeemCode.Param p = new RegistRedeemCode.Param();
        p.libraryID = pref.getLibraryID();
        p.userID = pref.getUserID();
        p.accessCode = pref.getAccessCode();
        p.code = param.code;
        p.name = param.name;

        try {
            RegistRedeemCode.Response res =
                    RegistRedeemCode.exec(p, appSetting.environment, appSetting.network_setting);
            RegistCodeResult result = new RegistCodeResult();
            result.type = res.type;
            result.subscriptionName = res.subscriptionName;
            return result;
        } catch (ApiErrorException e) {
            // Each mapped message ends with the raw status. For example, status 8001 gives the
            // localized text followed by "(Status:8001)".
            String errMsg = "(Status:" + e.getStatus() + ")";
            if (e.getStatus() == 8006) {
                throw new BookendException(RETURN_CODE_REGIST_CODE_ALREADY_REGISTERED,
                        appSetting.app_context.getString(R.string.be_redeem_register_5006) + errMsg);
            }
            if (e.getStatus() == 1011) {
                // Status 1011 clears the app data and shows the finish-app dialog on
                // param.activity. It then aborts with a cancel exception instead of an error code.
                ApiCommon.resetAppDataAndShowFinishAppDialog(param.activity);
                throw BookendException.cancelException(e);
            }
            if (e.getStatus() == 1) {
                throw new BookendException(RETURN_CODE_REGIST_CODE_REQUIRE_CLOUD_LIBRARY,
                        appSetting.app_context.getString(R.string.be_redeem_register_1)  + errMsg);
            }
            if (e.getStatus() == 8001) {
                // invalid code
                throw new BookendException(RETURN_CODE_REGIST_CODE_INVALID_CODE,
                        appSetting.app_context.getString(R.string.be_redeem_register_8001) + errMsg);
            }
            if (e.getStatus() == 8002) {
                // limit exceed
                throw new BookendException(RETURN_CODE_REGIST_CODE_NUMBER_OF_LIMIT_EXCEED,
                        appSetting.app_context.getString(R.string.be_redeem_register_8002) + errMsg);
             }
            // Unmapped statuses propagate as ApiErrorException, and exec wraps them as code 1.
            throw e;    // else
        }
    }
}
