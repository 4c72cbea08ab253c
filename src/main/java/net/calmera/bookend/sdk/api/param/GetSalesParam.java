/*
 * Request data asking for sales information on the content named by download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class GetSalesParam {
    public int version = 1;

    public String download_id;
}
