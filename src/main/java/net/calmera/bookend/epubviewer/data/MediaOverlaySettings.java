/*
 * Holds media overlay playback settings and converts them between fields and JSON. A null field
 * means "not set" and is left out of the JSON string.
 */
package net.calmera.bookend.epubviewer.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class MediaOverlaySettings {

    public Float volume;
    public Float playbackRate;
    public Boolean followText;

    /**
     * generate json string
     *
     * @return json string
     * @throws JSONException failed to put or toString
     */
    public String jsonString() throws JSONException {
        JSONObject json = new JSONObject();

        if (volume != null) {
            // The value is written as a one-decimal string, not a number. Locale.US forces a '.'
            // separator, so 1.5f becomes "1.5" and 2f becomes "2.0" whatever the device locale.
            json.put("volume", String.format(Locale.US, "%.1f", volume));
        }

        if (playbackRate != null) {
            json.put("playbackRate", String.format(Locale.US, "%.1f", playbackRate));
        }

        if (followText != null) {
            json.put("followText", followText.booleanValue());
        }

        return json.toString();
    }

    public static MediaOverlaySettings fromJSONObject(JSONObject jsonObject) {
        MediaOverlaySettings settings = new MediaOverlaySettings();
        // optDouble gives NaN for a missing key, so these fields become NaN rather than null; a
        // missing followText reads as false.
        settings.volume = (float) jsonObject.optDouble("volume");
        settings.playbackRate = (float) jsonObject.optDouble("playbackRate");
        settings.followText = jsonObject.optBoolean("followText");
        return settings;
    }
}
