package net.calmera.bookend.epubviewer.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 検索結果（getSearchResultの応答）
 */
public class SearchResult {

    private int status; // 検索ステータス（3: 完了）
    private int currentIndex; // 検索中のスパインのインデックス（0ベース）
    private int maxIndex; // スパインの数
    private boolean finishWhenEnableDiff; // 差分取得(enableDiff)で全件を返し終えたか
    private ArrayList<SearchResultItem> resultArray = new ArrayList<SearchResultItem>(); // ヒット項目（差分取得時は前回以降の分のみ）

    /**
     * JSONデータから自身を作成
     *
     * @param jsonObject JSONデータ
     * @return 新規作成した自身
     * @throws JSONException 値取得時のエラー
     */
    static public SearchResult createFromJSONObject(JSONObject jsonObject) throws JSONException {
        SearchResult searchResult = new SearchResult();
        searchResult.status = jsonObject.optInt("status", 0);
        searchResult.currentIndex = jsonObject.optInt("currentIndex", 0);
        searchResult.maxIndex = jsonObject.optInt("maxIndex", 0);
        searchResult.finishWhenEnableDiff = jsonObject.optBoolean("finishWhenEnableDiff", false);
        JSONArray items = jsonObject.optJSONArray("resultArray");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                searchResult.resultArray.add(SearchResultItem.createFromJSONObject(items.getJSONObject(i)));
            }
        }
        return searchResult;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public boolean isFinishWhenEnableDiff() {
        return finishWhenEnableDiff;
    }

    public ArrayList<SearchResultItem> getResultArray() {
        return resultArray;
    }
}
