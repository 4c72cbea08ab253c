package net.calmera.bookend.sdk.db.table;

/**
 * サーバーへ送信できなかったライセンス変更情報（共有デバイス、閲覧回数）のレコード。
 * 次回のクラウドライブラリ同期でUpdateLicense APIにより送信される。
 * A null field means "no change" and is left out of the request.
 */
public class UpdateLicenseRecord {

    private String download_id;
    private Boolean shared_device;
    private Integer browse;

    public UpdateLicenseRecord(String download_id, Boolean shared_device, Integer browse) {
        this.download_id = download_id;
        this.shared_device = shared_device;
        this.browse = browse;
    }

    /**
     * 閲覧回数の更新
     * @param downloadId ダウンロードID
     * @param browse 閲覧回数の増減（閲覧1回は -1）
     */
    public static UpdateLicenseRecord createUpdateNumberOfBrowse(String downloadId, int browse) {
        return new UpdateLicenseRecord(downloadId, null, browse);
    }

    /**
     * 本棚からの削除（共有デバイスの解放）
     * @param downloadId ダウンロードID
     */
    public static UpdateLicenseRecord createDeleteContentFromBookshelf(String downloadId) {
        return new UpdateLicenseRecord(downloadId, false, null);
    }

    /**
     * ダウンロードID
     */
    public String getDownloadID() {
        return download_id;
    }

    /**
     * 共有デバイス（true: 使用する、false: 解放する）
     */
    public Boolean getSharedDevice() {
        return shared_device;
    }

    /**
     * 閲覧回数の増減
     */
    public Integer getBrowse() {
        return browse;
    }
}
