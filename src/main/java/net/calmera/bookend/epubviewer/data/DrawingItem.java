/*
 * Records the page and creation time of one freehand drawing. The time arrives as a string and is
 * parsed once, in the constructor.
 */
package net.calmera.bookend.epubviewer.data;

import java.text.ParseException;
import java.util.Calendar;

import net.calmera.bookend.epubviewer.util.DateUtil;

/**
 * item for freehand drawing
 */
public class DrawingItem {
    private double page;
    private Calendar created;

// --------------------------- CONSTRUCTORS ---------------------------

    public DrawingItem(int page, String createdStr) throws ParseException {
        // The int page is widened, so 5 becomes 5.0; if the date string fails to parse,
        // ParseException is thrown and no instance is created.
        this.page = page;
        this.created = DateUtil.stringToCalendar(createdStr);
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public double getPage() {
        return page;
    }

    public void setPage(double page) {
        this.page = page;
    }

    public Calendar getCreated() {
        return created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }
}
