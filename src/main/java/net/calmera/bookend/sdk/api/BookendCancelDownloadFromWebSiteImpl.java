/*
 * Asks any in-progress downloads tied to one download ID to stop receiving. It validates the
 * parameter and checks SDK initialisation, then looks up both the content-file and thumbnail-file
 * entries in the shared DownloadManager singleton and flags each found HTTP request for
 * cancellation. BookendExceptions pass through unchanged; any other exception is wrapped as code
 * 1.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.param.CancelDownloadFromWebSiteParam;

public class BookendCancelDownloadFromWebSiteImpl {

    public static void exec(CancelDownloadFromWebSiteParam param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            DownloadManager.Data contentData = DownloadManager.getInstance().getData(
                    DownloadManager.DataType.CONTENT_FILE, param.download_id);
            // Either entry may be absent, for example when only the thumbnail is downloading. A
            // missing entry is skipped, so cancelling an ID with nothing in progress returns
            // silently.
            if (contentData != null) {
                contentData.httpRequest.setCancelReceive(true);
            }

            DownloadManager.Data thumbnailData = DownloadManager.getInstance().getData(
                    DownloadManager.DataType.THUMBNAIL_FILE, param.download_id);
            if (thumbnailData != null) {
                thumbnailData.httpRequest.setCancelReceive(true);
            }

        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    static void checkParameter(CancelDownloadFromWebSiteParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }

        if (param.download_id == null) {
            throw new BookendException(2,
                    "Parameter error: download_id is required.");
        }
    }
}
