/*
 * Request data asking for the in-app billing status of one product_id.
 */
package net.calmera.bookend.sdk.api.param;

public class GetInAppBillingStatusParam {
    public int version = 1; // バージョン

    public String product_id;
}
