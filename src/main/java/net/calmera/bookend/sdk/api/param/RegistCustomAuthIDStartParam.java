/*
 * Request for the first custom-auth step; it holds only a version.
 */
package net.calmera.bookend.sdk.api.param;

/**
 * 認証IDを新規に登録する(独自の会員認証) step1
 */
public class RegistCustomAuthIDStartParam {
    public int version = 1;
}
