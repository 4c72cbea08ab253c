/*
 * Holds one link between a content download ID and a label ID, the two columns of
 * ref_contents_label; it has no row ID, so a link is identified only by both values together.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * コンテンツとラベルの紐付情報を保持しているレコード
 */
public class RefContentsLabelRecord {
    private String download_id;
    private String label_id;

    public RefContentsLabelRecord() {}

    public RefContentsLabelRecord(String download_id, String label_id) {
        this.download_id = download_id;
        this.label_id = label_id;
    }

    public String getDownloadId() {
        return download_id;
    }

    public void setDownloadId(String download_id) {
        this.download_id = download_id;
    }

    public String getLabelId() {
        return label_id;
    }

    public void setLabelId(String label_id) {
        this.label_id = label_id;
    }


}
