/*
 * Shows the reading log consent dialog at most once, after checking the parameter, the SDK
 * initialisation and that reading logs are enabled; a stored confirmed flag makes any later call
 * fail with code 101.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.ShowReadingLogDialogParam;
import net.calmera.bookend.sdk.dialog.NotifyReadingLogDialog;
import net.calmera.bookend.sdk.prefs.Preferences;

public class BookendShowReadingLogDialogImpl {
    public static void exec(ShowReadingLogDialogParam param) throws BookendException
    {
        try {
            AppSetting app_setting = AppSetting.getInstance();

            checkParameter(param);

            ApiCommon.checkInitSDK();

            // A disabled reading log gives code 100 before any stored flag is read.
            if (!app_setting.reading_log.enable) {
                throw new BookendException(100, "reading log function disabled.");
            }
            Preferences preferences = Preferences.getInstance(app_setting.app_context);
            if (preferences.getReadingLogConfirmed()) {
                throw new BookendException(101, "already confirmed.");
            }
            // The flag is stored before the dialog is created and shown, so every later call is
            // refused with 101, whatever answer the user gives.
            preferences.setReadingLogConfirmed(true);

            new NotifyReadingLogDialog(param.activity, app_setting.icon_id, param.title, param.message, param.yes_button, param.no_button).show();
        }
        catch (BookendException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * Only the parameter and its activity are required; the title, message and button texts are
     * passed to the dialog unchecked.
     */
    private static void checkParameter(ShowReadingLogDialogParam param) throws BookendException
    {
        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }

        if (param.activity == null) {
            throw new BookendException(2, "Parameter error: param.activity is required.");
        }
    }
}
