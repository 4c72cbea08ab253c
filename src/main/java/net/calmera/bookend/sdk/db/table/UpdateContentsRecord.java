package net.calmera.bookend.sdk.db.table;

/**
 * サーバーへ送信できなかったコンテンツ変更情報（最終アクセス日時、削除フラグ）のレコード。
 * 次回のクラウドライブラリ同期でUpdateContents APIにより送信される。
 * A null field means "no change" and is left out of the request.
 */
public class UpdateContentsRecord {

    private String download_id;
    private String last_access_date;
    private Boolean delete_flag;
    private String last_modify;

    public UpdateContentsRecord(String download_id, String last_access_date, Boolean delete_flag, String last_modify) {
        this.download_id = download_id;
        this.last_access_date = last_access_date;
        this.delete_flag = delete_flag;
        this.last_modify = last_modify;
    }

    /**
     * 最終アクセス日時の更新
     * @param downloadId ダウンロードID
     * @param lastAccessDate 最終アクセス日時
     */
    public static UpdateContentsRecord createUpdateLastAccessDate(String downloadId, String lastAccessDate) {
        return new UpdateContentsRecord(downloadId, lastAccessDate, null, null);
    }

    /**
     * ダウンロードID
     */
    public String getDownloadID() {
        return download_id;
    }

    /**
     * 最終アクセス日時
     */
    public String getLastAccessDate() {
        return last_access_date;
    }

    /**
     * 削除フラグ
     */
    public Boolean getDeleteFlag() {
        return delete_flag;
    }

    /**
     * 変更日時
     */
    public String getLastModify() {
        return last_modify;
    }
}
