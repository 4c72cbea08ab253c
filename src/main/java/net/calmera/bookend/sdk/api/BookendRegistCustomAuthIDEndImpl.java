/*
 * Finishes custom-token registration to the cloud library by exchanging the caller's token for the
 * server's auth ID, display name and user ID. Results go to param.api_callback_info rather than
 * being returned. On a first registration the values are stored and OK is reported. An unchanged
 * user ID gives RETURN_CODE_SAME_USER_ID. A different user ID opens a confirmation dialog, and its
 * buttons decide between switching the cloud library and cancelling. Because that dialog is posted
 * to the main thread, exec can return before any callback runs in that case. Exceptions escape
 * exec only when there is no callback to report them to.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.ChangeCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDEndParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.UseCustomAuthToken;

import org.xmlpull.v1.XmlPullParserException;

public class BookendRegistCustomAuthIDEndImpl {
    /**
     * These codes are reported through the callback, not thrown.
     */
    public final static int RETURN_CODE_NOT_CUSTOM_AUTH = 100;
    public final static int RETURN_CODE_SAME_USER_ID = 102;
    public final static int RETURN_CODE_INVALID_TOKEN = 103;

    /**
     * Every field checked here is dereferenced later in exec without further null checks. Each
     * missing field fails with code 2.
     */
    private static void checkParameter(RegistCustomAuthIDEndParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
        if (param.info == null) {
            throw new BookendException(2,
                    "Parameter error: info is required.");
        }
        if (param.info.token_id == null) {
            throw new BookendException(2,
                    "Parameter error: info.token_id is required.");
        }
        if (param.activity == null) {
            throw new BookendException(2,
                    "Parameter error: activity is required.");
        }
        if (param.api_callback_info == null) {
            throw new BookendException(2,
                    "Parameter error: api_callback_info is required.");
        }
    }

    /**
     * Sends the owner ID and the token to UseCustomAuthToken and returns the whole response. exec
     * reads authID, authName and userID from it. A rejected token surfaces as an
     * ApiErrorException, which exec maps by its status.
     */
    private static UseCustomAuthToken.Response getUserIDFromToken(String token_id) throws IOException, ApiErrorException, XmlPullParserException, HttpErrorException {
        AppSetting appSetting = AppSetting.getInstance();

        UseCustomAuthToken.Param param = new UseCustomAuthToken.Param();

        param.ownerID = appSetting.owner_id;
        param.token = token_id;

        UseCustomAuthToken.Response res = UseCustomAuthToken.exec(
                param,
                appSetting.environment, appSetting.network_setting);

        return res;
    }

    /**
     * Asks the user whether to move to the cloud library named by res.authName. OK dismisses the
     * dialog, switches, and reports OK. Any Throwable from the switch is reported through the
     * error callback instead. Cancel reports cancel.
     */
    private static void showSwitchCloudLibraryDialog(final Activity activity,
                                                     final UseCustomAuthToken.Response res,
                                                     final ApiCallbackInfo callbackInfo) {
        AppSetting appSetting = AppSetting.getInstance();

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(appSetting.app_context.getString(R.string.be_check_switch_cloud_library_title));
        alert.setMessage(appSetting.app_context.getString(R.string.be_check_switch_cloud_library_message, res.authName));
        alert.setPositiveButton(appSetting.app_context.getString(R.string.be_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    switchToOtherClientLibrary(res, activity);

                    // OK is reported only after switchToOtherClientLibrary has returned without
                    // throwing.
                    callbackInfo.callCallbackOK();
                } catch (Throwable e) {
                    callbackInfo.callCallbackErrorWithThrowable(e);
                }
            }
        });
        alert.setNegativeButton(appSetting.app_context.getString(R.string.be_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel
                callbackInfo.callCallbackCancel();
            }
        });
        // With cancel disabled the back key cannot close the dialog, so the dialog closes only
        // through a button that invokes a callback.
        alert.setCancelable(false); // not cancel by user

        // The dialog is built here but shown through the activity's main looper, because Android
        // shows dialogs on the UI thread. Posting returns at once, so the answer arrives later
        // through the callbacks.
        Handler mainHandler = new Handler(activity.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                alert.create().show();
            }
        };

        // show dialog on main thread
        mainHandler.post(myRunnable);
    }

    /**
     * Switches through Bookend.ChangeCloudLibrary first, then stores the new auth ID, display name
     * and user ID. These are the same three writes that a first registration does in exec. If
     * ChangeCloudLibrary throws, none of them is applied.
     */
    private static void switchToOtherClientLibrary(UseCustomAuthToken.Response res, Activity activity) throws Exception {
        ChangeCloudLibraryParam changeParam = new ChangeCloudLibraryParam();
        changeParam.activity = activity;
        Bookend.ChangeCloudLibrary(changeParam);

        AppSetting appSetting = AppSetting.getInstance();
        appSetting.setCloudLibraryAuthID(res.authID);
        appSetting.setCloudLibraryCustomAuthIdDispName(res.authName);
        ApiCommon.changeUserID(res.userID, activity);
    }

    public static void exec(RegistCustomAuthIDEndParam param) throws BookendException {

        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();

            AppSetting appSetting = AppSetting.getInstance();

            // cloud library auth type is not custom token
            if (appSetting.getCloudLibraryAuthType() != 2) {
                param.api_callback_info.callCallback(RETURN_CODE_NOT_CUSTOM_AUTH, "This app is not using custom auth.");
                return;
            }
            // Connectivity is checked only after the auth type, so an app that does not use custom
            // auth gets code 100 even when offline.
            ApiCommon.checkOnline();

            UseCustomAuthToken.Response res = getUserIDFromToken(param.info.token_id);

            // With no existing registration, no confirmation is needed and the token's identity is
            // adopted directly.
            if (!appSetting.isCloudLibraryRegistered()) {   // not registered to cloud library yet
                appSetting.setCloudLibraryAuthID(res.authID);
                appSetting.setCloudLibraryCustomAuthIdDispName(res.authName);
                ApiCommon.changeUserID(res.userID, param.activity);

                param.api_callback_info.callCallbackOK();
            } else {    // already registered to cloud library
                Preferences pref = Preferences.getInstance(appSetting.app_context);
                // compareTo returns 0 when the stored and returned user IDs are equal strings. In
                // that case nothing is changed.
                if (pref.getUserID().compareTo(res.userID) == 0) {
                    param.api_callback_info.callCallback(RETURN_CODE_SAME_USER_ID, "Same UserID.");
                } else {
                    showSwitchCloudLibraryDialog(param.activity, res, param.api_callback_info);
                }
            }

        } catch (ApiErrorException e) {
            if (e.getStatus() == 47020) {    // invalid token
                param.api_callback_info.callCallback(RETURN_CODE_INVALID_TOKEN,
                        AppSetting.getInstance().app_context.getString(R.string.be_invalid_token));
            } else {
                param.api_callback_info.callCallbackErrorWithThrowable(e);
            }
        } catch (Exception e) {
            // A throw happens only when param or its callback info is missing, because there is
            // nowhere else to report the failure. For example, exec(null) rethrows the code 2
            // exception from checkParameter. Other failures, including a missing activity, go to
            // the error callback.
            if ((param == null || param.api_callback_info == null) && e instanceof BookendException) {
                throw (BookendException) e;
            }
            param.api_callback_info.callCallbackErrorWithThrowable(e);
        }
    }
}
