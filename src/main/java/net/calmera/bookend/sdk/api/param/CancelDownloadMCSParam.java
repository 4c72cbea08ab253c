/*
 * Request data naming the download to cancel by its download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class CancelDownloadMCSParam {
    public int version = 1;

    public String download_id;
}
