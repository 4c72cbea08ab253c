/*
 * Parses a JSON object with "x" and "y" into a text selection's on-screen position, in pixels
 * according to the field comments.
 */
package net.calmera.bookend.epubviewer.data;

import org.json.JSONObject;

public class PositionData {
    public Integer x; // 選択した文字列の画面上の左端位置ピクセル
    public Integer y; // 選択した文字列の画面上の上端位置ピクセル

    @Override
    public String toString() {
        return "PositionData{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    static public PositionData fromJSONObject(JSONObject obj) {
        if (null==obj) {
            return null;
        }
        PositionData p = new PositionData();
        // optInt gives 0 for a missing or non-numeric key, so neither field is left null after
        // parsing.
        p.x = obj.optInt("x");
        p.y = obj.optInt("y");
        return p;
    }
}
