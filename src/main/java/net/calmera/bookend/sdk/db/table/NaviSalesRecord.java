/*
 * Plain mutable holder for one row of the navi sales table: a download ID that ties it to one
 * content item, plus a navi link URL and message. NaviSalesTable fills it from a cursor and turns
 * it back into column values.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * ナビ商品固有情報を保持しているレコード。レコードは、コンテンツ（書籍）と１対１で関連付けられる。
 */
public class NaviSalesRecord {
    /**
     * Row key read from the _id column; it stays null on records built with the three-argument
     * constructor, and NaviSalesTable never writes it back.
     */
    private Long mRowID;
    private String mDownloadID;
    private String mNaviURL;
    private String mNaviMessage;

    public NaviSalesRecord() {}

    public NaviSalesRecord(String downloadID, String naviURL, String naviMessage) {
        mDownloadID = downloadID;
        mNaviURL = naviURL;
        mNaviMessage = naviMessage;
    }

    public Long getRowID() {
        return mRowID;
    }
    public void setRowID(Long rowID) {
        mRowID = rowID;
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

    /**
     * ナビリンクURL
     */
    public String getNaviURL() {
        return mNaviURL;
    }

    public void setNaviURL(String naviURL) {
        this.mNaviURL = naviURL;
    }

    /**
     * ナビリンクメッセージ
     */
    public String getNaviMessage() {
        return mNaviMessage;
    }

    public void setNaviMessage(String naviMessage) {
        this.mNaviMessage = naviMessage;
    }
}
