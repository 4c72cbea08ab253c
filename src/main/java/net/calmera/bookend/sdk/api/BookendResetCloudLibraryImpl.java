/*
 * Resets a registered cloud library. The server reset of the whole library comes first. The device
 * then reactivates to get a fresh access code, and ApiCommon.getVersion is called. Only after that
 * is local app data reset. Stored messages are read before the local reset and written back
 * afterwards. If a server step fails, apart from reset status 22011, processing stops before the
 * local app data is reset.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.ResetCloudLibraryParam;
import net.calmera.bookend.sdk.db.table.MessageRecord;
import net.calmera.bookend.sdk.db.table.MessageTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.Activate2;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.Reset;

import org.xmlpull.v1.XmlPullParserException;

public class BookendResetCloudLibraryImpl {
    public static void exec(ResetCloudLibraryParam param) throws BookendException {
        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();
            ApiCommon.checkOnline();

            AppSetting appSetting = AppSetting.getInstance();
            // Only a registered cloud library can be reset; otherwise exec throws code 100.
            if (!appSetting.isCloudLibraryRegistered()) {
                throw new BookendException(100,
                        "cloud library not registered.");
            }

            reset(param.activity);
            reactivate();
            ApiCommon.getVersion();
            // keep messages across the app data reset
            ArrayList<MessageRecord> records = MessageTable.selectAll(appSetting.app_context);

            // Each saved record is written back with insertOrUpdate after the reset. If
            // resetAppData throws, the write-back is skipped.
            ApiCommon.resetAppData(appSetting.app_context, ApiCommon.ResetType.RESET_BY_MYSELF);

            for (MessageRecord record : records) {
                MessageTable.insertOrUpdate(appSetting.app_context, record);
            }
        } catch (BookendException be) {
            throw be;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(ResetCloudLibraryParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }

    /**
     * Asks the server to reset the stored library with allReset set. Status 22012 becomes code 101
     * with an empty message. Status 22011 clears app data, shows the finish dialog on the
     * activity, and aborts with a cancel exception. Other statuses propagate, and exec wraps them
     * as code 1.
     */
    private static void reset(Activity activity) throws HttpErrorException, IOException,
                ApiErrorException, XmlPullParserException, BookendException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(appSetting.app_context);
        Reset.Param prm = new Reset.Param();
        prm.libraryID = pref.getLibraryID();
        prm.allReset = true;

        try {
            Reset.exec(prm, appSetting.environment, appSetting.network_setting);
        } catch (ApiErrorException e) {
            if (e.getStatus() == 22012) {
                throw new BookendException(101, "");
            }
            if (e.getStatus() == 22011) {
                ApiCommon.resetAppDataAndShowFinishAppDialog(activity);
                throw BookendException.cancelException(e);   // cancelException
            }
            throw e;    // else
        }
    }

    /**
     * Activates again with the stored library ID, the stored user ID and the owner ID. It then
     * replaces the stored access code with the one returned, so later reads of the access code
     * from Preferences get the new value.
     */
    private static void reactivate() throws HttpErrorException, IOException,
            ApiErrorException, XmlPullParserException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(appSetting.app_context);
        Activate2.Param prm = new Activate2.Param();
        prm.libraryID = pref.getLibraryID();
        prm.userID = pref.getUserID();
        prm.ownerID = appSetting.owner_id;
        Activate2.Response res = Activate2.exec(prm, appSetting.environment, appSetting.network_setting);

        // save accessCode into preference
        pref.setAccessCode(res.accessCode);
    }
}
