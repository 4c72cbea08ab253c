/*
 * Wraps a highlight, bookmark or drawing, one per constructor, so an annotation list can show all
 * three the same way. Each getter checks the highlight first, then the bookmark, then the drawing,
 * and answers from the first one that is set. With none set, the title is empty and the date and
 * page are null.
 */
package net.calmera.bookend.epubviewer.data;

import android.content.Context;

import java.util.Calendar;

import net.calmera.bookend.epubviewer.R;

/**
 * annotation list item
 */
public class AnnotListItem {
    private HighlightItem highlightItem;
    private BookmarkItem bookmarkItem;
    private DrawingItem drawingItem;
    /**
     * Set only by the drawing constructor, and read only when a drawing title is built.
     */
    private Context context;

    public AnnotListItem(HighlightItem highlightItem) {
        this.highlightItem = highlightItem;
    }

    public AnnotListItem(BookmarkItem bookmarkItem) {
        this.bookmarkItem = bookmarkItem;
    }

    public AnnotListItem(Context context, DrawingItem drawingItem) {
        this.context = context;
        this.drawingItem = drawingItem;
    }

    public HighlightItem getHighlightItem() {
        return highlightItem;
    }

    public void setHighlightItem(HighlightItem highlightItem) {
        this.highlightItem = highlightItem;
    }

    public BookmarkItem getBookmarkItem() {
        return bookmarkItem;
    }

    public void setBookmarkItem(BookmarkItem bookmarkItem) {
        this.bookmarkItem = bookmarkItem;
    }

    public DrawingItem getDrawingItem() {
        return drawingItem;
    }

    public void setDrawingItem(DrawingItem drawingItem) {
    }

    /**
     * get title.
     *
     * @return title
     */
    public String getTitle() {
        if (highlightItem != null) {
            return highlightItem.text;
        } else if (bookmarkItem != null) {
            return bookmarkItem.getTitle();
        } else if (drawingItem != null) {
            // A drawing has no text of its own, so its title comes from a string resource; this is
            // why the drawing constructor needs a Context.
            return context.getString(R.string.ep_freehand_drawing);
        }
        return "";
    }

    /**
     * Only a bookmark's title can be changed; for highlight or drawing items this call does
     * nothing.
     */
    public void setTitle(String newTitle) {
        if (bookmarkItem != null) {
            bookmarkItem.setTitle(newTitle);
        }
    }

    public Calendar getCreated() {
        if (highlightItem != null) {
            return highlightItem.created;
        } else if (bookmarkItem != null) {
            return bookmarkItem.getCreated();
        } else if (drawingItem != null) {
            return drawingItem.getCreated();
        }
        return null;
    }

    /**
     * The result is boxed so the no-item case can return null; a bookmark on page 3.0 returns 3.0.
     */
    public Double getPage() {
        if (highlightItem != null) {
            return highlightItem.page;
        } else if (bookmarkItem != null) {
            return bookmarkItem.getPage();
        } else if (drawingItem != null) {
            return drawingItem.getPage();
        }
        return null;
    }

}
