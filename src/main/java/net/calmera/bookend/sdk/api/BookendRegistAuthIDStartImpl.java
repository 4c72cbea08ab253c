/*
 * Starts e-mail based registration to the cloud library. exec validates the request and the SDK
 * state, trims and checks the address, and then calls registMailAddress, which asks the server to
 * register the address and returns a check code. The checks run in a fixed order: parameter, SDK
 * init, auth type, online, not yet registered, length, then format. The first check that fails
 * decides the error code. On success the trimmed address is kept in AppSetting as a temporary
 * e-mail, and the check code is returned in the result.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.RegistAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDStartResult;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.BookendMail;
import net.calmera.bookend.sdk.server.api.RegistMailAddress2;
import net.calmera.bookend.sdk.util.BookendUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendRegistAuthIDStartImpl {
    /**
     * These are the codes carried by the BookendException that exec throws. Parameter errors use
     * code 2, and any unexpected exception is wrapped with code 1.
     */
    public static int RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL = 100;
    public static int RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY = 101;
    public static int RETURN_CODE_INVALID_MAIL_ADDRESS = 102;
    public static int RETURN_CODE_MAIL_ADDRESS_TOO_LONG = 103;

    /**
     * Only nulls are rejected here, with code 2. An empty or blank address passes and is left to
     * the length and format checks in exec.
     */
    private static void checkParameter(RegistAuthIDStartParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
        if (param.mail_address == null) {
            throw new BookendException(2,
                    "Parameter error: mail_address is required.");
        }

    }

    /**
     * Registers the address for the user ID stored in Preferences and returns the server's check
     * code. If RegistMailAddress2 fails with status 71001, the request is retried through
     * BookendMail, which takes no user ID and gets true where RegistMailAddress2 got false. Any
     * other API status is rethrown, and exec wraps it as code 1.
     */
    private static String registMailAddress(String mailAddress) throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
        AppSetting appSetting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(appSetting.app_context);

        try {
            return RegistMailAddress2.exec(
                    pref.getUserID(), mailAddress, Boolean.valueOf(false),
                    appSetting.owner_id,
                    appSetting.environment, appSetting.network_setting).checkCode;
        } catch (ApiErrorException e) {
            if (e.getStatus() == 71001) {
                return BookendMail.exec(
                        mailAddress, Boolean.valueOf(true),
                        appSetting.owner_id,
                        appSetting.environment, appSetting.network_setting).checkCode;
            }
            throw e;
        }
    }

    public static RegistAuthIDStartResult exec(RegistAuthIDStartParam param) throws BookendException {
        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();

            AppSetting appSetting = AppSetting.getInstance();

            // cloud library auth type must be e-mail
            if (appSetting.getCloudLibraryAuthType() != 1) {
                throw new BookendException(RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL,
                        "cloud library auth type is not e-mail address.");
            }
            ApiCommon.checkOnline();
            if (appSetting.isCloudLibraryRegistered()) {
                throw new BookendException(RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY,
                        "already registered to cloud library.");
            }

            // The address is trimmed before the 64-character limit is applied, so surrounding
            // spaces do not count. For example, a 66-character input with one space at each end
            // passes with length 64.
            String mail_address = param.mail_address.trim();
            if (mail_address.length() > 64) {
                throw new BookendException(RETURN_CODE_MAIL_ADDRESS_TOO_LONG,
                        appSetting.app_context.getString(R.string.be_mailaddress_too_long));
            }
            if (!BookendUtil.checkMailAddress(mail_address)) {
                throw new BookendException(RETURN_CODE_INVALID_MAIL_ADDRESS,
                        appSetting.app_context.getString(R.string.be_mailaddress_false));
            }

            String hex_check_code = registMailAddress(mail_address);
            // The temporary e-mail is stored only after the server call has returned a check code,
            // so a failed call leaves it unchanged.
            appSetting.setCloudLibraryTempEmail(mail_address);

            RegistAuthIDStartResult ret = new RegistAuthIDStartResult();
            ret.version = 1;
            ret.check_code = hex_check_code;

            return ret;

        } catch (BookendException be) {
            throw be;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }
}
