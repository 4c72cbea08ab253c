/*
 * Cancels the download of streaming content identified by a download ID. The ID is resolved
 * through the contents table to a record, and the record's integer type must pass the streaming
 * check. That type then selects which viewer utility receives the cancel call. A missing record
 * gives code 100, a non-streaming type code 101, a parameter error code 2, and any other failure
 * is wrapped as code 1.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.CancelDownloadMCSParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.morisawa.MCComicViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCMagazineViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCUtil;

public class BookendCancelDownloadMCSImpl {

    public static void exec(CancelDownloadMCSParam param)
            throws BookendException {

        try {
            AppSetting appSetting = AppSetting.getInstance();

            checkParameter(param);

            ApiCommon.checkInitSDK();
            ApiCommon.checkOnline();

            // The record is read from the local database with the application context held in
            // AppSetting, so only content already stored there can be cancelled.
            ContentsRecord record =
                    ContentsTable.selectByDownloadID(appSetting.app_context, param.download_id);
            if (record == null) {
                throw new BookendException(100,
                        "content not found in DB.");
            }

            int type = record.getTypeByInt();
            if (!MCUtil.isStreamingContent(type)) {
                throw new BookendException(
                        101,
                        "content is not streaming type.");
            }

            // A streaming type outside 22 to 25 matches no case, so the method returns without
            // cancelling anything and without an error. Magazine types use a static cancel call,
            // while comic types call the singleton instance.
            switch (type) {
                // magazine types
                case 22:
                case 23:
                    MCMagazineViewerUtil.cancelDownload();
                    break;

                // comic types
                case 24:
                case 25:
                    MCComicViewerUtil.getInstance().cancelDownload();
                    break;
            }

        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(CancelDownloadMCSParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(
                    2,
                    "Parameter error: param is required.");
        }
        if (param.download_id == null) {
            throw new BookendException(2,
                    "Parameter error: download_id is required");
        }
    }
}
