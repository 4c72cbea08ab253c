/*
 * Request data for fetching one content, where type 1 selects lookup by download_id.
 */
package net.calmera.bookend.sdk.api.param;

public class GetContentParam {
    public static final int TYPE_DOWNLOAD_ID = (1); // ダウンロードID指定

    public int version = 1;

    // 情報取得方法の種別
    public int type;
    // 取得対象のダウンロードID
    public String download_id;
}
