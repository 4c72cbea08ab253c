/*
 * Receives callbacks from JavaScript running in an Android WebView EPUB reader and turns their
 * string payloads into typed objects for one WebAppInterfaceEventHandler. Each
 * @JavascriptInterface method logs its input through Logput, parses the payload when it carries
 * JSON, and then forwards the result only if a handler has been set through setEventHandler. Every
 * payload this class parses first passes through removeDoubleQuoate, which strips surrounding
 * quote characters, and is then read by org.json as an object or an array. Methods with a try
 * block catch parsing and handler exceptions and print them, so a bad message drops only that one
 * event.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.text.ParseException;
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
import net.calmera.bookend.epubviewer.data.Theme;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookend.epubviewer.data.ViewMode;
import net.calmera.bookend.epubviewer.data.ViewerSetting;
import net.calmera.bookend.epubviewer.data.ZoomStyle;
import net.calmera.bookend.epubviewer.util.StringUtil;
import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookendlib.Logput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {
    /**
     * Used only as the context for the toast shown by showToast.
     */
    private Context mContext;
    /**
     * Stays null until setEventHandler is called. Every callback checks it and skips delivery
     * while it is null, but most of them still parse their payload first, so parse errors are
     * printed even with no handler.
     */
    private WebAppInterfaceEventHandler eventHandler;

    // Instantiate the interface and set the context
    WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * Replacing the handler takes effect on the next bridge call, and passing null turns all
     * forwarding off.
     */
    public void setEventHandler(WebAppInterfaceEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void readerInitialized() {
        Logput.d("readerInitialized()");

        // Bridge methods run on a background thread owned by the WebView, not on the main thread,
        // so a handler must move to the UI thread itself before it touches views.
        if (eventHandler != null) {
            eventHandler.readerInitialized();
        }
    }

    @JavascriptInterface
    public void readerViewCreated(String runIfNoSpine) {
        // The runIfNoSpine argument is only logged; the handler is notified with no payload.
        Logput.d("readerViewCreated() = " + runIfNoSpine);
        if (eventHandler != null) {
            eventHandler.readerViewCreated();
        }
    }

    @JavascriptInterface
    public void settingsApplied() {
        Logput.d("settingsApplied()");
        if (eventHandler != null) {
            eventHandler.settingsApplied();
        }
    }

    @JavascriptInterface
    public void paginationChanged(String message) {
        Logput.d("paginationChanged() = " + message);
        try {
            JSONObject msgObject = getJSONObject(message);
            // The page data sits under the pageInfo key. If that key is absent, optJSONObject
            // yields null, and that null is what reaches PageInfo.fromJSONObject.
            JSONObject pageJsonObject = msgObject.optJSONObject("pageInfo");
            PageInfo pageInfo = PageInfo.fromJSONObject(pageJsonObject);
            if (eventHandler != null) {
                eventHandler.paginationChanged(pageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updatePageInfoStarted(String message) {
        Logput.d("updatePageInfoStarted() = " + message);
        try {
            JSONObject msgObject = getJSONObject(message);
            // A missing maxProgress falls back to 0, so the handler can receive a zero range.
            int maxProgress = msgObject.optInt("maxProgress", 0);
            if (eventHandler != null) {
                eventHandler.updatePageInfoStarted(maxProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updatePageInfoProgress(String message) {
        Logput.d("updatePageInfoProgress() = " + message);
        try {
            JSONObject msgObject = getJSONObject(message);
            // Both counters default to 0 when absent. For example, {"currentProgress":3} forwards
            // (3, 0).
            int currentProgress = msgObject.optInt("currentProgress", 0);
            int maxProgress = msgObject.optInt("maxProgress", 0);
            if (eventHandler != null) {
                eventHandler.updatePageInfoProgress(currentProgress, maxProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updatePageInfoCompleted(String message) {
        Logput.d("updatePageInfoCompleted() = " + message);
        try {
            JSONObject msgObject = getJSONObject(message);
            JSONObject pageJsonObject = msgObject.optJSONObject("pageInfo");
            PageInfo pageInfo = PageInfo.fromJSONObject(pageJsonObject);
            if (eventHandler != null) {
                eventHandler.updatePageInfoCompleted(pageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getTocObject(String message) {
        Logput.d("getTocObject() = " + message);
        try {
            // The payload is a JSON array of top-level entries. createTOCArray flattens the nested
            // tree into tocItems, starting at depth 0.
            JSONArray jsonArray = getJSONArray(message);
            ArrayList<TocItem> tocItems = new ArrayList<>();
            createTOCArray(jsonArray, tocItems, 0);
            if (eventHandler != null) {
                eventHandler.getTocObject(tocItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void linkClicked(String jsonString) {
        Logput.d("linkClicked() = " + jsonString);
        try {
            JSONObject jsonObject = getJSONObject(jsonString);
            // href defaults to an empty string and type to -1 when absent. currentPage stays null
            // unless a currentCfi object is present.
            String uri = jsonObject.optString("href", "");
            int linkType = jsonObject.optInt("type", -1);

            JSONObject currentCfiObject = jsonObject.optJSONObject("currentCfi");
            Page currentPage = null;

            if (currentCfiObject != null) {
                currentPage = Page.createFromJSONObject(currentCfiObject);
            }

            if (eventHandler != null) {
                eventHandler.linkClicked(uri, linkType, currentPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void drawingStarted() {
        Logput.d("drawingStarted()");
        try {
            // The try wraps only the handler call, so an exception thrown inside the handler is
            // printed instead of going back through the bridge.
            if (eventHandler != null) {
                eventHandler.drawingStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void drawingFinished() {
        Logput.d("drawingFinished()");
        try {
            if (eventHandler != null) {
                eventHandler.drawingFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getRenditionLayoutResult(String jsonString) {
        Logput.d("getRenditionLayoutResult() = " + jsonString);
        // Passed through unparsed, so the handler decodes the JSON itself. Because there is no try
        // block here, a handler exception is not caught in this class.
        if (eventHandler != null) {
            eventHandler.getRenditionLayoutResult(jsonString);
        }
    }

    @JavascriptInterface
    public void getPageDirectionResult(String jsonString) {
        Logput.d("getPageDirectionResult() = " + jsonString);
        // Forwarded raw in the same way as the rendition layout result.
        if (eventHandler != null) {
            eventHandler.getPageDirectionResult(jsonString);
        }
    }

    @JavascriptInterface
    public void getCurrentPageResult(String jsonString) {
        Logput.d("getCurrentPageResult() = " + jsonString);
        try {
            JSONObject jsonObject = getJSONObject(jsonString);
            // getPageFromJSONObject builds the Page from the idref and elementCfi keys of the
            // top-level object.
            Page page = getPageFromJSONObject(jsonObject);
            if (eventHandler != null) {
                eventHandler.getCurrentPageResult(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getPackageInfoResult(String message) {
        Logput.d("getPackageInfoResult() = " + message);
        JSONObject jsonObject;
        try {
            jsonObject = getJSONObject(message);

            PackageInfo packageInfo = new PackageInfo();
            // Each text field defaults to an empty string. The rights key feeds setRight, and
            // be_max_height_mm defaults to 0.
            packageInfo.setTitle(jsonObject.optString("title", ""));
            packageInfo.setAuthor(jsonObject.optString("author", ""));
            packageInfo.setPublisher(jsonObject.optString("publisher", ""));
            packageInfo.setPubdate(jsonObject.optString("pubdate", ""));
            packageInfo.setRight(jsonObject.optString("rights", ""));
            packageInfo.setLanguage(jsonObject.optString("language", ""));
            packageInfo.setMaxHeightMM(jsonObject.optInt("be_max_height_mm", 0));

            if (eventHandler != null) {
                eventHandler.getPackageInfoResult(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getVerticalWritingResult(String message) {
        Logput.d("getVerticalWritingResult() = " + message);

        try {
            if (eventHandler != null) {
                // Only the text true, in any letter case, yields true. Any other text, such as 1
                // or yes, yields false.
                eventHandler.getVerticalWritingResult(booleanValueFromString(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void getViewerSettingsResult(String message) {
        Logput.d("getViewerSettingsResult() = " + message);
        try {
            JSONObject jsonObject = getJSONObject(message);
            ViewerSetting viewerSetting = new ViewerSetting();
            // A setting is applied only when it is present and meaningful: font size and both zoom
            // values must be positive, and the string keys must be non-null. The ViewerSetting
            // keeps its own values for everything else. For example, {"font-size":0,"zoom":1.5}
            // sets only the zoom.
            int fontSize = jsonObject.optInt("font-size", 0);
            if (fontSize > 0) {
                viewerSetting.setFontSize(fontSize);
            }
            String theme = jsonObject.optString("theme", null);
            if (theme != null) {
                viewerSetting.setTheme(Theme.getFromValue(theme));
            }
            // When currentPage is missing, getPageFromJSONObject returns null and the last page is
            // left unset.
            Page currentPage = getPageFromJSONObject(jsonObject.optJSONObject("currentPage"));
            if (currentPage != null) {
                viewerSetting.setLastPage(currentPage);
            }

            String viewMode = jsonObject.optString("view-mode", null);
            if (viewMode != null) {
                viewerSetting.setViewMode(ViewMode.getFromValue(viewMode));
            }

            String zoomStyle = jsonObject.optString("zoom-style", null);
            if (zoomStyle != null) {
                viewerSetting.setZoomStyle(ZoomStyle.getFromValue(zoomStyle));
            }

            double zoomDefault = jsonObject.optDouble("zoom-default", 0);
            if (zoomDefault > 0.0) {
                viewerSetting.setDefaultZoom(zoomDefault);
            }

            double zoom = jsonObject.optDouble("zoom", 0);
            if (zoom > 0.0) {
                viewerSetting.setZoom(zoom);
            }

            if (eventHandler != null) {
                eventHandler.getViewerSettingsResult(viewerSetting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void createThumbnailResult(int frameIndex, String jsonString) {

        // Only the frame index is logged, not the payload, which carries a whole data URL.
        Logput.d("createThumbnailResult() = " + frameIndex);

        try {
            JSONObject jsonObject = getJSONObject(jsonString);
            String dataUrl = jsonObject.optString("dataUrl");
            // width and height default to 0 when absent.
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            if (dataUrl != null) {
                // Utility.decodeDataUrl turns the data URL into raw bytes. frameIndex is passed
                // back unchanged so the handler can match the result to its request.
                byte[] data = Utility.decodeDataUrl(dataUrl);

                if (eventHandler != null) {
                    eventHandler.createThumbnailResult(frameIndex, data, width, height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void getSearchResult(String jsonString) {
        Logput.d("getSearchResult() = " + jsonString);
        try {
            JSONObject jsonObject = getJSONObject(jsonString);
            // SearchResult.createFromJSONObject reads the whole result object, and its exceptions
            // land in the catch below.
            SearchResult searchResult = SearchResult.createFromJSONObject(jsonObject);
            if (eventHandler != null) {
                eventHandler.getSearchResult(searchResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getBookmarkOfCurrentPage(String jsonArrayString) {
        Logput.d("getBookmarkOfCurrentPage() = " + jsonArrayString);
        try {
            JSONArray jsonArray = getJSONArray(jsonArrayString);
            // The current-page and all-bookmark callbacks share getBookmarkItemsFromJSONArray, so
            // both expect every array element to be a JSON object.
            ArrayList<BookmarkItem> bookmarkItems = getBookmarkItemsFromJSONArray(jsonArray);
            if (eventHandler != null) {
                eventHandler.getBookmarkOfCurrentPage(bookmarkItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAllBookmarks(String jsonArrayString) {
        Logput.d("getAllBookmarks() = " + jsonArrayString);
        try {
            JSONArray jsonArray = getJSONArray(jsonArrayString);
            ArrayList<BookmarkItem> bookmarkItems = getBookmarkItemsFromJSONArray(jsonArray);
            if (eventHandler != null) {
                eventHandler.getAllBookmarks(bookmarkItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getDrawingSetting(String jsonString) {
        Logput.d("getDrawingSetting() = " + jsonString);
        try {
            JSONObject jsonObject = getJSONObject(jsonString);
            DrawingSetting drawingSetting = DrawingSetting.createFromJSON(jsonObject);
            if (eventHandler != null) {
                eventHandler.getDrawingSetting(drawingSetting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAllDrawingData(String jsonArrayString) {
        Logput.d("getAllDrawingData() = " + jsonArrayString);
        try {
            JSONArray jsonArray = getJSONArray(jsonArrayString);
            // The drawing data arrives as a JSON array and is wrapped whole by
            // AllDrawingData.createFromJSONArray.
            AllDrawingData allDrawingData = AllDrawingData.createFromJSONArray(jsonArray);
            if (eventHandler != null) {
                eventHandler.getAllDrawingData(allDrawingData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAnalyticsLog(String jsonOjectString) {
        Logput.d("getAnalyticsLog() = " + jsonOjectString);
        try {
            if (eventHandler != null) {
                // The analytics payload is forwarded as its raw string without parsing.
                eventHandler.getAnalyticsLog(jsonOjectString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getCalculatedPageInfo(String jsonString) {
        Logput.d("getCalculatedPageInfo() = " + jsonString);
        try {
            if (eventHandler != null) {
                // Forwarded as the raw JSON string; the handler does its own parsing.
                eventHandler.getCalculatedPageInfo(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getEpubReaderFrameWidth(String message) {
        Logput.d("getEpubReaderFrameWidth() = " + message);

        try {
            if (eventHandler != null) {
                // Integer.valueOf needs a plain decimal integer. Text such as 320.5 throws
                // NumberFormatException, the catch prints it, and the handler is not called.
                eventHandler.getEpubReaderFrameWidth(Integer.valueOf(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void mediaOverlayAvailable(String message) {
        Logput.d("mediaOverlayAvailable(" + message + ")");
        try {
            if (eventHandler != null) {
                // The message is only logged; availability is signaled with no payload. The played
                // and paused callbacks below follow the same pattern.
                eventHandler.mediaOverlayAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void mediaOverlayFollowTextChanged(String message) {
        Logput.d("mediaOverlayFollowTextChanged(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // optBoolean yields false when enable is missing, so a payload without that key is
            // reported as disabled.
            boolean enable = jsonObject.optBoolean("enable");
            if (eventHandler != null) {
                eventHandler.mediaOverlayFollowTextChanged(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void mediaOverlayAudioPlayed(String message) {
        Logput.d("mediaOverlayAudioPlayed(" + message + ")");
        try {
            if (eventHandler != null) {
                eventHandler.mediaOverlayAudioPlayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void mediaOverlayAudioPaused(String message) {
        Logput.d("mediaOverlayAudioPaused(" + message + ")");
        try {
            if (eventHandler != null) {
                eventHandler.mediaOverlayAudioPaused();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getMediaOverlaySettings(String message) {
        Logput.d("getMediaOverlaySettings(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // MediaOverlaySettings.fromJSONObject reads the settings from the parsed object.
            MediaOverlaySettings mediaOverlaySettings = MediaOverlaySettings.fromJSONObject(jsonObject);
            if (eventHandler != null) {
                eventHandler.getMediaOverlaySettings(mediaOverlaySettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void textSelected(String message) {
        Logput.d("textSelected(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // The selection details are read by TextSelectedEventData.fromJSONObject before the
            // handler is checked.
            TextSelectedEventData eventData = TextSelectedEventData.fromJSONObject(jsonObject);
            if (this.eventHandler != null) {
                eventHandler.textSelected(eventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void textMarkerSelected(String message) {
        Logput.d("textMarkerSelected(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // The marker payload is parsed in the same way as a text selection, but into
            // TextMarkerSelectedEventData.
            TextMarkerSelectedEventData eventData = TextMarkerSelectedEventData.fromJSONObject(jsonObject);
            if (eventHandler != null) {
                eventHandler.textMarkerSelected(eventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getAllTextMarkers(String message) {
        Logput.d("getAllTextMarkers(" + message + ")");
        try {
            JSONArray jsonArray = getJSONArray(message);
            // Every highlight in the array is converted by HighlightItem.fromJSONArray, so one bad
            // entry drops the whole list.
            ArrayList<HighlightItem> highlightItems = HighlightItem.fromJSONArray(jsonArray);
            if (eventHandler != null) {
                eventHandler.getAllTextMarkers(highlightItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void webSpeechFollowTextChanged(String message) {
        Logput.d("webSpeechFollowTextChanged(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // As with media overlays, a missing enable key is read as false.
            boolean enable = jsonObject.optBoolean("enable");
            if (eventHandler != null) {
                eventHandler.webSpeechFollowTextChanged(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getWebSpeechSpeakData(String message) {
        Logput.d("getWebSpeechSpeakData(" + message + ")");
        try {
            JSONObject jsonObject = getJSONObject(message);
            // spineItemIndex and spineItemSize default to 0. If speakData is absent, optJSONArray
            // returns null and the length() call throws NullPointerException; the catch prints it
            // and no event is delivered.
            int spineItemIndex = jsonObject.optInt("spineItemIndex");
            int spineItemSize = jsonObject.optInt("spineItemSize");
            JSONArray speakDataArray = jsonObject.optJSONArray("speakData");
            ArrayList<SpeakData> speakDataList = new ArrayList<>();
            for (int i = 0; i < speakDataArray.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // aborts the whole list.
                JSONObject speakDataJson = speakDataArray.getJSONObject(i);
                SpeakData speakData = SpeakData.createFromJSONObject(speakDataJson);
                speakDataList.add(speakData);
            }
            if (eventHandler != null) {
                eventHandler.getWebSpeechSpeakData(spineItemIndex, spineItemSize, speakDataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the array order. An element that is not a JSONObject fails the cast with
     * ClassCastException; that exception is unchecked and reaches the caller's catch, just like
     * the declared ones.
     */
    private ArrayList<BookmarkItem> getBookmarkItemsFromJSONArray(JSONArray jsonArray) throws JSONException, ParseException {
        ArrayList<BookmarkItem> bookmarkItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            BookmarkItem bookmarkItem = BookmarkItem.createFromJSON((JSONObject) jsonArray.get(i));
            bookmarkItems.add(bookmarkItem);
        }
        return bookmarkItems;
    }

    /**
     * Returns null for a null object, so callers can pass optJSONObject results straight in.
     */
    private Page getPageFromJSONObject(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        String idref = jsonObject.optString("idref");
        String elementCfi = jsonObject.optString("elementCfi");
        Page page = null;

        if (idref != null && elementCfi != null) {
            page = new Page(idref, elementCfi);
        }
        return page;
    }

    /**
     * Appends entries to tocArray in depth-first pre-order, recording each entry's nesting depth.
     * page defaults to -1 when absent.
     */
    private void createTOCArray(JSONArray tocObject, ArrayList<TocItem> tocArray, int depth) throws JSONException {
        ArrayList<TocItem> children = new ArrayList<TocItem>();
        String text;
        String link;
        double page;

        for (int i = 0; i < tocObject.length(); i++) {
            JSONObject tocItem = tocObject.optJSONObject(i);
            if (tocItem != null) {
                text = tocItem.optString("text");
                link = tocItem.optString("url");
                page = tocItem.optDouble("page", -1);
                // Entries whose text is empty, or whose text is the word null in any case, are not
                // added themselves. Their child arrays are still walked below, so descendants are
                // kept.
                if (StringUtil.isNotEmpty(text) && text.compareToIgnoreCase("null") != 0) {
                    // An empty link, or the word null in any case, is stored as an empty string so
                    // that TocItem never holds that text.
                    if (StringUtil.isEmpty(link) || link.compareToIgnoreCase("null") == 0) {
                        link = "";
                    }
                    TocItem tItem = new TocItem(text, link, page, depth);
                    tocArray.add(tItem);
                }
                if (tocItem.has("child")) {
                    // children is local to this call, so clearing it before each sibling's subtree
                    // only discards results that were already copied into tocArray.
                    children.clear();
                    JSONArray childArray = tocItem.getJSONArray("child");
                    // Descendants are appended right after their parent. For example, [{text:A,
                    // child:[{text:B}]}, {text:C}] yields A at depth 0, B at depth 1 and C at
                    // depth 0.
                    createTOCArray(childArray, children, depth + 1);
                    for (TocItem item : children) {
                        tocArray.add(item);
                    }
                }
            }
        }
    }

    private JSONObject getJSONObject(String message) throws JSONException {

        // Quotes are stripped before parsing, so a payload wrapped in quote characters still
        // parses as an object.
        JSONObject jsonObject = new JSONObject(processJSONString(message));

        return jsonObject;
    }

    private JSONArray getJSONArray(String message) throws JSONException {
        // Shares the quote stripping with getJSONObject, so array payloads may also arrive wrapped
        // in quotes.
        JSONArray jsonArray = new JSONArray(processJSONString(message));
        return jsonArray;
    }

    private String processJSONString(String jsonString) {
        // The single pre-parse step for every payload that goes through getJSONObject or
        // getJSONArray.
        return removeDoubleQuoate(jsonString);
    }

    /**
     * Strips every leading quote and then every trailing quote; inner characters, including
     * escaped quotes, are left alone. For example, ""[1,2]"" becomes [1,2]. An empty message, or
     * one made only of quotes, reaches charAt on an empty string and throws
     * StringIndexOutOfBoundsException, which the calling bridge method catches.
     */
    private String removeDoubleQuoate(String message) {
        String result = message;
        while (result.charAt(0) == '"') {
            result = result.substring(1);
        }
        while (result.charAt(result.length() - 1) == '"') {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * A case-insensitive match against true.
     */
    private boolean booleanValueFromString(String value) {
        return value.equalsIgnoreCase("true");
    }

}
