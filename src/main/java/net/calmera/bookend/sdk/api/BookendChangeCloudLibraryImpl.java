/*
 * Switches the app to another cloud library by deactivating on the server, resetting local data
 * for a switch, activating again and refetching the version. The SDK must be initialised, the
 * device online, and a cloud library already registered, or code 100 is thrown. The order matters:
 * deactivation reads the library ID from preferences before resetAppData runs, and activation
 * follows the reset.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.ChangeCloudLibraryParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.Deactivate;

import org.xmlpull.v1.XmlPullParserException;

public class BookendChangeCloudLibraryImpl {
    public static void exec(ChangeCloudLibraryParam param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            ApiCommon.checkOnline();

            AppSetting setting = AppSetting.getInstance();

            if (!setting.isCloudLibraryRegistered()) {
                throw new BookendException(100,
                        "cloud library not registered.");
            }

            // If deactivation throws, the reset and reactivation never run, so local data stays as
            // it was.
            deactivation(param.activity);

            ApiCommon.resetAppData(setting.app_context,
                    ApiCommon.ResetType.RESET_FOR_SWITCH);

            ApiCommon.activateApp(setting.app_context, setting.environment,
                    setting.network_setting);

            ApiCommon.getVersion();

        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(ChangeCloudLibraryParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }

    private static void deactivation(Activity activity)
            throws HttpErrorException, IOException, ApiErrorException,
            XmlPullParserException, BookendException {

        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);

        Deactivate.Param param = new Deactivate.Param();

        param.libraryID = pref.getLibraryID();

        try {
            Deactivate.exec(param, setting.environment, setting.network_setting);
        } catch (ApiErrorException e) {
            // Status 21011 is handled here: app data is reset, a finish-app dialog is shown on the
            // given activity, and a cancel-type BookendException stops the caller. Any other
            // status propagates unchanged to exec.
            if (e.getStatus() == 21011) {
                ApiCommon.resetAppDataAndShowFinishAppDialog(activity);
                throw BookendException.cancelException(e);
            } else {
                throw e;
            }
        }
    }
}
