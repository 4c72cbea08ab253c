/*
 * Holds a span of read-aloud text and the ePubCFI range it covers, filled from a JSON object with
 * keys "text", "cfi_begin" and "cfi_end". Instances come from createFromJSONObject or from the
 * setters.
 */
package net.calmera.bookend.epubviewer.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakData {

    private String text; // 読み上げテキスト
    private String cfiBegin; // 読み上げ可能ページの開始位置 ePubCFI
    private String cfiEnd; // 読み上げ可能ページの終了位置 ePubCFI

    /**
     * JSONオブジェクトからデータ作成
     *
     * @param obj JSONオブジェクト
     * @return 作成したインスタンス
     * @throws JSONException JSON解析エラー
     */
    static public SpeakData createFromJSONObject(JSONObject obj) throws JSONException {
        // Each key is read with optString, so a missing key gives optString's default instead of
        // throwing; obj itself must not be null, since it is dereferenced without a check.
        SpeakData data = new SpeakData();
        data.setText(obj.optString("text"));
        data.setCfiBegin(obj.optString("cfi_begin"));
        data.setCfiEnd(obj.optString("cfi_end"));
        return data;
    }

    @Override
    public String toString() {
        return "SpeakData{" +
                "text='" + text + '\'' +
                ", cfiBegin='" + cfiBegin + '\'' +
                ", cfiEnd='" + cfiEnd + '\'' +
                '}';
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCfiBegin() {
        return cfiBegin;
    }

    public void setCfiBegin(String cfiBegin) {
        this.cfiBegin = cfiBegin;
    }

    public String getCfiEnd() {
        return cfiEnd;
    }

    public void setCfiEnd(String cfiEnd) {
        this.cfiEnd = cfiEnd;
    }
}
