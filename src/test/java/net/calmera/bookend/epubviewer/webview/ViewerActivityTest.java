package net.calmera.bookend.epubviewer.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.calmera.bookend.epubviewer.Books;
import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.cache.CacheManager;
import net.calmera.bookend.epubviewer.decryptor.EpubFileHeader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer jobs, each started with the Intent the SDK builds. The page runs no script
 * here, so each test plays the page: it calls the bridge registered as AndroidJSInterface with the
 * JSON the bridge parses, and reads what the viewer sent back as javascript: URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewerActivityTest.ScriptLog.class)
public class ViewerActivityTest {

    /** Keeps every script the viewer sends to the page (ShadowWebView keeps only the last URL). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            if (url.startsWith("javascript:")) scripts.add(url.substring("javascript:".length()));
        }
    }

    static final String BM_A = "{\"title\":\"A\",\"created\":\"2024-01-02 03:04:05\",\"idref\":\"c1\",\"elementCfi\":\"/4/10\",\"page\":5}";
    static final String BM_B = "{\"title\":\"B\",\"created\":\"2024-01-02 03:04:05\",\"idref\":\"c1\",\"elementCfi\":\"/4/4\",\"page\":2}";
    static final String MARKER = "{\"v\":1,\"id\":\"m1\",\"idref\":\"c1\",\"text\":\"marked\",\"startCfi\":\"/4/6\",\"endCfi\":\"/4/8\","
            + "\"color\":\"red\",\"opacity\":0.3,\"created\":\"2024-01-02 03:04:05\",\"page\":3}";
    // As JSON.stringify sends it: a key the page leaves undefined (here the zoom style) is absent.
    static final String SETTINGS = "{\"font-size\":100,\"theme\":\"default-theme\",\"currentPage\":{\"idref\":\"c1\",\"elementCfi\":\"/4/2\"},"
            + "\"view-mode\":\"auto\",\"zoom\":100,\"zoom-default\":100}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File settings;
    private File cache;
    private File log;
    private ActivityController<ViewerActivity> controller;
    private ViewerActivity a;
    private WebAppInterface page;

    @Before
    public void setUp() {
        ScriptLog.scripts.clear();
        settings = new File(tmp.getRoot(), "annot/1/content-info.json");
        settings.getParentFile().mkdirs();
        cache = new File(tmp.getRoot(), "cache/1");
        log = new File(tmp.getRoot(), "reading-log.csv");
    }

    private void open(String epubPath, int fileType) {
        controller = Robolectric.buildActivity(ViewerActivity.class,
                Books.viewerIntent(RuntimeEnvironment.getApplication(), epubPath, fileType, settings, cache, log)).setup();
        a = controller.get();
        idle();
        page = (WebAppInterface) shadowOf(web()).getJavascriptInterface("AndroidJSInterface");
    }

    private String epub(byte[] signature) throws Exception {
        return Books.writeEpub(new File(tmp.getRoot(), "book.unzip"), signature).getPath();
    }

    /** The page reports its layout and then the finished page count. */
    private void layout(String renditionLayout, int current, int max) {
        page.getRenditionLayoutResult(renditionLayout);
        page.updatePageInfoCompleted("{\"pageInfo\":{\"current\":" + current + ",\"max\":" + max + ",\"is_first_page\":" + (current <= 1) + "}}");
        idle();
    }

    private WebView web() {
        return a.findViewById(R.id.webView1);
    }

    private String loadedUrlParameter(String name) {
        return Uri.parse(shadowOf(web()).getLastLoadedUrl()).getQueryParameter(name);
    }

    private static boolean ran(String fragment) {
        return ScriptLog.scripts.stream().anyMatch(s -> s.contains(fragment));
    }

