/*
 * Starts custom-token registration by returning the custom auth URL that ApiCommon obtains from
 * the server. It refuses with code 100 when the app's auth type is not 2, and with code 101 when
 * the cloud library is already registered. Other failures are wrapped as code 1.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.RegistCustomAuthIDStartResult;

public class BookendRegistCustomAuthIDStartImpl {

    private static void checkParameter(RegistCustomAuthIDStartParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }

    public static RegistCustomAuthIDStartResult exec(RegistCustomAuthIDStartParam param) throws BookendException {
        try {
            checkParameter(param);
            ApiCommon.checkInitSDK();

            AppSetting appSetting = AppSetting.getInstance();
            // cloud library auth type is not custom token
            if (appSetting.getCloudLibraryAuthType() != 2) {
                // The auth type is checked before connectivity, so an offline app with the wrong
                // type still gets code 100.
                throw new BookendException(100,
                        "cloud library auth type is not custom.");
            }
            ApiCommon.checkOnline();
            if (appSetting.isCloudLibraryRegistered()) {
                throw new BookendException(101,
                        "already registered to cloud library.");
            }

            RegistCustomAuthIDStartResult ret = new RegistCustomAuthIDStartResult();
            ret.url = ApiCommon.getCustomAuthUrlFromServer();
            return ret;
        } catch (BookendException be) {
            throw be;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }
}
