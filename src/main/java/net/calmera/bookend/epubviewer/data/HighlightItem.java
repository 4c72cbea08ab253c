package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * item for text highlight
 */
public class HighlightItem {
// ------------------------------ FIELDS ------------------------------

    public int v;
    public String id;
    public String idref;
    public String text;
    public String startCfi;
    public String endCfi;
    public String color;
    public Double opacity;
    public Calendar created;
    public double page;

    @Override
    public String toString() {
        return "HighlightItem{" +
                "v=" + v +
                ", id='" + id + '\'' +
                ", idref='" + idref + '\'' +
                ", text='" + text + '\'' +
                ", startCfi='" + startCfi + '\'' +
                ", endCfi='" + endCfi + '\'' +
                ", color='" + color + '\'' +
                ", opacity=" + opacity +
                ", created=" + created +
                ", page=" + page +
                '}';
    }

    /**
     * create instance from json object
     *
     * @param jsonObject json object
     * @return instance
     */
    public static HighlightItem fromJSONObject(JSONObject jsonObject) throws ParseException {
        // A null object gives a null item, not an empty one.
        if (jsonObject == null) {
            return null;
        }

        HighlightItem item = new HighlightItem();
        // A missing "v" defaults to 1.
        item.v = jsonObject.optInt("v", 1);
        item.id = jsonObject.optString("id");
        item.idref = jsonObject.optString("idref");
        item.text = jsonObject.optString("text");
        item.startCfi = jsonObject.optString("startCfi");
        item.endCfi = jsonObject.optString("endCfi");
        item.color = jsonObject.optString("color");
        // optDouble gives NaN when "opacity" is missing or not numeric; a non-finite opacity is left null.
        double opacity = jsonObject.optDouble("opacity");
        item.opacity = Double.isNaN(opacity) || Double.isInfinite(opacity) ? null : opacity;
        // A "created" value that DateUtil cannot parse raises ParseException, and no item is
        // returned.
        item.created = DateUtil.stringToCalendar(jsonObject.optString("created"));
        // A missing page defaults to 0.
        item.page = (jsonObject.optDouble("page", 0));
        return item;
    }

    /**
     * generate json object
     *
     * @param preTag true to leave out text and page
     * @return json object
     * @throws JSONException failed to put
     */
    public JSONObject jsonObject(boolean preTag) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("v", v);
        jsonObject.put("id", id);
        jsonObject.put("idref", idref);
        // When preTag is true, text and page are left out. All other keys are always written.
        if (!preTag) {
            jsonObject.put("text", text);
        }
        jsonObject.put("startCfi", startCfi);
        jsonObject.put("endCfi", endCfi);
        jsonObject.put("color", color);
        jsonObject.put("opacity", opacity);
        jsonObject.put("created", DateUtil.calendarToString(created));
        if (!preTag) {
            jsonObject.put("page", page);
        }
        return jsonObject;
    }

    /**
     * create array from highlight item array list
     *
     * @param items  items
     * @param preTag true to leave out text and page
     * @return json array
     * @throws JSONException failed to put
     */
    public static JSONArray jsonArray(ArrayList<HighlightItem> items, boolean preTag) throws JSONException {
        // A null list yields an empty array.
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            for (int ix = 0; ix < items.size(); ix++) {
                jsonArray.put(items.get(ix).jsonObject(preTag));
            }
        }
        return jsonArray;
    }

    /**
     * create array from json array
     *
     * @param jsonArray json array
     * @return list
     * @throws JSONException failed to get
     */
    public static ArrayList<HighlightItem> fromJSONArray(JSONArray jsonArray) throws JSONException, ParseException {
        ArrayList<HighlightItem> items = new ArrayList<HighlightItem>();
        if (jsonArray != null) {
            for (int ix = 0; ix < jsonArray.length(); ix++) {
                // Each element is cast to JSONObject, so a non-object element throws
                // ClassCastException.
                items.add(fromJSONObject((JSONObject) jsonArray.get(ix)));
            }
        }
        return items;
    }

    /**
     * get color id
     *
     * @return color id
     */
    public int getColorResourceId() {
        // Unrecognised color names fall back to yellow.
        int colId = R.color.text_marker_yellow;
        switch (color) {
            case "orange":
                colId = R.color.text_marker_orange;
                break;
            case "purple":
                colId = R.color.text_marker_purple;
                break;
            case "yellow":
                colId = R.color.text_marker_yellow;
                break;
            case "red":
                colId = R.color.text_marker_red;
                break;
            case "blue":
                colId = R.color.text_marker_blue;
                break;
            case "green":
                colId = R.color.text_marker_green;
                break;
        }
        return colId;
    }

}
