/*
 * Wraps the payload of a selection made on an existing marker: its highlight data and its screen
 * position, each parsed by its own type's fromJSONObject.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;

import org.json.JSONObject;

public class TextMarkerSelectedEventData {
    public HighlightItem highlightItem; // ハイライトデータ
    public PositionData position; // ポジションデータ

    @Override
    public String toString() {
        return "TextMarkerSelectedEventData{" +
                "highlightItem=" + highlightItem +
                ", position=" + position +
                '}';
    }

    public static TextMarkerSelectedEventData fromJSONObject(JSONObject obj) throws ParseException {
        if (null==obj) {
            return null;
        }
        TextMarkerSelectedEventData data = new TextMarkerSelectedEventData();
        data.highlightItem = HighlightItem.fromJSONObject(obj.optJSONObject("highlightItem"));
        // A missing or non-object "position" key gives null from optJSONObject, which
        // PositionData.fromJSONObject passes on as a null position.
        data.position = PositionData.fromJSONObject(obj.optJSONObject("position"));
        return data;
    }
}
