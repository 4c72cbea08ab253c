package net.calmera.bookend.epubviewer.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 検索ヒット項目
 */
public class SearchResultItem {
    private String text; // 前部分+一致部分+後部分の文字列
    /**
     * The match is text from matchedIndex for matchedLength characters. For example, with text
     * "abcXYZdef", index 3 and length 3 give "XYZ".
     */
    private int matchedIndex; // text内の一致部分の開始インデックス
    private int matchedLength; // 一致文字数
    private Page cfi; // 一致部分のスタート位置
    private int spineIndex; // ヒットしたスパインのインデックス（0ベース）
    private String page; // ヒット部分のページ（ページ計算済みの場合のみ値あり）

    /**
     * コンストラクタ
     */
    public SearchResultItem() {
    }


    /**
     * コンストラクタ
     *
     * @param text         前部分+一致部分+後部分の文字列
     * @param matchedIndex text内の一致部分の開始インデックス
     * @param matchedLength 一致文字数
     * @param cfi          一致部分のスタート位置
     * @param spineIndex   ヒットしたスパインのインデックス（0ベース）
     * @param page         ヒット部分のページ（ページ計算済みの場合のみ値あり）
     */
    public SearchResultItem(String text, int matchedIndex, int matchedLength, Page cfi, int spineIndex, String page) {
        this.text = text;
        this.matchedIndex = matchedIndex;
        this.matchedLength = matchedLength;
        this.cfi = cfi;
        this.spineIndex = spineIndex;
        this.page = page;
    }

    /**
     * JSONデータから自身を作成
     *
     * @param jsonObject JSONデータ
     * @return 新規作成した自身
     * @throws JSONException 値取得時のエラー
     */
    static public SearchResultItem createFromJSONObject(JSONObject jsonObject) throws JSONException {

        // Every key except "page" is required. A missing key throws JSONException, and the whole item fails.
        // "page" is only set once pages are calculated, so it may be absent or null.
        String text = jsonObject.getString("text");
        int matchedIndex = jsonObject.getInt("matchedIndex");
        int matchedLength = jsonObject.getInt("matchedLength");
        // "cfi" must be a nested JSON object; Page builds the start position from it.
        Page cfi = Page.createFromJSONObject(jsonObject.getJSONObject("cfi"));
        int spineIndex = jsonObject.getInt("spineIndex");
        String page = jsonObject.isNull("page") ? null : jsonObject.getString("page");

        return new SearchResultItem(text, matchedIndex, matchedLength, cfi, spineIndex, page);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "SearchResultItem{" +
                "text='" + text + '\'' +
                ", matchedIndex=" + matchedIndex +
                ", matchedLength=" + matchedLength +
                ", cfi=" + cfi +
                ", spineIndex=" + spineIndex +
                ", page='" + page + '\'' +
                '}';
    }

    /**
     * text内の一致部分の開始インデックス
     *
     * @return text内の一致部分の開始インデックス
     */
    public int getMatchedIndex() {
        return matchedIndex;
    }

    /**
     * 一致文字数を取得
     *
     * @return 一致文字数
     */
    public int getMatchedLength() {
        return matchedLength;
    }

    /**
     * 一致部分のスタート位置を取得
     *
     * @return 一致部分のスタート位置
     */
    public Page getCfi() {
        return cfi;
    }

    /**
     * ヒットしたスパインのインデックスを取得
     *
     * @return ヒットしたスパインのインデックス
     */
    public int getSpineIndex() {
        return spineIndex;
    }

    /**
     * ヒット部分のページを取得
     *
     * @return （ページ計算済みの場合のみ）ヒット部分のページ
     */
    public String getPage() {
        return page;
    }
}
