package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookmarkItemのリストとJSON配列の相互変換
 */
public class BookmarkItemArray {

    /**
     * ブックマークのリストからJSON配列を作成
     *
     * @param bookmarks ブックマークのリスト
     * @return JSON配列
     * @throws JSONException failed to put
     */
    public static JSONArray getJSONFromBookmarks(ArrayList<BookmarkItem> bookmarks) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (bookmarks != null) {
            for (int i = 0; i < bookmarks.size(); i++) {
                jsonArray.put(bookmarks.get(i).getJSONObject());
            }
        }
        return jsonArray;
    }

    /**
     * JSON配列からブックマークのリストを作成<br/>
     * nullの場合は空のリストを返す
     *
     * @param jsonArray JSON配列
     * @return ブックマークのリスト
     * @throws JSONException failed to get
     * @throws ParseException 日時の解析エラー
     */
    public static ArrayList<BookmarkItem> getBookmarksFromJSON(JSONArray jsonArray) throws JSONException, ParseException {
        ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                bookmarks.add(BookmarkItem.createFromJSON((JSONObject) jsonArray.get(i)));
            }
        }
        return bookmarks;
    }
}
