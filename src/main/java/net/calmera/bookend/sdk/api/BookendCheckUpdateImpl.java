/*
 * Decides whether to offer the user an app update and reports the outcome through the caller's
 * callback as an integer status. exec rate-limits server queries through doCheckUpdate. It then
 * fetches the version, saves the check date and the force-update flag in preferences, and passes
 * the response to checkUpdate. checkUpdate compares versions and may show a dialog whose buttons
 * pick the final status. The saved force-update flag is shared state: while it is set, offline
 * calls fail and every call queries the server.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;

import java.text.ParseException;
import java.util.Calendar;

import net.calmera.bookend.sdk.CheckUpdateStatus;
import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.param.CheckUpdateParam;
import net.calmera.bookend.sdk.dialog.CheckUpdateDialog;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetVersion;
import net.calmera.bookend.sdk.util.CallbackUtil;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

public class BookendCheckUpdateImpl {

    public static void exec(CheckUpdateParam param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            AppSetting setting = AppSetting.getInstance();

            Preferences pref = Preferences.getInstance(setting.app_context);

            // When offline, a saved force-update flag blocks use with code 7 and the localised
            // message. Otherwise the check is skipped and the callback gets 1, the same status
            // used when no update is offered.
            if (!NetworkUtil.isConnected(setting.app_context)) {
                if (pref.getForceUpdate()) {
                    throw new BookendException(7,
                            setting.app_context.getString(R.string.be_force_update));
                }
                CallbackUtil.call(param.callback_info, 1);
                return;
            }

            if (!doCheckUpdate()) {
                CallbackUtil.call(param.callback_info, 1);
                return;
            }

            try {
                GetVersion.Response response = ApiCommon.getVersion();

                // The date and flag are saved before the version comparison and any dialog, so
                // they reflect this response whatever the user chooses.
                saveLastCheckDate();

                saveForceUpdateFlag(isForceUpdate(response));

                checkUpdate(response, param.activity, param.callback_info);

            } catch (ApiErrorException e) {

                CallbackUtil.call(param.callback_info, 1);
                return;
            }
        } catch (BookendException e) {
            // param is null only when checkParameter failed, so there is no callback to notify.
            // Otherwise the callback receives ERROR with the message before the exception is
            // rethrown.
            if (param != null) {
                CallbackUtil.call(param.callback_info, CheckUpdateStatus.ERROR, e.getMessage());
            }
            throw e;
        } catch (Exception e) {
            CallbackUtil.call(param.callback_info, CheckUpdateStatus.ERROR, e.getMessage());
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    static void checkParameter(CheckUpdateParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }

    static boolean doCheckUpdate() {

        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);

        // The checks run in order. A version.txt file at the external storage root, a saved
        // force-update flag, or a missing last-check date each force a query.
        if (Util.checkFile(android.os.Environment.getExternalStorageDirectory().getPath()
                + "/version.txt")) {
            return true;
        }
        if (pref.getForceUpdate()) {
            return true;
        }
        String lastGetDate = pref.getVersion_lastGetDate();
        if (lastGetDate == null) {
            return true;
        }
        Calendar todayUTC = DateUtil.getNowUTC();
        try {
            Calendar lastCalendar = DateUtil.stringToCalendar(lastGetDate);
            // A query is due only when the current UTC time is strictly after the last check plus
            // one calendar day, so at exactly one day it is not yet due. An unparsable stored date
            // is logged and treated as due.
            lastCalendar.add(Calendar.DATE, 1);

            if (todayUTC.after(lastCalendar)) {
                return true;
            }
        } catch (ParseException e) {
            Logput.e("convert last version check date from string to calender.", e);
            return true;
        }
        return false;
    }

    static void saveLastCheckDate() {
        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);
        String todayString = DateUtil.calendarToString(DateUtil.getNowUTC());
        pref.setVersion_lastGetDate(todayString);
    }

    static void saveForceUpdateFlag(boolean isForceUpdate) {
        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);
        pref.setForceUpdate(isForceUpdate);
    }

    static void checkUpdate(GetVersion.Response response, Activity activity, CallbackInfo info) {

        AppSetting setting = AppSetting.getInstance();
        String appVer = Util.getAppVer(setting.app_context);
        // Only a strictly newer server version opens the dialog; an equal or older version reports
        // 1. The listener maps OK to 3 when forced or 2 otherwise and then opens the download URL.
        // It maps CANCEL to 5 when forced or 4 otherwise, and other result types send nothing.
        if (Util.compareVersionString(appVer, response.version) < 0) {
            boolean isUpdateForce = isForceUpdate(response);
            CheckUpdateDialog d = new CheckUpdateDialog(
                    activity, setting.icon_id, appVer, response.version,
                    response.downloadURL, response.referURL, isUpdateForce,
                    new CheckUpdateDialog.ResultListener() {
                        @Override
                        public void onResult(CheckUpdateDialog dialog, Type type) {
                            switch (type) {
                                case OK:
                                    CallbackUtil.call(info,
                                            isUpdateForce ? 3 : 2);
                                    ApiCommon.openURL(dialog.getActivity(),
                                            dialog.getDownloadURL());
                                    break;

                                case CANCEL:
                                    CallbackUtil.call(info,
                                            isUpdateForce ? 5 : 4);
                                    break;
                                default:
                            }
                        }
                    });
            d.show();
        } else {
            CallbackUtil.call(info, 1);
        }
    }

    static boolean isForceUpdate(GetVersion.Response response) {
        // A missing forceUpdate in the response counts as false, which clears a previously saved
        // flag when exec stores it.
        return response.forceUpdate == null ? false : response.forceUpdate;
    }
}
