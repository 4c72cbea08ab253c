/*
 * Handles a permission-request result. When the request with code 16384 comes back with any
 * permission denied, the suspended start-view request is dropped. If that request was marked
 * temporary, the content it refers to by download ID is also deleted from the cloud library.
 */
package net.calmera.bookend.sdk.api;

import android.content.pm.PackageManager;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.RequestPermissionResultParam;

public class BookendRequestPermissionResultImpl {
    public static void exec(RequestPermissionResultParam param) throws BookendException {
        try {
            // Results for other request codes are ignored.
            if (param.requestCode != 16384) {
                return;
            }

            if (!checkAllPermissionGranted(param.grantResults)) {

                AppSetting appSetting = AppSetting.getInstance();
                if (appSetting.suspended_start_view_param.temporary) {
                    ApiCommon.deleteContentFromCloudLibrary(appSetting.suspended_start_view_param.content_info.download_id);
                }
                appSetting.suspended_start_view_param = null;
            }
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /* package */ static boolean checkAllPermissionGranted(int[] grantResults) {
        // An empty result array counts as all granted, so nothing is discarded in that case.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                return false;
            }
        }
        return true;
    }
}
