/*
 * Represents a bookmark and maps it to and from a JSON object. Reading and writing both use the
 * KEY_ constants, so they always agree on field names. The creation time is stored as a string,
 * and DateUtil converts it in both directions.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.Calendar;

import net.calmera.bookend.epubviewer.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkItem {

    /**
     * These strings are the JSON field names, so renaming one stops older saved data from being
     * read.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_CREATED = "created";
    public static final String KEY_ELEMENT_CFI = "elementCfi";
    public static final String KEY_IDREF = "idref";
    public static final String KEY_PAGE = "page";

    private String title;
    private Calendar created;
    private String elementCfi;
    private String idref;
    private double page;

    /**
     * create instance from JSONObject
     *
     * @throws ParseException
     */
    public static BookmarkItem createFromJSON(JSONObject jsonObject) throws ParseException {
        BookmarkItem bookmarkItem = new BookmarkItem();
        // optString returns an empty string, not null, for a missing key, so missing text fields
        // become "".
        bookmarkItem.setTitle(jsonObject.optString(KEY_TITLE));
        // Any ParseException from DateUtil ends the whole parse, and no partial bookmark is
        // returned.
        bookmarkItem.setCreated(DateUtil.stringToCalendar(jsonObject.optString(KEY_CREATED)));
        bookmarkItem.setElementCfi(jsonObject.optString(KEY_ELEMENT_CFI));
        bookmarkItem.setIdref(jsonObject.optString(KEY_IDREF));
        // A missing or non-numeric page reads as 0.
        bookmarkItem.setPage(jsonObject.optDouble(KEY_PAGE,0));

        return bookmarkItem;
    }

    /**
     * create json object.
     *
     * @return json object
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject item = new JSONObject();
        // org.json removes a key whose value is null, so an unset idref, elementCfi or title is
        // left out of the output rather than written as null.
        item.put(KEY_IDREF, idref);
        item.put(KEY_ELEMENT_CFI, elementCfi);
        item.put(KEY_TITLE, title);
        item.put(KEY_CREATED, DateUtil.calendarToString(created));
        item.put(KEY_PAGE, page);
        return item;
    }

    @Override
    public String toString() {
        return "BookmarkItem{" +
                "title='" + title + '\'' +
                ", created='" + DateUtil.calendarToString(created) + '\'' +
                ", elementCfi='" + elementCfi + '\'' +
                ", idref='" + idref + '\'' +
                ", page=" + page +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getCreated() {
        return created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }

    public String getElementCfi() {
        return elementCfi;
    }

    public void setElementCfi(String elementCfi) {
        this.elementCfi = elementCfi;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public double getPage() {
        return page;
    }

    public void setPage(double page) {
        this.page = page;
    }
}
