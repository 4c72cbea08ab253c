/*
 * Result data carrying the auth ID string alongside a version field.
 */
package net.calmera.bookend.sdk.api.param;

/**
 * 認証IDの文字列を取得する
 */
public class GetAuthIDResult {
    public int version = 1;

    public String auth_id;
}
