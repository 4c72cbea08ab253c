/*
 * Callback contract through which the reader view reports to its host: lifecycle, text selection,
 * pagination, media overlay, speech and drawing events, plus the answers to earlier queries. Every
 * method returns void, so each result arrives as an argument and the implementer must keep
 * whatever it needs. Nothing here says on which thread the calls arrive. Methods above the
 * callbacks marker report things that happened, and those below it deliver requested data.
 */
package net.calmera.bookend.epubviewer.webview;

import java.util.ArrayList;

import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.BookmarkItem;
import net.calmera.bookend.epubviewer.data.DrawingSetting;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.MediaOverlaySettings;
import net.calmera.bookend.epubviewer.data.PackageInfo;
import net.calmera.bookend.epubviewer.data.Page;
import net.calmera.bookend.epubviewer.data.PageInfo;
import net.calmera.bookend.epubviewer.data.SearchResult;
import net.calmera.bookend.epubviewer.data.SpeakData;
import net.calmera.bookend.epubviewer.data.TextMarkerSelectedEventData;
import net.calmera.bookend.epubviewer.data.TextSelectedEventData;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookend.epubviewer.data.ViewerSetting;

public interface WebAppInterfaceEventHandler {

    // events

    /**
     * リーダーのビューが作成された時に呼び出される。
     */
    void readerViewCreated();

    /**
     * リーダーの初期化が完了した時に呼び出される。
     */
    void readerInitialized();

    /**
     * 文字列が選択された時に呼び出される。
     *
     * @param data TextSelectedEventData
     */
    void textSelected(TextSelectedEventData data);

    /**
     * マーカーが選択された時に呼び出される。
     *
     * @param data TextMarkerSelectedEventData
     */
    void textMarkerSelected(TextMarkerSelectedEventData data);

    void paginationChanged(PageInfo pageInfo);
    void settingsApplied();
    void mediaOverlayAvailable();
    void mediaOverlayAudioPlayed();
    void mediaOverlayAudioPaused();
    void mediaOverlayFollowTextChanged(boolean on);
    void webSpeechFollowTextChanged(boolean on);
    /**
     * Despite the get prefix, the current page is handed in as an argument rather than returned,
     * and the same holds for every get method below.
     */
    void getCurrentPageResult(Page currentPage);
    void linkClicked(String contentRef, int x, Page page);

    void drawingStarted();
    void drawingFinished();

    /**
     * Started, Progress and Completed form one sequence: progress is reported against max, and the
     * final PageInfo arrives in updatePageInfoCompleted.
     */
    void updatePageInfoStarted(int timeout);
    void updatePageInfoProgress(int progress, int max);
    void updatePageInfoCompleted(PageInfo pageInfo);
    /**
     * Receives page info as a plain String, unlike the typed PageInfo objects passed to the
     * methods above.
     */
    void getCalculatedPageInfo(String pageinfoList);

    // callbacks
    void getViewerSettingsResult(ViewerSetting viewerSetting);
    void getPackageInfoResult(PackageInfo packageInfo);
    void getPageDirectionResult(String direction);
    void getTocObject(ArrayList<TocItem> toc);
    void getAllBookmarks(ArrayList<BookmarkItem> bookmarks);
    void getBookmarkOfCurrentPage(ArrayList<BookmarkItem> bookmarks);
    void getAllTextMarkers(ArrayList<HighlightItem> highlightItems);
    void getMediaOverlaySettings(MediaOverlaySettings settings);
    void getSearchResult(SearchResult searchResult);
    void getAnalyticsLog(String log);
    void getRenditionLayoutResult(String renditionLayout);
    void getWebSpeechSpeakData(int start, int end, ArrayList<SpeakData> result);
    /**
     * The thumbnail bytes come with the page index and the width and height of the image.
     */
    void createThumbnailResult(int pageIndex, byte[] imageData, int width, int height);
    void getDrawingSetting(DrawingSetting drawingSetting);
    void getAllDrawingData(AllDrawingData allDrawingData);
    void getEpubReaderFrameWidth(int epubReaderFrameWidth);
    void getVerticalWritingResult(boolean result);

}
