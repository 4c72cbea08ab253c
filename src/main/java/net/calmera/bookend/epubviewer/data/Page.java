package net.calmera.bookend.epubviewer.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location in the book, given by a spine idref and an element CFI.
 */
public class Page {

    private String idref;
    private String elementCfi;

    /**
     * constructor
     *
     * @param idref      idref
     * @param elementCfi elementCfi
     */
    public Page(String idref, String elementCfi) {
        this.idref = idref;
        this.elementCfi = elementCfi;
    }

    @Override
    public String toString() {
        return "Page{" +
                "idref='" + idref + '\'' +
                ", elementCfi='" + elementCfi + '\'' +
                '}';
    }

    /**
     * compare data
     * @param target target data
     * @return true if idref and elementCfi is same.
     */
    public boolean equalTo(Page target) {
        return (target.idref.equals(this.idref) && target.elementCfi.equals(this.elementCfi));
    }

    /**
     * getter
     *
     * @return idref
     */
    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    /**
     * getter
     *
     * @return elementCfi
     */
    public String getElementCfi() {
        return elementCfi;
    }

    public void setElementCfi(String elementCfi) {
        this.elementCfi = elementCfi;
    }

    /**
     * convert to json object.
     *
     * @return json object.
     * @throws JSONException failed to put
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject jsObj = new JSONObject();
        jsObj.put("idref", idref);
        jsObj.put("elementCfi", elementCfi);
        return jsObj;
    }

    /**
     * create instance from json object.
     *
     * @param jsObj json object
     * @return page
     * @throws JSONException failed to get
     */
    public static Page createFromJSONObject(JSONObject jsObj) throws JSONException {
        // Missing keys become empty strings, so the constructed Page never holds null from this
        // path.
        String idref = jsObj.optString("idref", "");
        String elementCfi = jsObj.optString("elementCfi", "");
        // When elementCfi is missing or empty, contentCfi is used instead. If both are missing,
        // the result is empty.
        if (elementCfi.length() == 0) {
            elementCfi = jsObj.optString("contentCfi", "");
        }
        return new Page(idref, elementCfi);
    }

}
