/*
 * Carries a permission request's code, the requested permission names, and the grant result for
 * each of them.
 */
package net.calmera.bookend.sdk.api.param;

public class RequestPermissionResultParam {
    public int version = 1;

    public int requestCode;
    public String[] permissions;
    public int[] grantResults;
}
