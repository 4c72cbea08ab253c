/*
 * Cancels a cloud-library download by looking up, under one download_id, both a content-file entry
 * and a thumbnail entry in DownloadManager and flagging each one found to stop receiving. Entries
 * that are absent are skipped without error.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.param.CancelDownloadFromCloudLibraryParam;

public class BookendCancelDownloadFromCloudLibraryImpl
{
  static void checkParameter(CancelDownloadFromCloudLibraryParam param)
    throws BookendException
  {
    if (param == null) {
      throw new BookendException(2, "Parameter error: param is required.");
    }
    if (param.download_id == null) {
      throw new BookendException(2, "Parameter error: download_id is required.");
    }
  }

  public static void exec(CancelDownloadFromCloudLibraryParam param)
    throws BookendException
  {
    try
    {
      checkParameter(param);
      ApiCommon.checkInitSDK();

      DownloadManager.Data data = DownloadManager.getInstance().getData(DownloadManager.DataType.CONTENT_FILE, param.download_id);
      if (data != null) {
        data.httpRequest.setCancelReceive(true);
      }

      DownloadManager.Data dataThumnail = DownloadManager.getInstance().getData(DownloadManager.DataType.THUMBNAIL_FILE, param.download_id);
      if (dataThumnail != null) {
        dataThumnail.httpRequest.setCancelReceive(true);
      }
    }
    catch (BookendException e) {
      // A BookendException is rethrown as is, so code 2 from checkParameter and the init check's
      // own error reach the caller; any other exception becomes code 1.
      throw e;
    } catch (Exception e) {
      throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
    }
  }
}
