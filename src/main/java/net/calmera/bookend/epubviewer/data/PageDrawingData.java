/*
 * Holds the strokes drawn on one page, plus created and updated strings, and converts them to and
 * from a JSON object with a "stroke" array. DrawingDataItem writes each stroke in list order, and
 * parsing rebuilds the list the same way, skipping entries that cannot be read.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.ArrayList;

import net.calmera.bookendlib.Logput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageDrawingData {

    private ArrayList<DrawingDataItem> strokeList;
    /**
     * Kept as raw strings rather than Calendar, so they pass through reading and writing
     * unchanged.
     */
    private String created;
    private String updated;

    public PageDrawingData() {
        strokeList = new ArrayList<DrawingDataItem>();
    }

    private static final String KEY_STROKE = "stroke";
    private static final String KEY_CREATED = "created";
    private static final String KEY_UPDATED = "updated";

    /**
     * create json object from strokeList, and return it.
     *
     * @return json object
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject strokeData = new JSONObject();

        JSONArray strokeArray = new JSONArray();
        for (int ix = 0; ix < strokeList.size(); ix++) {
            strokeArray.put(strokeList.get(ix).getJSONObject());
        }

        strokeData.put(KEY_STROKE, strokeArray);

        // org.json drops a null created or updated, so a page built with the no-arg constructor
        // writes only its stroke array.
        strokeData.put(KEY_CREATED, created);
        strokeData.put(KEY_UPDATED, updated);

        return strokeData;
    }

    /**
     * create instance from json object.
     *
     * @param strokeData json object
     * @return instance
     * @throws org.json.JSONException
     */
    public static PageDrawingData createFromJSOObject(JSONObject strokeData) throws JSONException, ParseException {
        PageDrawingData pageDrawing = new PageDrawingData();
        // A null object, which AllDrawingData passes for an array entry that is not an object,
        // gives an empty page with null dates.
        if (strokeData != null) {
            JSONArray jsonArray = strokeData.optJSONArray(KEY_STROKE);
            if (jsonArray != null) {
                for (int ix = 0; ix < jsonArray.length(); ix++) {
                    try {
                        // getJSONObject throws for an entry that is not an object. That failure,
                        // and any failure inside the item parser, is logged and the stroke is
                        // skipped, so three strokes with one bad entry give a list of two.
                        pageDrawing.getStrokeList().add(DrawingDataItem.createFromJSON(jsonArray.getJSONObject(ix)));
                    } catch (Throwable throwable) {
                        Logput.e("ignored exception", throwable);
                        // ignore
                    }
                }
            }
            // optString gives "" for a missing key, so a parsed page has "" rather than null
            // dates.
            pageDrawing.setCreated(strokeData.optString(KEY_CREATED));
            pageDrawing.setUpdated(strokeData.optString(KEY_UPDATED));

        }
        return pageDrawing;
    }

    @Override
    public String toString() {
        return "PageDrawingData{" +
                "strokeList=" + strokeList +
                ", created='" + created + '\'' +
                ", updated='" + updated + '\'' +
                '}';
    }

    public ArrayList<DrawingDataItem> getStrokeList() {
        return strokeList;
    }

    public void setStrokeList(ArrayList<DrawingDataItem> strokeList) {
        this.strokeList = strokeList;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
