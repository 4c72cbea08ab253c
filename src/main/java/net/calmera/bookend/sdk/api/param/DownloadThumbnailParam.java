/*
 * Request data for downloading the thumbnail of the content named by download_id, with an
 * overwrite mode that defaults to 0.
 */
package net.calmera.bookend.sdk.api.param;

public class DownloadThumbnailParam {
    public int version = 1;

    public String download_id;

    // 以下応用的な使い方を必要とする場合に利用するパラメータ

    /**
     * 上書き
     *　　0 = 上書きしない、上書きする場合でも最終更新日時が新しい場合に上書きする（デフォルト）
     *　　1 = 無条件に上書きする
     */
    public int overwrite = 0;

}
