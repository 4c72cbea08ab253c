/*
 * Ensures a content record has a local thumbnail file and returns its path. If the recorded file
 * exists and overwrite is 0, that path is returned without network access. Otherwise it fetches S3
 * info if none is held, derives the thumbnail URL from the record, and downloads into a newly
 * created file. It then repoints the record at that file and removes the old one. Network failures
 * while getting S3 info become code 4, and other unexpected errors become code 1.
 */
package net.calmera.bookend.sdk.api;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.CancelException;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailParam;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailResult;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.HttpRequestSetting;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.FileUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookendDownloadThumbnailImpl {

    public static DownloadThumbnailResult exec(DownloadThumbnailParam param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            AppSetting setting = AppSetting.getInstance();
            ContentsRecord record = ContentsTable.selectByDownloadID(
                    setting.app_context, param.download_id);

            // Any non-zero overwrite forces a fresh download even when the file exists, and a
            // missing file always leads to a download.
            if (FileUtil.isExist(record.getThumb_path()) && param.overwrite == 0) {
                DownloadThumbnailResult result = createResult(record.getThumb_path());
                return result;
            }

            getS3Info();

            String downloadURL = ApiCommon.getThumbnailDownloadURL(record);

            File downloadThumb = BookendUtil.createNewThumbnailFile(setting.app_context,
                    record.getTypeByInt());
            // Any failure up to here leaves the record unchanged, because the database is updated
            // only after the download returns.
            download(downloadURL, downloadThumb,
                    BookendServerRequest.createHttpRequestSetting(setting.network_setting));

            // The old path is captured before setThumb_path replaces it, so the old file can still
            // be removed after the update.
            String filePath = record.getThumb_path();

            record.setThumb_path(downloadThumb.getAbsolutePath());
            ContentsTable.update(setting.app_context, record);

            // The old file is deleted only after the record points at the new one. On a first
            // download, when no old file exists, nothing is deleted.
            if (FileUtil.isExist(filePath)) {
                File file = new File(filePath);
                file.delete();
            }
            return createResult(downloadThumb.getAbsolutePath());

        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    static void checkParameter(DownloadThumbnailParam param)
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

    static void getS3Info() throws BookendException, XmlPullParserException, ApiErrorException {
        if (!ApiCommon.hasS3Info()) {
            try {
                ApiCommon.getS3Info();
            } catch (HttpErrorException e) {
                // Both HTTP and IO failures while fetching S3 info map to code 4 with an empty
                // message, and the original exception is kept as the cause.
                throw new BookendException(4, "", e);
            } catch (IOException e) {
                throw new BookendException(4, "", e);
            }
        }
    }

    private static void download(String downloadURL, File downloadThumb,
                                 HttpRequestSetting httpRequestSetting)
            throws IOException, CancelException, HttpErrorException {

        // A new HttpRequest is created for each call, so this download is not registered anywhere
        // a cancel request could reach it.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.sendGetRequest(downloadURL, httpRequestSetting);

        httpRequest.downloadToFile(downloadThumb, 10240,
                null, null);
    }

    private static DownloadThumbnailResult createResult(String thumbPath) {
        DownloadThumbnailResult result = new DownloadThumbnailResult();
        result.thumb_path = thumbPath;
        return result;
    }
}
