package net.calmera.bookend.epubviewer.data;

import java.util.ArrayList;

/**
 * Plain holder that groups a book's bookmarks, freehand drawings and text highlights in one
 * object; it does no conversion of its own.
 */
public class AnnotationData {

    /**
     * All three fields start null and stay null until their setters run, so callers must check
     * them before iterating.
     */
    private ArrayList<BookmarkItem> bookmarks;
    private AllDrawingData drawingData;
    private ArrayList<HighlightItem> textMarkers;

    @Override
    public String toString() {
        return "AnnotationData{" +
                "bookmarks=" + bookmarks +
                ", drawingData=" + drawingData +
                ", textMarkers=" + textMarkers +
                '}';
    }

    public ArrayList<BookmarkItem> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<BookmarkItem> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public AllDrawingData getDrawingData() {
        return drawingData;
    }

    public void setDrawingData(AllDrawingData drawingData) {
        this.drawingData = drawingData;
    }

    public ArrayList<HighlightItem> getTextMarkers() {
        return textMarkers;
    }

    public void setTextMarkers(ArrayList<HighlightItem> textMarkers) {
        this.textMarkers = textMarkers;
    }
}
