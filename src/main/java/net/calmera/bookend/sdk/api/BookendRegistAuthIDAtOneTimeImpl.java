/*
 * Registers an e-mail address as the cloud library auth ID in a single call, without a PIN step.
 * exec first checks the parameter, SDK initialization, that the auth type is 1 (e-mail), that the
 * device is online and that no registration exists. It then trims and validates the address, asks
 * the server for a user ID created for it, switches the SDK to that user and stores the address.
 * Known failures are thrown as BookendException with the codes below, and any other exception
 * becomes code 1.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.RegistAuthIDAtOneTimeParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetUserID;
import net.calmera.bookend.sdk.util.BookendUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendRegistAuthIDAtOneTimeImpl {
    /**
     * Codes used as BookendException codes by exec; 102 and 103 carry localized messages, while
     * 100 and 101 carry fixed English text.
     */
    public static int RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL = 100;
    public static int RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY = 101;
    public static int RETURN_CODE_INVALID_MAIL_ADDRESS = 102;
    public static int RETURN_CODE_MAIL_ADDRESS_TOO_LONG = 103;

    /**
     * Rejects a null param or a null address with code 2; an empty address passes here and is
     * caught later by the format check.
     */
    private static void checkParameter(final RegistAuthIDAtOneTimeParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }

        if (param.mail_address == null) {
            throw new BookendException(2,
                    "Parameter error: check_code is required.");
        }
    }

    /**
     * Uses the library ID and access code stored in preferences, with create set, so the server
     * returns an ID for the address even if none existed. A server API error becomes code 103 with
     * the server status appended to the PIN error message; other failures propagate to exec.
     */
    private static String getUserID(String mail_address)
            throws IOException, XmlPullParserException, HttpErrorException,
            BookendException {
        final AppSetting appSetting = AppSetting.getInstance();
        final Preferences prefs = Preferences.getInstance(appSetting.app_context);
        final GetUserID.Param param = new GetUserID.Param();

        param.libraryID = prefs.getLibraryID();
        param.accessCode = prefs.getAccessCode();
        param.mailAddress = mail_address;
        param.create = true;

        try {
            return GetUserID.exec(param, appSetting.environment,
                    appSetting.network_setting).userID;
        } catch (ApiErrorException e) {
            throw new BookendException(
                    103,
                    appSetting.app_context.getString(R.string.be_pin_false)
                            + " (" + e.getStatus() + ")", e);
        }
    }

    public static void exec(final RegistAuthIDAtOneTimeParam param)
            throws BookendException {
        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();

            final AppSetting appSetting = AppSetting.getInstance();

            // The auth type is checked before the network, so an offline caller with the wrong
            // type gets code 100 rather than a connectivity error.
            if (appSetting.getCloudLibraryAuthType() != 1) {
                throw new BookendException(RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL,
                        "cloud library auth type is not e-mail address.");
            }

            ApiCommon.checkOnline();

            if (appSetting.isCloudLibraryRegistered()) {
                throw new BookendException(
                        RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY,
                        "already registered to cloud library.");
            }

            String mail_address = param.mail_address.trim();

            // The limit is 64 characters after trimming; a 65-character address fails with code
            // 103.
            if (mail_address.length() > 64) {
                throw new BookendException(RETURN_CODE_MAIL_ADDRESS_TOO_LONG,
                        appSetting.app_context
                                .getString(R.string.be_mailaddress_too_long));
            }

            if (!BookendUtil.checkMailAddress(mail_address)) {
                throw new BookendException(RETURN_CODE_INVALID_MAIL_ADDRESS,
                        appSetting.app_context
                                .getString(R.string.be_mailaddress_false));
            }

            // The auth ID is stored only after the user switch succeeds, so a failure in either
            // call leaves the device unregistered.
            String new_user_id = getUserID(mail_address);
            ApiCommon.changeUserID(new_user_id, param.activity);
            appSetting.setCloudLibraryAuthID(mail_address);
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }
}
