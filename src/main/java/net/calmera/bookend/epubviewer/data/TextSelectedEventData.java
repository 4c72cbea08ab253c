/*
 * Carries a text selection event, parsed from JSON: the spine item, the start and end ePubCFIs,
 * and the screen position. isEqualTo lets callers tell whether a new event covers the same range
 * as an earlier one.
 */
package net.calmera.bookend.epubviewer.data;

import java.util.Objects;

import org.json.JSONObject;

public class TextSelectedEventData {
    public SpineItem spineItem; // スパイン情報
    public String startCfi; // 選択した文字列のスタートCFI ePubCFI
    public String endCfi; // 選択した文字列のエンドCFI ePubCFI
    public PositionData position; // ポジションデータ

    @Override
    public String toString() {
        return "TextSelectedEventData{" +
                "spineItem=" + spineItem +
                ", startCfi='" + startCfi + '\'' +
                ", endCfi='" + endCfi + '\'' +
                ", position=" + position +
                '}';
    }

    /**
     * 引数のインスタンスと選択範囲が同じかどうかを調べる
     *
     * @param data 比較対象のインスタンス
     * @return 選択範囲が同じ場合に true を返す
     */
    public boolean isEqualTo(TextSelectedEventData data) {

        if (null == data) {
            return false;
        }

        // Equality uses the spine index (Objects.equals, so two null indexes match) and both CFIs
        // compared ignoring case; position is not considered.
        return Objects.equals(spineItem.index, data.spineItem.index)
                && startCfi.compareToIgnoreCase(data.startCfi) == 0
                && endCfi.compareToIgnoreCase(data.endCfi) == 0;
    }

    static public TextSelectedEventData fromJSONObject(JSONObject obj) {
        if (null==obj) {
            return null;
        }
        TextSelectedEventData data = new TextSelectedEventData();
        // A missing "spineItem" or "position" object leaves that field null, while a missing CFI
        // key gives optString's default.
        data.spineItem = SpineItem.fromJSONObject(obj.optJSONObject("spineItem"));
        data.startCfi = obj.optString("startCfi");
        data.endCfi = obj.optString("endCfi");
        data.position = PositionData.fromJSONObject(obj.optJSONObject("position"));
        return data;
    }
}
