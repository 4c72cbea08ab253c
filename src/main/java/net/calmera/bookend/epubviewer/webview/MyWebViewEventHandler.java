/*
 * Callbacks that a viewer implements to receive web view events: a missing required EPUB file,
 * single taps, swipes in each direction, and page-position drag moves, end and reset.
 */
package net.calmera.bookend.epubviewer.webview;

public interface MyWebViewEventHandler {
    public void onRequiredEpubFileMissing(String filename);
    public void onSingleTap();
    public void onSwipeLtoR();
    public void onSwipeRtoL();
    public void movePagePosition(int difference, int start);
    public void endMovePagePosition();
    public void resetMovePagePosition(int start);
}