    private static String lastScript() {
        return ScriptLog.scripts.get(ScriptLog.scripts.size() - 1);
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // the book folder is served by the viewer's own server to a page holding its cookie, and the
    // page's start-up calls configure the reader and bring up the page bar.
    @Test
    public void opensEpubThroughItsWebServer() throws Exception {
        open(epub(null), 6);
        String book = loadedUrlParameter("epub");
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("file:///android_asset/cloud-reader-lite/index.html?"));
        assertEquals(Books.CHAPTER, Books.get(book + "/OEBPS/ch1.xhtml", CookieManager.getInstance().getCookie(book)));
        assertEquals("HTTP 403", Books.get(book + "/OEBPS/ch1.xhtml", null));

        page.readerInitialized();
        idle();
        assertTrue(ran("BE_READIUM.setReadiumConfig('title', 'A Book');"));
        page.readerViewCreated("true");
        idle();
        assertTrue(ran(".getPackageInfoResult(JSON.stringify(ret));"));
        layout("REFLOW", 0, 100);
        assertEquals(View.VISIBLE, visibility(R.id.page_control_layout));
        assertEquals(View.VISIBLE, visibility(R.id.button_search_layout));
        assertEquals("0.00%", text(R.id.text_page));
    }

    // A KREPUB: each member is decrypted by the server with the licence key; screenshots are off.
    @Test
    public void opensKrepubDecryptedByItsWebServer() throws Exception {
        open(epub(EpubFileHeader.KREPUB_FILE_SIGNATURE), 7);
        String book = loadedUrlParameter("epub");
        assertEquals(Books.CHAPTER, Books.get(book + "/OEBPS/ch1.xhtml", CookieManager.getInstance().getCookie(book)));
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    // page changes move the indicator; an edge tap and the slider turn pages (the slider sends a
    // page number on Fixed and a fraction on Reflow); a link keeps the page it left for "back".
    @Test
    public void turnsPagesAndLinksBack() {
        open("/none", 6);
        layout("FIXED", 1, 10);
        page.paginationChanged("{\"pageInfo\":{\"current\":3,\"max\":10}}");
        idle();
        assertEquals("3 / 10", text(R.id.text_page));
        SeekBar seek = a.findViewById(R.id.seek_page);
        assertEquals(2, seek.getProgress());

        web().layout(0, 0, 1000, 1000); // the shadow WebView measures itself 0 wide
        web().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 990, 10, 0));
        web().onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 990, 10, 0));
        idleFor(500);
        assertTrue(ran("window.READIUM.reader.openPageRight()"));

        seek.setProgress(6);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("window.BE_READIUM.openPage(7.00)", lastScript());
        page.getRenditionLayoutResult("REFLOW");
        page.paginationChanged("{\"pageInfo\":{\"current\":20,\"max\":100}}");
        idle();
        seek.setProgress(42);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("window.BE_READIUM.openPage(0.42)", lastScript());

        page.linkClicked("{\"href\":\"ch2.xhtml\",\"type\":2,\"currentCfi\":{\"idref\":\"c1\",\"elementCfi\":\"/4/2\"}}");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.link_back_layout));
        a.findViewById(R.id.button_link_back).performClick();
        assertEquals("window.BE_READIUM.openPage({idref: 'c1', elementCfi: '/4/2'})", lastScript());
        assertEquals(View.GONE, visibility(R.id.link_back_layout));
    }

    // the nested contents come back flattened and indented; a row opens its entry.
    @Test
    public void tableOfContentsListsNestedEntriesAndOpensThem() {
        open("/none", 6);
        layout("FIXED", 1, 10);
        assertTrue(ran("window.BE_READIUM.getTocObject(function(toc)"));
        page.getTocObject("[{\"text\":\"Chapter\",\"url\":\"ch1.xhtml\",\"page\":1,\"child\":[{\"text\":\"Part\",\"url\":\"ch1.xhtml#p\",\"page\":2}]}]");
        idle();
        a.findViewById(R.id.button_toc).performClick();
        ListView list = a.findViewById(R.id.toc_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("  Part", text(row, R.id.toc_text));
        assertEquals("(p. 2)", text(row, R.id.toc_page));
        row.findViewById(R.id.toc_item_layout).performClick();
        assertEquals("window.BE_READIUM.openTocItem({text:'Part', url:'ch1.xhtml#p', page:2.0})", lastScript());
    }

    // a shown thumbnail row asks the page for its image, which is cached as thumb-N.png; a tap
    // opens that page.
    @Test
    public void thumbnailsAreRequestedCachedAndOpened() throws Exception {
        open("/none", 6);
        layout("FIXED", 1, 3);
        a.findViewById(R.id.button_thumb).performClick();
        ListView list = a.findViewById(R.id.thumb_list);
        View row = list.getAdapter().getView(0, null, list);
        idleFor(600);
        assertTrue(ran("window.BE_READIUM.createThumbnail(1, function(thumbItem)"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        page.createThumbnailResult(1, "{\"dataUrl\":\"data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\",\"width\":2,\"height\":3}");
        idle();
        assertTrue(new File(cache, "thumb-1.png").isFile());
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumb_item_imageView).getVisibility());
        list.performItemClick(row, 0, 0);
        idle();
        assertEquals("window.BE_READIUM.openThumbnail(1)", lastScript());
    }

    // the search task starts the search, polls the page until a finished result arrives, and
    // lists the hits; a hit opens its place.
    @Test
    public void searchPollsThePageAndListsTheHits() throws Exception {
        open("/none", 6);
        layout("REFLOW", 0, 100);
        a.findViewById(R.id.button_search2).performClick();
        ((EditText) a.findViewById(R.id.search_query_text)).setText("Hello");
        Button exec = a.findViewById(R.id.search_exec_button);
        exec.performClick();
        waitFor(() -> ran("window.BE_READIUM.getSearchResult({enableDiff:true})"));
        assertTrue(ran("window.BE_READIUM.search('Hello', {htmlText: true});"));

        page.getSearchResult("{\"status\":3,\"currentIndex\":0,\"maxIndex\":1,\"finishWhenEnableDiff\":true,\"resultArray\":[{\"text\":\"Hello\","
                + "\"matchedIndex\":0,\"matchedLength\":5,\"cfi\":{\"idref\":\"c1\",\"elementCfi\":\"/4/2\"},\"spineIndex\":0,\"page\":\"12.5\"}]}");
        waitFor(() -> exec.getText().toString().equals(a.getString(R.string.ep_search_clear)));
        assertEquals(String.format(a.getString(R.string.ep_search_found), 1), text(R.id.search_result_text));
        ListView list = a.findViewById(R.id.search_result_list);
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("window.BE_READIUM.openSearchResult({cfi: {idref: 'c1', elementCfi: '/4/2'}, page: 12.5})", lastScript());
    }

    // the toolbar button adds or removes the bookmark of the page; the annotation list mixes
    // bookmarks and markers by page, and a rename reaches the bookmark it was made on.
    @Test
    public void bookmarksToggleAndRenameFromTheAnnotationList() {
        open("/none", 6);
        layout("FIXED", 5, 10);
        a.findViewById(R.id.button_bookmark2).performClick();
        assertTrue(ran("window.BE_READIUM.addBookmarkToCurrentPage('');"));
        page.getBookmarkOfCurrentPage("[" + BM_A + "]");
        idle();
        a.findViewById(R.id.button_bookmark2).performClick();
        assertTrue(ran("window.BE_READIUM.removeBookmarkOfCurrentPage();"));

        page.getAllBookmarks("[" + BM_A + "," + BM_B + "]");
        page.getAllTextMarkers("[" + MARKER + "]");
        idle();
        a.findViewById(R.id.button_bookmark_list).performClick();
        ListView list = a.findViewById(R.id.bookmark_list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list); // rows by page: B (2), the marker (3), A (5)
        assertEquals("A", text(row, R.id.text_bookmark_title));
        row.findViewById(R.id.button_edit_bookmark).performClick();
        EditText edit = row.findViewById(R.id.edit_bookmark_title);
        edit.setText("Renamed");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("window.BE_READIUM.updateBookmarkTitle(0, 'Renamed');", lastScript());
        assertEquals("Renamed", a.getAnnotationData().getBookmarks().get(0).getTitle());
        row.findViewById(R.id.layout_bookmark_item_root).performClick();
        assertTrue(lastScript().startsWith("window.BE_READIUM.openBookmark({idref:'c1', elementCfi:'/4/10'"));
    }

    // a selection offers the marker item in the text menu, a colour adds the marker; a tapped
    // marker is deleted after confirmation.
    @Test
    public void textMarkerIsAddedFromTheSelectionAndDeleted() {
        open("/none", 6);
        layout("REFLOW", 0, 100);
        page.textSelected("{\"spineItem\":{\"index\":0,\"href\":\"ch1.xhtml\",\"idref\":\"c1\",\"media_type\":\"application/xhtml+xml\","
                + "\"page_spread\":\"\"},\"startCfi\":\"/4/2,/1:0\",\"endCfi\":\"/4/2,/1:5\",\"position\":{\"x\":1,\"y\":2}}");
        RoboMenu menu = new RoboMenu(a);
        a.onActionModeStarted(actionMode(menu));
        menu.findMenuItem(a.getString(R.string.ep_text_marker)).click();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ep_text_marker_red).performClick();
        assertTrue(ran("window.BE_READIUM.addTextMarker({'spineItemIndex':0, 'startCfi':'/4/2,/1:0', 'endCfi':'/4/2,/1:5', 'color':'red', 'opacity':0.3});"));

        page.textMarkerSelected("{\"highlightItem\":" + MARKER + ",\"position\":{\"x\":1,\"y\":2}}");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ran("window.BE_READIUM.deleteTextMarker({'id':'m1'});"));
    }

    private static ActionMode actionMode(Menu menu) {
        return new ActionMode() {
            public void setTitle(CharSequence title) {}
            public void setTitle(int resId) {}
            public void setSubtitle(CharSequence subtitle) {}
            public void setSubtitle(int resId) {}
            public void setCustomView(View view) {}
            public void invalidate() {}
            public void finish() {}
            public Menu getMenu() { return menu; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public MenuInflater getMenuInflater() { return null; }
        };
    }

    // on a fixed-layout page the memo button starts drawing with its toolbar; closing it stops
    // drawing and the strokes come back as a drawing row of the annotation list.
    @Test
    public void freehandDrawingRunsFromItsToolbar() {
        open("/none", 6);
        layout("FIXED", 1, 2);
        assertEquals(View.VISIBLE, visibility(R.id.button_freehand_memo_layout));
        a.findViewById(R.id.button_freehand_memo2).performClick();
        assertEquals("window.BE_READIUM.startDrawing({showDialog:false});", lastScript());
        assertEquals(View.VISIBLE, visibility(R.id.ep_drawing_toolbar_layout));
        page.drawingStarted();
        idle();
        assertTrue(lastScript().startsWith("var drawingSetting = window.BE_READIUM.getDrawingSetting();"));

        a.findViewById(R.id.ep_drawing_close_button).performClick();
        assertEquals("window.BE_READIUM.stopDrawing();", lastScript());
        page.drawingFinished();
        idleFor(600);
        assertTrue(lastScript().startsWith("var drawingData = window.BE_READIUM.getAllDrawingData();"));
        assertEquals(View.GONE, visibility(R.id.ep_drawing_toolbar_layout));
        page.getAllDrawingData("[{\"stroke\":[{\"t\":\"0\",\"x\":1,\"y\":2,\"weight\":10,\"color\":\"#FF0000\",\"opacity\":1,\"smoothing\":true}],"
                + "\"created\":\"2024-01-02 03:04:05\",\"updated\":\"2024-01-02 03:04:05\"}]");
        idle();
        ListView list = a.findViewById(R.id.bookmark_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(a.getString(R.string.ep_freehand_drawing), text(row, R.id.text_bookmark_title));
    }

    // play starts the engine in the book's language, asks the page for the text, speaks it and
    // reports each utterance back; at the end of the book it stops, which a reloaded page is told.
    @Test
    public void textToSpeechReadsThePageTextAloud() {
        open("/none", 6);
        page.getPackageInfoResult("{\"language\":\"ja\"}");
        layout("REFLOW", 0, 100);
        assertEquals(View.VISIBLE, visibility(R.id.button_tts_layout));
        a.findViewById(R.id.button_tts2).performClick();
        latestPopup().getContentView().findViewById(R.id.tts_play_button).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        idle();
        assertEquals(Locale.JAPAN, tts.getCurrentLanguage());
        assertTrue(ran("window.BE_READIUM.getWebSpeechSpeakData({'spineItemIndex':null});"));

        page.getWebSpeechSpeakData("{\"spineItemIndex\":0,\"spineItemSize\":1,\"speakData\":[{\"text\":\"Hello\",\"cfi_begin\":\"/4/2\",\"cfi_end\":\"/4/4\"}]}");
        assertEquals("Hello", tts.getLastSpokenText());
        tts.getUtteranceProgressListener().onStart("0");
        idle();
        assertTrue(ran("window.BE_READIUM.onWebSpeechStartSpeakData({'spineItemIndex':0, 'cfiBegin':'/4/2', 'cfiEnd':'/4/4'});"));

        tts.getUtteranceProgressListener().onDone("0");
        idle();
        assertTrue(ran("window.BE_READIUM.updateWebSpeechStatus(3);"));
        controller.pause().resume();
        ScriptLog.scripts.clear();
        layout("REFLOW", 0, 100);
        assertTrue(ran("window.BE_READIUM.updateWebSpeechStatus(3);"));
    }

    // A full-screen video that the page closes before it is shown is not added to the viewer.
    @Test
    public void videoClosedAtOnceIsNotShown() {
        open("/none", 6);
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        View video = new View(a);
        chrome.onShowCustomView(video, null);
        chrome.onHideCustomView();
        idleFor(300);
        assertNull(video.getParent());
    }

    // a book with media overlays gets the audio button; its dialog plays, and after the page
    // reports a pause, play resumes.
    @Test
    public void mediaOverlayPlaysAndResumesFromItsDialog() {
        open("/none", 6);
        page.mediaOverlayAvailable("true");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.button_mediaoverlay_layout));
        a.findViewById(R.id.button_mediaoverlay2).performClick();
        View play = latestPopup().getContentView().findViewById(R.id.media_overlay_play_button);
        play.performClick();
        assertEquals("BE_READIUM.playMediaOverlay();", lastScript());
        page.mediaOverlayAudioPaused("true");
        idle();
        play.performClick();
        assertEquals("BE_READIUM.resumeMediaOverlay();", lastScript());
    }

    // once the page has reported its settings, the settings dialog changes the font size in
    // the page, and the change is saved on pause.
    @Test
    public void settingsDialogChangesTheFontSizeAndSavesIt() throws Exception {
        open("/none", 6);
        layout("REFLOW", 0, 100);
        page.getVerticalWritingResult("false");
        page.getViewerSettingsResult(SETTINGS);
        idle();
        assertTrue(a.findViewById(R.id.button_setting2).isEnabled());
        a.findViewById(R.id.button_setting2).performClick();
        latestPopup().getContentView().findViewById(R.id.ep_setting_button_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.button_font_plus).performClick();
        assertEquals("110", text(dialog.getWindow().getDecorView(), R.id.text_font_value));
        assertEquals("window.BE_READIUM.setFontSize(110)", lastScript());

        controller.pause();
        JSONObject saved = new JSONObject(Books.read(new FileInputStream(settings))).getJSONObject("viewer-setting");
        assertTrue(saved.getJSONObject("font-size").toString().contains(":110"));
    }

    // the content info dialog shows the package metadata the page reported (rights included).
    @Test
    public void contentInfoShowsThePackageMetadata() {
        open("/none", 6);
        page.getPackageInfoResult("{\"title\":\"T\",\"author\":\"Au\",\"publisher\":\"P\",\"pubdate\":\"\",\"rights\":\"(c) R\",\"language\":\"ja\"}");
        page.getViewerSettingsResult(SETTINGS);
        idle();
        a.findViewById(R.id.button_setting2).performClick();
        latestPopup().getContentView().findViewById(R.id.ep_content_info_button_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("(c) R", text(dialog.findViewById(R.id.info_item_right), R.id.item_value));
        assertEquals("Au", text(dialog.findViewById(R.id.info_item_author), R.id.item_value));
        assertEquals(View.GONE, dialog.findViewById(R.id.info_item_pubdate).getVisibility());
    }

    // closing saves the last position, the bookmarks with their pages and the text markers to the
    // settings file; the next opening starts the page there and gives it the bookmarks back.
    @Test
    public void closingSavesThePositionAndBookmarksForTheNextOpening() throws Exception {
        String book = epub(null);
        open(book, 6);
        page.getViewerSettingsResult(SETTINGS);
        page.getAllBookmarks("[" + BM_A + "]");
        page.getAllTextMarkers("[" + MARKER.replace("\"opacity\":0.3,", "") + "]"); // a marker without opacity
        idle();
        a.findViewById(R.id.button_back).performClick();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        JSONObject saved = new JSONObject(Books.read(new FileInputStream(settings)));
        assertEquals("/4/2", saved.getJSONObject("viewer-setting").getJSONObject("last-page").getString("elementCfi"));
        assertEquals("A", saved.getJSONObject("annotation").getJSONArray("bookmark").getJSONObject(0).getString("title"));
        assertEquals(5, saved.getJSONObject("annotation").getJSONArray("bookmark").getJSONObject(0).getInt("page"));
        assertEquals(1, saved.getJSONObject("annotation").getJSONArray("text-marker").length());

        open(book, 6);
        assertEquals("/4/2", new JSONObject(loadedUrlParameter("goto")).getString("elementCfi"));
        page.readerViewCreated("true");
        idle();
        assertTrue(ran("window.BE_READIUM.setBookmarks(JSON.parse('[{"));
        assertTrue(ran("\"title\":\"A\""));
    }

    // with the reading log on, the page is told to collect it and what it hands over is
    // appended to the log file (the open line only once).
    @Test
    public void readingLogIsAppendedToTheLogFile() throws Exception {
        open("/none", 6);
        page.readerViewCreated("true");
        idle();
        assertTrue(ran("window.BE_READIUM.startCollectAnalyticsLog();"));
        page.getAnalyticsLog("t1,open,c1\nt2,page,1\n");
        page.getAnalyticsLog("t3,open,c1\nt4,page,2\n");
        assertEquals("t1,open,c1\nt2,page,1\nt4,page,2\n", Books.read(new FileInputStream(log)));
    }

    // a streamed KREPUB (link type 33) is fetched into the cache while the progress bar runs and
    // fades out; the page's requests are then answered from the cache, decrypted, a member of a single
    // AES block too.
    @Test
    public void streamedKrepubIsCachedAndServedDecrypted() throws Exception {
        File dist = Books.writeEpub(new File(tmp.getRoot(), "dist"), EpubFileHeader.KREPUB_FILE_SIGNATURE);
        Books.write(new File(dist, "OEBPS/s.css"), "p{}".getBytes(StandardCharsets.UTF_8), EpubFileHeader.KREPUB_FILE_SIGNATURE);
        HttpServer server = Books.serve(dist);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String chapter = base + "OEBPS/ch1.xhtml";
            // a temp file left by a run that ended mid-download holds nothing up
            CacheManager.getInstance().setCacheDirPath(cache.getAbsolutePath());
            File stale = CacheManager.getInstance().getCacheTempFilePath(CacheManager.getInstance().getCacheFilePathForUrl(chapter));
            assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
            open(base, 33);
            waitFor(() -> text(R.id.cache_progress_text).endsWith(": 1 / 1") && visibility(R.id.cache_progress_layout) == View.GONE);
            assertTrue(CacheManager.getInstance().getCacheFilePathForUrl(chapter).isFile());
            WebResourceResponse response = shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), chapter);
            assertEquals(Books.CHAPTER, Books.read(response.getData()));
            assertEquals("p{}", Books.read(shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), base + "OEBPS/s.css").getData()));
        } finally {
            server.stop(0);
        }
    }
}
