/*
 * Turns a ContentInfo's license into a CheckLicenseResult made of 0/1 flags, one per condition. No
 * check stops the others, so the caller sees every condition at once.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.CheckLicenseResult;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.util.BookendUtil;

public class BookendCheckLicenseImpl {
    public static CheckLicenseResult exec(ContentInfo param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            CheckLicenseResult result = new CheckLicenseResult();

            // A null license makes these reads throw, and exec then reports code 1.
            result.supported_file_type = (BookendUtil.isSupportedContentType(param.file_type)) ? 1 : 0;
            result.not_expired = (BookendUtil.checkExpiryDate(param.license.expiry_date)) ? 1 : 0;
            // Each count flag is 1 whenever remain is non-zero. For example, remain 0 gives 0,
            // while remain 3 or any other value, including a negative one, gives 1.
            result.view_counts = (param.license.num_of_view.remain != 0) ? 1 : 0;
            result.not_invalid_platform = (BookendUtil.checkInvalidPlatform(param.license.invalid_platform)) ? 1 : 0;
            result.share_counts = (param.license.num_of_shared.remain != 0) ? 1 : 0;
            result.print_counts = (param.license.num_of_print.remain != 0) ? 1 : 0;

            return result;
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(ContentInfo param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }
    }
}
