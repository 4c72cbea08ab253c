/*
 * Request data naming the web-site download to cancel by its download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class CancelDownloadFromWebSiteParam {
    public int version = 1;

    public String download_id;
}
