/*
 * Request data for fetching the auth ID; it carries only a version.
 */
package net.calmera.bookend.sdk.api.param;

public class GetAuthIDParam {
    public int version = 1;

}
