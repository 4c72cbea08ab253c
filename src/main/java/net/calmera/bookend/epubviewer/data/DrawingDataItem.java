/*
 * Holds one entry of a freehand stroke (a t string, coordinates and pen attributes) and maps it to
 * and from JSON. Every field is optional. Parsing sets only the keys that are present, and writing
 * emits only the fields that are non-null, so a round trip keeps the same set of keys. Coordinates
 * and opacity are BigDecimal, parsed exactly from their decimal text rather than through a double.
 */
package net.calmera.bookend.epubviewer.data;

import java.math.BigDecimal;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawingDataItem {

    private String t;
    private BigDecimal x;
    private BigDecimal y;
    private Integer weight;
    private String color;
    private BigDecimal opacity;
    private Boolean smoothing;

    /**
     * Static accessors that return the same key strings as the public constants below.
     */
    public static String getKeyT() {
        return KEY_T;
    }

    public static String getKeyX() {
        return KEY_X;
    }

    public static String getKeyY() {
        return KEY_Y;
    }

    public static String getKeyWeight() {
        return KEY_WEIGHT;
    }

    public static String getKeyColor() {
        return KEY_COLOR;
    }

    public static String getKeyOpacity() {
        return KEY_OPACITY;
    }

    public static String getKeySmoothing() {
        return KEY_SMOOTHING;
    }

    public static final String KEY_T = "t";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_COLOR = "color";
    public static final String KEY_OPACITY = "opacity";
    public static final String KEY_SMOOTHING = "smoothing";

    /**
     * create from json object
     */
    public static DrawingDataItem createFromJSON(JSONObject jsonObject) throws ParseException {
        DrawingDataItem drawingItem = new DrawingDataItem();

        if (jsonObject.has(KEY_T)) drawingItem.setT(jsonObject.optString(KEY_T));
        // new BigDecimal rejects text that is not a number, such as "abc" or "", with
        // NumberFormatException. The exception reaches the caller, and PageDrawingData then drops
        // that entry.
        if (jsonObject.has(KEY_X)) drawingItem.setX(new BigDecimal(jsonObject.optString(KEY_X)));
        if (jsonObject.has(KEY_Y)) drawingItem.setY(new BigDecimal(jsonObject.optString(KEY_Y)));
        // optInt converts numeric values, so a weight of 2.7 becomes 2 and a non-numeric weight
        // becomes 0.
        if (jsonObject.has(KEY_WEIGHT)) drawingItem.setWeight(jsonObject.optInt(KEY_WEIGHT));
        if (jsonObject.has(KEY_COLOR)) drawingItem.setColor(jsonObject.optString(KEY_COLOR));
        if (jsonObject.has(KEY_OPACITY)) drawingItem.setOpacity(new BigDecimal(jsonObject.optString(KEY_OPACITY)));
        // Values other than a boolean or the strings "true"/"false" read as false.
        if (jsonObject.has(KEY_SMOOTHING)) drawingItem.setSmoothing(jsonObject.optBoolean(KEY_SMOOTHING));

        return drawingItem;
    }

    /**
     * create json object.
     *
     * @return json object
     */
    public JSONObject getJSONObject() throws JSONException {

        JSONObject item = new JSONObject();
        // Unlike the other fields, t is put without a null check; org.json then removes the key,
        // so a null t is simply absent.
        item.put(KEY_T, t);
        if (x != null) item.put(KEY_X, x);
        if (y != null) item.put(KEY_Y, y);
        if (weight != null) item.put(KEY_WEIGHT, weight);
        if (color != null) item.put(KEY_COLOR, color);
        if (opacity != null) item.put(KEY_OPACITY, opacity);
        if (smoothing != null) item.put(KEY_SMOOTHING, smoothing);

        return item;
    }

    @Override
    public String toString() {
        return "DrawingDataItem{" +
                "t='" + t + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", weight=" + weight +
                ", color='" + color + '\'' +
                ", opacity=" + opacity +
                ", smoothing=" + smoothing +
                '}';
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public BigDecimal getX() {
        return x;
    }

    public void setX(BigDecimal x) {
        this.x = x;
    }

    public BigDecimal getY() {
        return y;
    }

    public void setY(BigDecimal y) {
        this.y = y;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public BigDecimal getOpacity() {
        return opacity;
    }

    public void setOpacity(BigDecimal opacity) {
        this.opacity = opacity;
    }

    public Boolean getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(Boolean smoothing) {
        this.smoothing = smoothing;
    }
}
