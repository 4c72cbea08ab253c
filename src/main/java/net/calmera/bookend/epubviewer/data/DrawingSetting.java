/*
 * Holds pen settings read from a JSON object. Each field stays null when its key is absent, so
 * callers can tell "not given" apart from a real value. Unlike DrawingDataItem, it uses a Double
 * for opacity and literal key strings, and it has no method for writing back to JSON.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;

import org.json.JSONObject;

public class DrawingSetting {

    private String color;
    private Double opacity;
    private Boolean smoothing;
    private Integer weight;

    /**
     * create from json object
     */
    public static DrawingSetting createFromJSON(JSONObject jsonObject) throws ParseException {
        DrawingSetting drawingSetting = new DrawingSetting();

        // has() is checked first because for missing keys the opt getters would give "", NaN,
        // false or 0, which look like real settings.
        if (jsonObject.has("color")) drawingSetting.color = jsonObject.optString("color");
        // An opacity that is present but not numeric still becomes NaN, not null.
        if (jsonObject.has("opacity")) drawingSetting.opacity = jsonObject.optDouble("opacity");
        if (jsonObject.has("smoothing")) drawingSetting.smoothing = jsonObject.optBoolean("smoothing");
        if (jsonObject.has("weight")) drawingSetting.weight = jsonObject.optInt("weight");

        return drawingSetting;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getOpacity() {
        return opacity;
    }

    public void setOpacity(Double opacity) {
        this.opacity = opacity;
    }

    public Boolean getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(Boolean smoothing) {
        this.smoothing = smoothing;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "DrawingSetting{" +
                "color='" + color + '\'' +
                ", opacity=" + opacity +
                ", smoothing=" + smoothing +
                ", weight=" + weight +
                '}';
    }
}
