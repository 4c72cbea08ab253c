package net.calmera.bookend.epubviewer.data;

import org.json.JSONObject;

/**
 * ページ情報
 */
public class PageInfo {

    /**
     * 現在のページインデックス
     */
    private double current;

    /**
     * 最大ページ数
     */
    private double max;

    /**
     * 先頭ページかどうか
     */
    private boolean is_first_page;

    /**
     * 最終ページかどうか
     */
    private boolean is_last_page;

    /**
     * コンストラクタ
     */
    public PageInfo() {
        this.current = 0.0;
        this.max = 0.0;
        this.is_first_page = false;
        this.is_last_page = false;
    }

    /**
     * コンストラクタ
     *
     * @param current       現在のページインデックス
     * @param max           最大ページ数
     * @param isFirstPage   先頭ページかどうか
     * @param isLastPage    最終ページかどうか
     */
    public PageInfo(double current, double max, boolean isFirstPage, boolean isLastPage) {
        this.current = current;
        this.max = max;
        this.is_first_page = isFirstPage;
        this.is_last_page = isLastPage;
    }

    /**
     * JSONレスポンスからデータ作成
     *
     * @param jsonObject JSONデータ
     * @return 作成したデータ
     */
    static public PageInfo fromJSONObject(JSONObject jsonObject) {

        // A null input gives null rather than a default instance, so callers must check for null
        // before use.
        if (null == jsonObject) {
            return null;
        }

        PageInfo pageInfo = new PageInfo(0.0, 0.0, false, false);
        // A missing or non-numeric key falls back to 0.0 or false, so parsing an empty object
        // gives the same values as the no-argument constructor.
        pageInfo.current = jsonObject.optDouble("current", 0.0);
        pageInfo.max = jsonObject.optDouble("max", 0.0);
        pageInfo.is_first_page = jsonObject.optBoolean("is_first_page", false);
        pageInfo.is_last_page = jsonObject.optBoolean("is_last_page", false);

        return pageInfo;
    }

    /**
     * The output is for logging only; nothing here parses it back.
     */
    @Override
    public String toString() {
        return "PageInfo{" +
                "current=" + current +
                ", max=" + max +
                ", is_first_page=" + is_first_page +
                ", is_last_page=" + is_last_page +
                '}';
    }

    /**
     * 現在のページインデックスを取得
     *
     * @return 現在のページインデックス
     */
    public double getCurrent() {
        return current;
    }

    /**
     * 現在のページインデックスを設定
     *
     * @param current 現在のページインデックス
     */
    public void setCurrent(double current) {
        this.current = current;
    }

    /**
     * 最大ページ数を取得
     *
     * @return 最大ページ数
     */
    public double getMax() {
        return max;
    }

    /**
     * 最大ページ数を設定
     *
     * @param max 最大ページ数
     */
    public void setMax(double max) {
        this.max = max;
    }

    /**
     * 先頭ページかどうかを取得
     *
     * @return 先頭ページの場合は true を返す
     */
    public boolean isFirstPage() {
        return is_first_page;
    }

    /**
     * 先頭ページかどうかを設定
     *
     * @param isFirstPage 先頭ページの場合は true
     */
    public void setIsFirstPage(boolean isFirstPage) {
        this.is_first_page = isFirstPage;
    }

    /**
     * 最終ページかどうかを取得
     *
     * @return 最終ページの場合は true を返す
     */
    public boolean isLastPage() {
        return is_last_page;
    }

    /**
     * 最終ページかどうかを設定
     *
     * @param isLastPage 最終ページの場合は true
     */
    public void setIsLastPage(boolean isLastPage) {
        this.is_last_page = isLastPage;
    }
}
