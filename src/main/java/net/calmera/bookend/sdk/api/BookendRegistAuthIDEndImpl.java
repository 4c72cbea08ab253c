/*
 * Finishes a PIN-based cloud library registration. exec checks that param, check_code and pin_code
 * are present, then applies the same SDK, auth type, network and registration checks as the
 * one-time registration. The PIN is checked locally, and then the PIN, check code and owner ID are
 * sent to the server in exchange for a user ID. The SDK switches to that user and records the
 * temporary e-mail address kept in AppSetting as the auth ID; unexpected exceptions become code 1.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.RegistAuthIDEndParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.BookendPIN2;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.StringUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendRegistAuthIDEndImpl {
    /**
     * A null param, check code or PIN fails with code 2; empty strings pass here.
     */
    private static void checkParameter(final RegistAuthIDEndParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }

        if (param.check_code == null) {
            throw new BookendException(2,
                    "Parameter error: check_code is required.");
        }

        if (param.pin_code == null) {
            throw new BookendException(2,
                    "Parameter error: pin_code is required.");
        }
    }

    /**
     * All three local checks fail with the same code 102 and PIN error message. For example,
     * "12a45" fails the integer check, "123456" fails the length limit, and a numeric PIN of up to
     * five digits still has to pass the SDK's check_pin test.
     */
    private static void checkPINCode(final String pin_code)
            throws BookendException {
        final AppSetting appSetting = AppSetting.getInstance();

        if (!StringUtil.isInteger(pin_code)) {
            throw new BookendException(
                    102,
                    appSetting.app_context.getString(R.string.be_pin_false));
        }

        if (pin_code.length() > 5) {
            throw new BookendException(
                    102,
                    appSetting.app_context.getString(R.string.be_pin_false));
        }

        if (!BookendUtil.check_pin(pin_code)) {
            throw new BookendException(
                    102,
                    appSetting.app_context.getString(R.string.be_pin_false));
        }
    }

    /**
     * Sends the PIN, check code and configured owner ID, and returns the user ID from the server's
     * reply. A server API error becomes code 103 with its status appended; network and parser
     * errors propagate to exec.
     */
    private static String bookendPin(final RegistAuthIDEndParam param)
            throws IOException, XmlPullParserException, HttpErrorException,
            BookendException {
        final AppSetting appSetting = AppSetting.getInstance();
        final BookendPIN2.Param pin_param = new BookendPIN2.Param();

        pin_param.pin = param.pin_code;
        pin_param.checkCode = param.check_code;
        pin_param.ownerID = appSetting.owner_id;

        try {
            return BookendPIN2.exec(pin_param, appSetting.environment,
                    appSetting.network_setting).userID;
        } catch (ApiErrorException e) {
            throw new BookendException(
                    103,
                    appSetting.app_context.getString(R.string.be_pin_false)
                            + " (" + e.getStatus() + ")", e);
        }
    }

    public static void exec(final RegistAuthIDEndParam param)
            throws BookendException {
        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();

            final AppSetting appSetting = AppSetting.getInstance();

            // Uses the same values, 100 and 101, as the one-time registration class's public
            // constants, written here as literals.
            if (appSetting.getCloudLibraryAuthType() != 1) {
                throw new BookendException(100,
                        "cloud library auth type is not e-mail address.");
            }

            ApiCommon.checkOnline();

            if (appSetting.isCloudLibraryRegistered()) {
                throw new BookendException(101,
                        "already registered to cloud library.");
            }

            // The PIN is validated before any server call, so a malformed PIN never reaches the
            // network.
            checkPINCode(param.pin_code);

            String new_user_id = bookendPin(param);
            ApiCommon.changeUserID(new_user_id, param.activity);
            // The stored auth ID comes from AppSetting's temporary e-mail rather than from this
            // call's parameters, and it is written only after the user switch succeeds.
            appSetting.setCloudLibraryAuthID(appSetting
                    .getCloudLibraryTempEmail());
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }
}
