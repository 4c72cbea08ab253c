/*
 * Holds one page's thumbnail state, which the adapter advances from INIT.
 */
package net.calmera.bookend.epubviewer.webview;

public class ThumbListItem {

    public enum Status {INIT, CREATING, CREATED}
    public Status status;

    ThumbListItem() {
        status = Status.INIT;
    }
}
