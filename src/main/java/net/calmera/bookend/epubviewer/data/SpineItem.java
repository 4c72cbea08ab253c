/*
 * Builds a spine entry from JSON keys named like its fields; fromJSONObject returns null for a
 * null object.
 */
package net.calmera.bookend.epubviewer.data;

import org.json.JSONObject;

/**
 * スパイン項目情報
 */
public class SpineItem {
    public Integer index;
    public String href;
    public String idref;
    public String media_type;
    public String page_spread;

    @Override
    public String toString() {
        return "SpineItem{" +
                "index=" + index +
                ", href='" + href + '\'' +
                ", idref='" + idref + '\'' +
                ", media_type='" + media_type + '\'' +
                ", page_spread='" + page_spread + '\'' +
                '}';
    }

    static public SpineItem fromJSONObject(JSONObject obj) {
        if (null==obj) {
            return null;
        }
        SpineItem spineItem = new SpineItem();
        // Every field is read with an opt getter, so a missing key gives 0 for index and
        // optString's default for the strings, and no field ends up null.
        spineItem.index = obj.optInt("index");
        spineItem.href = obj.optString("href");
        spineItem.idref = obj.optString("idref");
        spineItem.media_type = obj.optString("media_type");
        spineItem.page_spread = obj.optString("page_spread");
        return spineItem;
    }
}
