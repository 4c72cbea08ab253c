/*
 * Request data asking for the download URL of the content named by download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class GetDownloadURLParam {
    public int version = 1;

    public String download_id;
}
