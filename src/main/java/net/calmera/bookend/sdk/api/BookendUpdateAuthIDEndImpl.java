/*
 * Completes a cloud-library mail-address change. exec validates the parameter, then checks that
 * the SDK is initialised, the auth type is e-mail (1), the device is online and the cloud library
 * is registered. It then checks the PIN locally and sends it with the check code to the server
 * through BookendPIN2. Only after that call returns normally is the temporary e-mail stored by
 * BookendUpdateAuthIDStartImpl promoted to the auth ID. Specific failures use codes 100 to 103,
 * and any other exception is wrapped as UNKNOWN_ERROR.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDEndParam;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.BookendPIN2;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.StringUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendUpdateAuthIDEndImpl {

	private static void checkParameter(UpdateAuthIDEndParam param) throws BookendException {
		if (param == null) {
			throw new BookendException(ReturnCode.PARAMETER_ERROR, "Parameter error: param is required.");
		}

		if (param.check_code == null) {
			throw new BookendException(ReturnCode.PARAMETER_ERROR, "Parameter error: check_code is required.");
		}
		if (param.pin_code == null) {
			throw new BookendException(ReturnCode.PARAMETER_ERROR, "Parameter error: pin_code is required.");
		}
	}

	/**
	 * The PIN must pass StringUtil.isInteger, be at most 5 characters long and pass
	 * BookendUtil.check_pin; each failure gives code 102 with the same localized message.
	 */
	private static void checkPINCode(String pin) throws BookendException {
		AppSetting s = AppSetting.getInstance();

        if (!StringUtil.isInteger(pin)) {
			throw new BookendException(102, s.app_context.getString(R.string.be_pin_false));
        }
        // For example, "123456" is rejected here even when numeric, while "12345" goes on to
        // check_pin.
        if (pin.length() > 5) {
			throw new BookendException(102, s.app_context.getString(R.string.be_pin_false));
		}
		if (!BookendUtil.check_pin(pin)) {
			throw new BookendException(102, s.app_context.getString(R.string.be_pin_false));
		}
	}

	private static void bookendPin(UpdateAuthIDEndParam param)
			throws IOException, XmlPullParserException, HttpErrorException, BookendException {
		AppSetting s = AppSetting.getInstance();

		BookendPIN2.Param pinParam = new BookendPIN2.Param();
		pinParam.pin = param.pin_code;
		pinParam.checkCode = param.check_code;
		pinParam.ownerID = s.owner_id;

		// A server-side rejection becomes code 103, with the API status appended in parentheses to
		// the localized message; I/O, HTTP and parse errors propagate and end up as UNKNOWN_ERROR
		// in exec.
		try {
			BookendPIN2.exec(pinParam, s.environment, s.network_setting);
		} catch (ApiErrorException e) {
			throw new BookendException(103,
					s.app_context.getString(R.string.be_pin_false) + " (" + e.getStatus() + ")", e);
		}
	}

	public static void exec(UpdateAuthIDEndParam param) throws BookendException {
		try {
			checkParameter(param);
			ApiCommon.checkInitSDK();

			AppSetting s = AppSetting.getInstance();

			// 1: e-mail address authentication
			if (s.getCloudLibraryAuthType() != 1) {
				throw new BookendException(100,
						"cloud library auth type is not e-mail address.");
			}

			ApiCommon.checkOnline();

			if (!s.isCloudLibraryRegistered()) {
				// Code 101 with an empty message is thrown when the cloud library is not
				// registered.
				throw new BookendException(101, "");
			}

			checkPINCode(param.pin_code);

			bookendPin(param);
			
			// Reached only if the server accepted the PIN, so a failed check leaves the current
			// auth ID unchanged.
			s.setCloudLibraryAuthID(s.getCloudLibraryTempEmail());
			
		} catch (BookendException e) {
			// Rethrown as is, so specific codes are not replaced by the UNKNOWN_ERROR wrapping
			// below.
			throw e;
		} catch (Exception e) {
			throw new BookendException(ReturnCode.UNKNOWN_ERROR, "Unknown error: " + e.getMessage(), e);
		}
	}
}
