/*
 * Result data returning a thumbnail file path alongside a version field.
 */
package net.calmera.bookend.sdk.api.param;

/**
 * サムネイルの保存の有無を確認する。
 */
public class DownloadThumbnailResult {
    public int version = 1;

    //サムネイルのファイルパスを返す
    //サムネイルファイルが存在しない場合はnullを返す
    public String thumb_path;
}
