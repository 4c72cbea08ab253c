/*
 * Request data naming the cloud-library download to cancel by its download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class CancelDownloadFromCloudLibraryParam {
    public int version = 1;

    public String download_id;
}
