/*
 * Plain mutable holder for one purchase row: order ID, product ID and download ID, plus the _id
 * row key. PurchasedTable reads and writes it, and the row ID is filled only when a record is read
 * back from a cursor.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * 購入情報を保持しているレコード
 */
public class PurchasedRecord {
    /**
     * Null until set from the _id column; getContentValues never writes it.
     */
    private Long   mRowID;
    private String mOrderID;
    private String mProductID;
    private String mDownloadID;

    public PurchasedRecord() {}

    public PurchasedRecord(String orderID, String productID, String downloadID) {
        mOrderID = orderID;
        mProductID = productID;
        mDownloadID = downloadID;
    }

    public Long getRowID() {
        return mRowID;
    }
    public void setRowID(Long rowID) {
        mRowID = rowID;
    }

    /**
     * オーダーID
     */
    public String getOrderID() {
        return mOrderID;
    }

    public void setOrderID(String orderID) {
        mOrderID = orderID;
    }

    /**
     * プロダクトID
     */
    public String getProductID() {
        return mProductID;
    }

    public void setProductID(String productID) {
        mProductID = productID;
    }

    /**
     * リリースされているコンテンツのID
     */
    public String getDownloadID() {
        return mDownloadID;
    }

    public void setDownloadID(String downloadID) {
        this.mDownloadID = downloadID;
    }


}
