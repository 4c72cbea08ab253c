/*
 * Starts a cloud-library mail-address change. exec validates input and SDK/online state, trims and
 * checks the new address locally, and asks the server through RegistMailAddress2 to register it.
 * It then stores the address as the temporary e-mail in AppSetting and returns the server's check
 * code. BookendUpdateAuthIDEndImpl.exec later sends that check code with a PIN and promotes the
 * temporary address to the auth ID. The RETURN_CODE_* values are the feature-specific codes
 * callers can see alongside the generic ReturnCode values.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDStartResult;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.RegistMailAddress2;
import net.calmera.bookend.sdk.util.BookendUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendUpdateAuthIDStartImpl {
	public static int RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY = 101;
	public static int RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL = 100;
	public static int RETURN_CODE_INVALID_MAIL_ADDRESS = 102;
	public static int RETURN_CODE_MAIL_ADDRESS_TOO_LONG = 104;
	public static int RETURN_CODE_MAIL_ALREADY_USED = 103;
	public static int RETURN_CODE_SAME_MAIL_ADDRESS = 105;

	private static void checkParameter(UpdateAuthIDStartParam param) throws BookendException {
		if (param == null) {
			throw new BookendException(ReturnCode.PARAMETER_ERROR, "Parameter error: param is required.");
		}

		if (param.new_mail_address == null) {
			throw new BookendException(ReturnCode.PARAMETER_ERROR, "Parameter error: new_mail_address is required.");
		}
	}

	/**
	 * Returns the check code from the server response. API status 71001 is mapped to code 103 with
	 * a localized message; any other API status propagates as ApiErrorException and becomes
	 * UNKNOWN_ERROR in exec.
	 */
	private static String updateMailAddress(String newMailAddress) throws IOException, XmlPullParserException,
			ApiErrorException, HttpErrorException, BookendException {
		AppSetting s = AppSetting.getInstance();
		Preferences p = Preferences.getInstance(s.app_context);

		try {
			return RegistMailAddress2.exec(p.getUserID(), newMailAddress, true, s.owner_id, s.environment,
					s.network_setting).checkCode;
		} catch (ApiErrorException e) {
			// 71001: the mail address is already in use
			if (e.getStatus() == 71001) {
				throw new BookendException(RETURN_CODE_MAIL_ALREADY_USED,
						s.app_context.getString(R.string.be_regist_mailaddress2_status_71001), e);
			} else {
				throw e;
			}
		}
	}

	public static UpdateAuthIDStartResult exec(UpdateAuthIDStartParam param) throws BookendException {
		try {
			checkParameter(param);
			ApiCommon.checkInitSDK();

			AppSetting s = AppSetting.getInstance();

			// 1: e-mail address authentication
			if (s.getCloudLibraryAuthType() != 1) {
				throw new BookendException(RETURN_CODE_AUTH_TYPE_IS_NOT_EMAIL,
						"cloud library auth type is not e-mail address.");
			}

			ApiCommon.checkOnline();

			if (!s.isCloudLibraryRegistered()) {
				// This code (101) is thrown, with an empty message, when the cloud library is not
				// registered.
				throw new BookendException(RETURN_CODE_ALREADY_REGISTERED_WITH_CLOUD_LIBRARY, "");
			}

			// Trimming happens before the length check, so surrounding whitespace does not count
			// toward the 64-character limit; a 64-character address with a trailing space passes.
			String newMailAddress = param.new_mail_address.trim();
			if (newMailAddress.length() > 64) {
				throw new BookendException(RETURN_CODE_MAIL_ADDRESS_TOO_LONG,
						s.app_context.getString(R.string.be_mailaddress_too_long));
			}
			if (!BookendUtil.checkMailAddress(newMailAddress)) {
				throw new BookendException(RETURN_CODE_INVALID_MAIL_ADDRESS,
						s.app_context.getString(R.string.be_mailaddress_false));
			}
			// String.equals is case-sensitive, so an address that differs from the current auth ID
			// only in letter case is not rejected here.
			if (s.getCloudLibraryAuthID().equals(newMailAddress)) {
				throw new BookendException(RETURN_CODE_SAME_MAIL_ADDRESS,
						s.app_context.getString(R.string.be_same_mailaddress));
			}

			String checkCode = updateMailAddress(newMailAddress);

			// Set only after the server accepted the address, since the End step promotes this
			// value to the auth ID.
			s.setCloudLibraryTempEmail(newMailAddress);

			UpdateAuthIDStartResult r = new UpdateAuthIDStartResult();
			// The result version is always 1.
			r.version = 1;
			r.check_code = checkCode;

			return r;
		} catch (BookendException e) {
			throw e;
		} catch (Exception e) {
			throw new BookendException(ReturnCode.UNKNOWN_ERROR, "Unknown error: " + e.getMessage(), e);
		}
	}
}
