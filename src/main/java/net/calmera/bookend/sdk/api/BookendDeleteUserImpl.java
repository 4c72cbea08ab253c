/*
 * Deletes the current user on the server, then restarts the app as a fresh setup: it resets local
 * app data for a switch, activates again and refetches the version. The device must be online and
 * a cloud library already registered, or code 100 is thrown. The server call reads the user ID,
 * library ID and access code from preferences, so it must run before resetAppData.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.DeleteUserParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.DeleteUser;

import org.json.JSONException;

public class BookendDeleteUserImpl {
    public static void exec(DeleteUserParam param)
            throws BookendException {

        try {
            AppSetting setting = AppSetting.getInstance();

            checkParameter(param);

            ApiCommon.checkOnline();

            if (!setting.isCloudLibraryRegistered()) {
                throw new BookendException(100,
                        "you have to registered with the cloud library.");
            }

            // If deleteUser throws, the reset and reactivation are skipped and local data stays
            // untouched.
            deleteUser(param);
            ApiCommon.resetAppData(setting.app_context, ApiCommon.ResetType.RESET_FOR_SWITCH);
            ApiCommon.activateApp(setting.app_context, setting.environment, setting.network_setting);
            ApiCommon.getVersion();

        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    static void checkParameter(DeleteUserParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }

    static void deleteUser(DeleteUserParam param)
            throws IOException, JSONException, ApiErrorException,
            HttpErrorException, BookendException {

        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);

        DeleteUser.Param apiParam = new DeleteUser.Param();
        apiParam.userID = pref.getUserID();
        apiParam.libraryID = pref.getLibraryID();
        apiParam.accessCode = pref.getAccessCode();
        apiParam.ownerId = setting.owner_id;
        // keep_user_id from the caller is passed unchanged as keepUserId, alongside the stored
        // credentials and the configured owner ID.
        apiParam.keepUserId = param.keep_user_id;

        try {
            DeleteUser.exec(apiParam, setting.environment, setting.network_setting);
        } catch (ApiErrorException e) {
            // Status 1011 resets app data, shows the finish-app dialog on param.activity and
            // throws a cancel-type exception. Any other API error propagates to exec.
            if (e.getStatus() == 1011) {
                ApiCommon.resetAppDataAndShowFinishAppDialog(param.activity);
                throw BookendException.cancelException(e);
            }
            throw e;
        }
    }
}
