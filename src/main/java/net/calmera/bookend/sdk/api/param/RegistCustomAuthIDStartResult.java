/*
 * Result of the first custom-auth step, returning a url string.
 */
package net.calmera.bookend.sdk.api.param;

/**
 * 認証IDを新規に登録する(独自の会員認証) step1
 */
public class RegistCustomAuthIDStartResult {
    public int version = 1;

    public String url;
}
