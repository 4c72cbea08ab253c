/*
 * Holds one link between a content download ID and a sales ID, with no row ID; the fields keep
 * snake_case names while the accessors use camel case.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * コンテンツと販売情報の紐付を保持しているレコード
 */
public class RefContentsSalesRecord {
    private String download_id;
    private String sales_id;

    public RefContentsSalesRecord() {}

    public RefContentsSalesRecord(String download_id, String sales_id) {
        this.download_id = download_id;
        this.sales_id = sales_id;
    }

    public String getDownloadId() {
        return download_id;
    }

    public void setDownloadId(String download_id) {
        this.download_id = download_id;
    }

    public String getSalesId() {
        return sales_id;
    }

    public void setSalesId(String sales_id) {
        this.sales_id = sales_id;
    }


}
