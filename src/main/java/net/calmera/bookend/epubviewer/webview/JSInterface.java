/*
 * Drives the reader scripts exposed in the page as window.BE_READIUM and window.READIUM inside an
 * Android WebView. Each Java call becomes a JavaScript snippet that execJavaScript loads as a
 * javascript: URL. Arguments are spliced into the script text: numbers and booleans directly, free
 * text through escapeJsString inside single quotes, and structured data as JSON text that is
 * either inlined as a literal or escaped and handed to JSON.parse. Nothing is returned to Java;
 * query methods send scripts that end by calling a method on the page-side object named by
 * mJSInterFaceName, usually with a JSON.stringify result, so answers arrive later through that
 * object.
 */
package net.calmera.bookend.epubviewer.webview;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;

import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.BookmarkItem;
import net.calmera.bookend.epubviewer.data.BookmarkItemArray;
import net.calmera.bookend.epubviewer.data.DrawingItem;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.MediaOverlaySettings;
import net.calmera.bookend.epubviewer.data.Page;
import net.calmera.bookend.epubviewer.data.SearchResultItem;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookendlib.Logput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSインターフェースのクラス
 */
public class JSInterface {

    /**
     * Every script goes through this view, and WebView methods are meant to be called on the
     * thread that owns the view, so callers of this class carry that constraint.
     */
    private WebView mWebView;
    /**
     * Written as a bare JavaScript identifier into callback scripts: with name X, getTocObj ends
     * in X.getTocObject(...). It must therefore match the name under which the receiving object is
     * visible in the page.
     */
    private String mJSInterFaceName;

    public JSInterface(WebView webView, String jsInterfaceName) {
        mWebView = webView;
        mJSInterFaceName = jsInterfaceName;
    }

    /**
     * JavaScriptのシングルクォート文字列に埋め込めるようにエスケープする
     */
    private static String escapeJsString(String value) {
        // A null input stays null, and callers that concatenate the result between quotes then
        // send the four characters null as the string content, because Java string concatenation
        // prints null that way.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example a'b\c becomes a\'b\\c. Newlines, carriage returns and
        // U+2028/U+2029 cannot appear raw inside a single-quoted literal in older JavaScript
        // engines. The % sign is written as \x25 so the script, which travels as a javascript:
        // URL, contains no percent sign.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    public void setReadiumConfigIntValue(String key, int value) {
        // The int is printed in decimal, and the key is placed between single quotes exactly as
        // given.
        execJavaScript("BE_READIUM.setReadiumConfig('" + key + "', " + value + ");");
    }

    public void setReadiumConfigFloatValue(String key, float value) {
        // Float.toString always uses a dot as the decimal separator, so 1.5f is sent as 1.5. Very
        // large or very small values print in E notation such as 1.0E-5, which JavaScript also
        // parses as a number.
        execJavaScript("BE_READIUM.setReadiumConfig('" + key + "', " + value + ");");
    }

    public void setReadiumConfigBooleanValue(String key, boolean value) {
        // Unlike the int, float and string setters, this one passes a third argument true to
        // setReadiumConfig.
        execJavaScript("BE_READIUM.setReadiumConfig('" + key + "', " + (value == true ? "true" : "false") + ", true);");
    }

    public void setReadiumConfigStringValue(String key, String value) {
        execJavaScript("BE_READIUM.setReadiumConfig('" + key + "', '" + value + "');");
    }

    /**
     * 「前へ」ボタンが押されたときのJavaScriptを実行する
     * ※「左へ」ボタンと基本的に同じ動作
     */
    public void openPagePrev() {
        execJavaScript("window.READIUM.reader.openPagePrev()");
    }

    /**
     * 「次へ」ボタンが押されたときのJavaScriptを実行する
     * ※「右へ」ボタンと基本的に同じ動作
     */
    public void openPageNext() {
        execJavaScript("window.READIUM.reader.openPageNext()");
    }

    /**
     * 基本的に、「前へ」ボタンと同じ動作
     * 縦方向へ画面移動された場合、スクロールする方向を変える
     * ただし、「下」「右」方向の場合は「次へ」と動作が同じ
     */
    public void openPageLeft() {
        execJavaScript("window.READIUM.reader.openPageLeft()");
    }

    /**
     * 基本的に、「次へ」ボタンと同じ動作
     * 縦方向へ画面移動された場合、スクロールする方向を変える
     * ただし、「下」「右」方向の場合は「前へ」と動作が同じ
     */
    public void openPageRight() {
        execJavaScript("window.READIUM.reader.openPageRight()");
    }

    /**
     * 表示のモード(page-spread-double, page-spread-single, scroll-doc)をJSにセットする
     * @param mode 1. page-spread-double(2ページ[見開き]) 2. page-spread-single(1ページ) 3. scroll-doc(スクロール)
     */
    public void setViewMode(String mode) {
        execJavaScript("window.BE_READIUM.setViewMode(\"" + mode + "\")");
    }

    /**
     * フォントサイズをセットする
     * @param fontSize フォントサイズ
     */
    public void setFontSize(int fontSize) {
        Logput.d("setFontSize() = " + fontSize);
        execJavaScript("window.BE_READIUM.setFontSize(" + fontSize + ")");
    }

    /**
     * 倍率をセットする
     */
    public void setZoom(double percent) {
        // The double is printed by Double.toString, so it keeps its full precision, unlike the two
        // decimals that openPage(double) sends.
        execJavaScript("window.BE_READIUM.setZoom(" + percent + ")");
    }

    /**
     * 倍率(ズーム)状態をリセットする
     */
    public void resetZoom() {
        execJavaScript("window.BE_READIUM.resetZoom()");
    }

    /**
     * 表示の進捗をセットする
     * @param percent 5% → 0.05
     */
    public void openPage(double percent) {
        // Locale.US guarantees a dot as the decimal separator; under a locale such as German, %.2f
        // would print 0,05, which JavaScript would read as two arguments. The value is rounded to
        // two places, so 0.054 is sent as 0.05.
        execJavaScript("window.BE_READIUM.openPage(" + String.format(Locale.US, "%.2f", percent) + ")");
    }

    /**
     * 取得したtoc情報ObjectからIDリンクの場所に指定する
     * @param idref
     */
    public void openPage(String idref) {
        // Calls the same JavaScript function as openPage(double); only the argument differs, a
        // quoted escaped string instead of a number.
        execJavaScript("window.BE_READIUM.openPage('" + escapeJsString(idref) + "')");
    }

    /**
     * Builds an object literal with both Page fields escaped, shared by openPageByCfi and
     * openSearchResult. A null field becomes the text null inside quotes, and a null Page throws
     * NullPointerException before any script is sent.
     */
    private String getPageObject(Page pageObject) {
        /*
        var pageObject = {
            idref: <string> ... idref,
            elementCfi: <string> ... cfi
        };
        */

        final String getPageObject = "{idref: '" + escapeJsString(pageObject.getIdref()) + "', elementCfi: '" + escapeJsString(pageObject.getElementCfi()) + "'}";
        return getPageObject;
    }

    /**
     * Pageクラスを元にCFIの場所に指定する
     * @param pageObject 指定されたIDref、Cfi情報
     */
    public void openPageByCfi(Page pageObject) {
        final String getPageObject = getPageObject(pageObject);
        // The object literal is spliced in as code rather than as a string, so openPage receives
        // an object here.
        execJavaScript("window.BE_READIUM.openPage(" + getPageObject + ")");
    }

    public void movePagePosition(int moveLeft, int transitionDuration) {
        Logput.d("movePagePosition(" + moveLeft + ", " + transitionDuration + ")");
        // Both ints go into an options object literal, and the same transition key name is used by
        // resetMovePagePosition. The values are also written to the debug log.
        execJavaScript("READIUM.reader.movePagePosition({moveLeft:" + moveLeft + ", transitionDutaion:" + transitionDuration + "});");
    }

    public void endMovePagePosition() {
        Logput.d("endMovePagePosition()");
        execJavaScript("READIUM.reader.endMovePagePosition();");
    }

    public void resetMovePagePosition(int transitionDuration) {
        Logput.d("resetMovePagePosition(" + transitionDuration + ")");
        execJavaScript("READIUM.reader.resetMovePagePosition({transitionDutaion:" + transitionDuration + "});");
    }

    /**
     * 目次情報（各ページ[div]やセクション[section]）を元に表示する
     * @param tocItem 目次情報の1項目
     */
    public void openTocItem(TocItem tocItem) {
        // jsで取得したtochListObjectのデータから指定されたIDrefで表示する
        execJavaScript("window.BE_READIUM.openTocItem({text:'" + escapeJsString(tocItem.getText()) + "', url:'" + escapeJsString(tocItem.getUrl()) + "', page:" + tocItem.getPage() + "})");
    }

    /**
     * 指定された番号のサムネイルを開く
     * @param totalNum サムネイルの番号
     */
    public void openThumbnail(int totalNum) {
        execJavaScript("window.BE_READIUM.openThumbnail(" + totalNum + ")");
    }

    public void openBookmark(BookmarkItem bookmarkItem) {
        // idref and elementCfi are escaped into quoted strings, while page is inserted unquoted,
        // so the script reads it as a literal rather than a string.
        final String getBookmarkObject = "{idref:'" + escapeJsString(bookmarkItem.getIdref()) + "', elementCfi:'" +  escapeJsString(bookmarkItem.getElementCfi())
                + "', page:" + bookmarkItem.getPage() + "}";
        execJavaScript("window.BE_READIUM.openBookmark(" + getBookmarkObject + ")");
    }

    public void openTextMarker(HighlightItem item) {
        // Only idref and startCfi are sent, both read directly from the item's fields and escaped.
        final String getTextHighlightObject = "{idref:'" + escapeJsString(item.idref) + "', startCfi:'" + escapeJsString(item.startCfi) + "'}";
        execJavaScript("window.BE_READIUM.openTextMarker(" + getTextHighlightObject + ")");
    }

    public void openDrawing(DrawingItem item) {
        final String getDrawingObject = "{page:" + item.getPage() + "}";
        execJavaScript("window.BE_READIUM.openDrawing(" + getDrawingObject + ")");
    }

    public void openSearchResult(SearchResultItem searchItem) {
        // Nests the object from getPageObject under cfi. For example, idref x, elementCfi /4/2 and
        // page 3 produce {cfi: {idref: 'x', elementCfi: '/4/2'}, page: 3}.
        final String openSearchItem = "{cfi: " + getPageObject(searchItem.getCfi()) + ", page: " + searchItem.getPage() + "}";
        execJavaScript("window.BE_READIUM.openSearchResult(" + openSearchItem + ")");
    }

    /**
     * 表示テーマのモードをJSにセットする
     * @param newValue 1. white(白) 2. black(黒)
     */
    public void setTheme(String newValue) {
        Logput.d("setTheme() = " + newValue);
        execJavaScript("window.BE_READIUM.setTheme(\"" + newValue + "\")");
    }

    /**
     *　IDrefがある目次情報の取得
     */
    public void getTocObj() {
        // The function passed to getTocObject forwards the table of contents as JSON text to the
        // page-side getTocObject method. The result therefore arrives asynchronously instead of
        // from this call.
        execJavaScript("window.BE_READIUM.getTocObject(function(toc) {" + mJSInterFaceName +".getTocObject(JSON.stringify(toc));})");
    }

    /**
     * 目次の取得情報をJavaScript側でクリアする
     */
    public void clearTocObjectCache() {
        execJavaScript("window.BE_READIUM.clearTocObjectCache()");
    }

    /**
     *　縦横指定がある絵本かどうかの取得
     */
    public void getRenditionLayout() {
        // result = [prepaginated|reflowable]
        execJavaScript(mJSInterFaceName +".getRenditionLayoutResult(window.BE_READIUM.getRenditionLayout());");
    }
    /**
     * As in getRenditionLayout, the value is read synchronously inside the script and handed to
     * the callback as it is, without JSON.stringify.
     */
    public void getPageDirection() {
        // result = [right-left|left-right]
        execJavaScript(mJSInterFaceName +".getPageDirectionResult(window.BE_READIUM.getPageDirection());");
    }
    /**
     * The boolean from isVerticalWriting reaches getVerticalWritingResult unconverted, not as JSON
     * text.
     */
    public void getVerticalWriting() {
        // result = [true|false]
        execJavaScript(mJSInterFaceName +".getVerticalWritingResult(window.BE_READIUM.isVerticalWriting());");
    }

    /**
     * 現在表示しているページ情報を返すように
     */
    public void getCurrentPage() {
        // The current page object is serialised with JSON.stringify, so the callback receives one
        // JSON string.
        execJavaScript(mJSInterFaceName + ".getCurrentPageResult(JSON.stringify(window.BE_READIUM.getCurrentPage()));");
    }

    /**
     *　表紙情報の取得
     */
    public void getPackageInfo() {
        // Copies only these seven fields into a new object before serialising, so other properties
        // of the package info never reach the callback. JSON.stringify drops keys whose value is
        // undefined, so a missing field is simply absent from the JSON.
        String jsString = "var info = window.BE_READIUM.getPackageInfo(); " +
                "var ret = {" +
                "'title':info.title, " +
                "'author':info.author, " +
                "'publisher':info.publisher, " +
                "'pubdate':info.pubdate, " +
                "'rights':info.rights, " +
                "'language':info.language, " +
                "'be_max_height_mm':info.be_max_height_mm" +
                "};" +
                mJSInterFaceName + ".getPackageInfoResult(JSON.stringify(ret));";

        execJavaScript(jsString);
    }

    /**
     * 表示ビューの設定を取得する
     */
    public void getViewerSettings() {
        // Gathers the seven values in one script and sends them as one JSON string. Keys
        // containing hyphens, such as font-size, are quoted so they are valid in the object
        // literal.
        String jsString = "var fontSize = window.BE_READIUM.getFontSize(); " +
                "var theme = window.BE_READIUM.getTheme(); " +
                "var currentPage = window.BE_READIUM.getCurrentPage(); " +
                "var viewMode = window.BE_READIUM.getViewMode(); " +
                "var zoomStyle = window.BE_READIUM.getZoomStyle(); " +
                "var zoom = window.BE_READIUM.getZoom(); " +
                "var zoomDefault = window.BE_READIUM.getDefaultZoom(); " +
                "var ret = {" +
                "   'font-size':fontSize, " +
                "   'theme':theme, " +
                "   'currentPage':currentPage, " +
                "   'view-mode':viewMode, " +
                "   'zoom-style':zoomStyle, " +
                "   'zoom':zoom," +
                "   'zoom-default':zoomDefault" +
                "};" +
                mJSInterFaceName +".getViewerSettingsResult(JSON.stringify(ret));";

        execJavaScript(jsString);
    }

    /**
     *　サムネイルの取得
     */
    public void getThumbnail(int targetTotalCount) {
        // targetTotalCount is one-based: for 3 the script compares the list length with 3 and
        // reads thumbList[2].
        String js = "var thumbList = window.BE_READIUM.getThumbnail();" +
                "if(thumbList.length < " + targetTotalCount + ") {return;}" +
                "var thumb = thumbList[" + (targetTotalCount-1) + "];" +
                mJSInterFaceName + ".getThumbnail(JSON.stringify(thumb));";
        execJavaScript(js);
    }

    public void createThumbnail(int spineItemIndex) {
        Logput.d("createThumbnail() = " +spineItemIndex);
        // spineItemIndex is written both into the request and into the callback, so each
        // createThumbnailResult call carries the index it belongs to even when several requests
        // overlap.
        String jsString = "window.BE_READIUM.createThumbnail(" + spineItemIndex + ", function(thumbItem) {" +
                mJSInterFaceName + ".createThumbnailResult(" + spineItemIndex + ", JSON.stringify(thumbItem));" +
                "});";
        execJavaScript(jsString);
    }

    /**
     * WebViewのJavaScriptを実行する
     * @param  psScript 実行したいJavaScript(文字列)
     */
    public void execJavaScript(String psScript) {
        // The javascript: prefix makes loadUrl evaluate the text in the current page instead of
        // navigating. The call returns nothing to Java, which is why every query reports back
        // through the named page-side object.
        mWebView.loadUrl("javascript:" + psScript);
    }

    /**
     * WebView上の文字列を検索
     */
    public void search(String keyword) {
        Logput.d("search() = "+keyword);

        // The keyword is escaped for the single-quoted literal. Matches are not returned here;
        // they are read afterwards with getSearchResult.
        execJavaScript("window.BE_READIUM.search('" + escapeJsString(keyword) +"', {htmlText: true});");
    }

    /**
     * レスポンスはキーワード検索完了時に呼ばれる
     */
    public void getSearchResult() {
        Logput.d("getSearchResult()");

        StringBuilder builder = new StringBuilder();
        builder.append("var searchResult = window.BE_READIUM.getSearchResult({enableDiff:true});");
        builder.append(mJSInterFaceName + ".getSearchResult(JSON.stringify(searchResult));");
        execJavaScript(builder.toString());
    }

    /**
     * 検索結果をクリアする
     */
    public void clearSearchResult() {
        Logput.d("clearSearchResult()");

        execJavaScript("window.BE_READIUM.clearSearchResult();");
    }

    public void setEnableRedrawByViewportResize(boolean enabled) {
        // The boolean is turned into the JavaScript literal true or false, and the same text is
        // used for both the log and the script.
        String enabledValue = (enabled)? "true" : "false";
        Logput.d("setEnableRedrawByViewportResize(" + enabledValue + ")");

        execJavaScript("window.BE_READIUM.setEnableRedrawByViewportResize(" + enabledValue + ");");
    }

    /**
     * ビューポートをサイズ変更を通知をして描画を行う。
     * ※内部で実行するとrestoreViewportSettings = falseが無効になってしまう。
     */
    public void redrawWithViewportResize() {
        Logput.d("redrawWithViewportResize()");

        // The flag is switched on and then off within one script. The setter therefore runs for
        // the change to true, and the flag is false once the script finishes.
        execJavaScript("var value = window.BE_READIUM.getEnableRedrawByViewportResize();" +
                        "window.BE_READIUM.setEnableRedrawByViewportResize(true);" +
                        "window.BE_READIUM.setEnableRedrawByViewportResize(false);");
    }

    public void addBookmarkToCurrentPage(String description) {
        Logput.d("addBookmarkToCurrentPage(" + description + ")");

        // The description is escaped so quotes or newlines in user text cannot break the
        // single-quoted argument.
        execJavaScript("window.BE_READIUM.addBookmarkToCurrentPage('" + escapeJsString(description) + "');");
    }

    public void removeBookmarkOfCurrentPage() {
        Logput.d("removeBookmarkOfCurrentPage()");

        execJavaScript("window.BE_READIUM.removeBookmarkOfCurrentPage();");
    }

    public void getBookmarkOfCurrentPage() {
        Logput.d("getBookmarkOfCurrentPage()");

        StringBuilder builder = new StringBuilder();
        builder.append("var bookmarks = window.BE_READIUM.getBookmarkOfCurrentPage();");
        // Bookmarks for the current page return as JSON text through the page-side
        // getBookmarkOfCurrentPage method.
        builder.append(mJSInterFaceName + ".getBookmarkOfCurrentPage(JSON.stringify(bookmarks));");
        execJavaScript(builder.toString());
    }

    public void getAllBookmarks() {
        Logput.d("getAllBookmarks(");

        StringBuilder builder = new StringBuilder();
        builder.append("var bookmarks = window.BE_READIUM.getAllBookmarks();");
        builder.append(mJSInterFaceName + ".getAllBookmarks(JSON.stringify(bookmarks));");
        execJavaScript(builder.toString());
    }

    /**
     * Boolean concatenation prints true or false, so sort 1 with updatePage true produces
     * {'sort':1, 'updatePage':true}. The result goes to the same getAllBookmarks callback as the
     * no-argument overload.
     */
    public void getAllBookmarks(int sort, boolean updatePage) {
        // sort: 0.昇順(デフォルト)  1.降順
        // updatePage: 現在ページにブックマーク情報の更新を行う

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("'sort':" + sort + ", ");
        builder.append("'updatePage':" + updatePage);
        builder.append("}");
        String optionsJsonString = builder.toString();
        Logput.d("getAllBookmarks(" + optionsJsonString + ")");

        // A new builder is started because the first one still holds the options text copied into
        // optionsJsonString.
        builder = new StringBuilder();
        builder.append("var bookmarks = window.BE_READIUM.getAllBookmarks(" + optionsJsonString + ");");
        builder.append(mJSInterFaceName + ".getAllBookmarks(JSON.stringify(bookmarks));");
        execJavaScript(builder.toString());
    }

    public void updateBookmarkTitle(int index, String description) {
        Logput.d("getAllBookmarks(" + index + ", " + description + ")");

        // index is inserted unquoted as a number, while description is escaped into a quoted
        // string.
        execJavaScript("window.BE_READIUM.updateBookmarkTitle(" + index + ", '" + escapeJsString(description) + "');");
    }

    public void setBookmarks(ArrayList<BookmarkItem> addList, boolean clear) throws JSONException {
        // getJSONFromBookmarks may throw JSONException, which propagates to the caller before any
        // script is sent.
        String addJsonArrayString = BookmarkItemArray.getJSONFromBookmarks(addList).toString();
        // The JSON text is escaped so that, once the single-quoted literal is read back,
        // JSON.parse sees it unchanged. For example, a JSON escape \" becomes \\" in the script,
        // and the literal turns it back into \".
        addJsonArrayString = escapeJsString(addJsonArrayString);

        String strClear = (clear)? "true" : "false";
        Logput.d("setBookmarks(" + addJsonArrayString + ", " + strClear + ")");

        // clear is passed as the second argument to setBookmarks, as the literal true or false.
        execJavaScript("window.BE_READIUM.setBookmarks(JSON.parse('" + addJsonArrayString + "'), " + strClear + ");");
    }

    public void startDrawing() {
        Logput.d("startDrawing()");
        execJavaScript("window.BE_READIUM.startDrawing({showDialog:false});");
    }

    public void stopDrawing() {
        Logput.d("stopDrawing()");
        execJavaScript("window.BE_READIUM.stopDrawing();");
    }

    public void clearDrawing() {
        Logput.d("clearDrawing()");
        execJavaScript("window.BE_READIUM.clearDrawing();");
    }

    public void setDrawingSetting(Integer weight, String color) throws JSONException {
        Logput.d("setDrawingSetting()");

        // Only non-null arguments become keys. Weight 3 with a null color sends {"weight":3}, and
        // with both null an empty object {} is sent. JSONObject.toString quotes and escapes the
        // color, and its output is valid object-literal syntax.
        JSONObject drawingSetting = new JSONObject();
        if(weight != null) drawingSetting.put("weight", weight.intValue());
        if(color != null) drawingSetting.put("color", color);

        execJavaScript("window.BE_READIUM.setDrawingSetting(" + drawingSetting.toString() + ");");
    }

    public void getDrawingSetting() {
        Logput.d("getDrawingSetting()");

        // The setting object returns as JSON text through the page-side getDrawingSetting method.
        execJavaScript("var drawingSetting = window.BE_READIUM.getDrawingSetting();" +
                        mJSInterFaceName + ".getDrawingSetting(JSON.stringify(drawingSetting));");
    }

    public void getAllDrawingData() {
        Logput.d("getAllDrawingData()");

        execJavaScript("var drawingData = window.BE_READIUM.getAllDrawingData();" +
                        mJSInterFaceName + ".getAllDrawingData(JSON.stringify(drawingData));");
    }

    public void setAllDrawingData(AllDrawingData data) throws JSONException {
        Logput.d("setAllDrawingData()");

        // getJSONArray may throw JSONException before anything is sent. The array text is then
        // escaped and re-parsed with JSON.parse, as in setBookmarks.
        String drawingData = data.getJSONArray().toString();
        Logput.d("drawingData = " + drawingData);

        execJavaScript("window.BE_READIUM.setAllDrawingData(JSON.parse('" + escapeJsString(drawingData) + "'));");
    }

    public void startCollectAnalyticsLog() {
        Logput.d("startCollectAnalyticsLog()");

        execJavaScript("window.BE_READIUM.startCollectAnalyticsLog();");
    }

    public void stopCollectAnalyticsLog() {
        Logput.d("stopCollectAnalyticsLog()");

        execJavaScript("window.BE_READIUM.stopCollectAnalyticsLog();");
    }

    public void getAnalyticsLog(boolean isClear) {
        Logput.d("getAnalyticsLog(" + isClear + ")");

        StringBuilder builder = new StringBuilder();
        // Unlike most queries here, logData is passed to the callback without JSON.stringify, so
        // the callback receives the value getAnalyticsLog returns as it is. The clear option is
        // sent as a literal boolean.
        builder.append("var logData = window.BE_READIUM.getAnalyticsLog({clear:" + ((isClear)? "true" : "false") + "});");
        builder.append(mJSInterFaceName + ".getAnalyticsLog(logData);");
        execJavaScript(builder.toString());
    }

    /**
     * 取得したページ情報をJavaScriptに再設定する
     * @param pageInfoJsonString
     */
    public void setCalculatedPageInfo(String pageInfoJsonString) {
        Logput.d("setCalculatedPageInfo(" + pageInfoJsonString + ")");

        // The argument is inserted as code, not as a quoted string. It must therefore be JSON
        // object text, such as the text delivered to the getCalculatedPageInfo callback, and it is
        // also written in full to the debug log.
        execJavaScript("window.BE_READIUM.setCalculatedPageInfo(" + pageInfoJsonString + ");");
    }

    public void getCalculatedPageInfo() {
        Logput.d("getCalculatedPageInfo()");

        StringBuilder builder = new StringBuilder();
        builder.append("var pageInfo = window.BE_READIUM.getCalculatedPageInfo();");
        builder.append(mJSInterFaceName + ".getCalculatedPageInfo(JSON.stringify(pageInfo));");
        execJavaScript(builder.toString());
    }

    public void getEpubReaderFrameWidth() {
        Logput.d("getEpubReaderFrameWidth()");

        StringBuilder builder = new StringBuilder();
        // The width is handed to the callback exactly as width() returns it, without
        // JSON.stringify.
        builder.append("var width = window.READIUM.reader.getRootElement().width();");
        builder.append(mJSInterFaceName + ".getEpubReaderFrameWidth(width);");
        execJavaScript(builder.toString());
    }

    public void playMediaOverlay() {
        Logput.d("playMediaOverlay()");

        execJavaScript("BE_READIUM.playMediaOverlay();");
    }

    public void pauseMediaOverlay() {
        Logput.d("pauseMediaOverlay()");

        execJavaScript("BE_READIUM.pauseMediaOverlay();");
    }

    public void resumeMediaOverlay() {
        Logput.d("resumeMediaOverlay()");

        execJavaScript("BE_READIUM.resumeMediaOverlay();");
    }

    public void updateMediaOverlaySettings(MediaOverlaySettings settings) throws JSONException {
        // jsonString may throw JSONException before anything is sent. Its text is spliced in
        // directly as an object literal rather than parsed from a string.
        String json = settings.jsonString();
        Logput.d("updateMediaOverlaySettings(" + json + ")");

        execJavaScript("BE_READIUM.updateMediaOverlaySettings(" + json + ");");
    }

    public void getMediaOverlaySettings() {
        Logput.d("getMediaOverlaySettings()");

        execJavaScript("var settings = window.BE_READIUM.getMediaOverlaySettings();" +
                        mJSInterFaceName + ".getMediaOverlaySettings(JSON.stringify(settings));");
    }

    public void playWebSpeech() {
        Logput.d("playWebSpeech()");

        execJavaScript("BE_READIUM.playWebSpeech();");
    }

    public void stopWebSpeech() {
        Logput.d("stopWebSpeech()");

        execJavaScript("BE_READIUM.stopWebSpeech();");
    }

    public void setWebSpeechSettings(boolean followText) {
        String options = "{" +
                "'followText':" + ((followText)? "true" : "false") +
                "}";
        Logput.d("setWebSpeechSettings(" + options + ")");

        execJavaScript("window.BE_READIUM.setWebSpeechSettings(" + options + ");");
    }

    public void getWebSpeechSpeakData(Integer spineItemIndex) {
        // A null index is sent as the JavaScript literal null, giving {'spineItemIndex':null}, and
        // otherwise as decimal text, e.g. {'spineItemIndex':4}.
        String spineItemIndexString = (spineItemIndex != null)? spineItemIndex.toString() : "null";
        String options = "{'spineItemIndex':" + spineItemIndexString + "}";
        Logput.d("getWebSpeechSpeakData(" + options + ")");

        execJavaScript("var speakData = window.BE_READIUM.getWebSpeechSpeakData(" + options + ");" +
                        mJSInterFaceName + ".getWebSpeechSpeakData(JSON.stringify(speakData));");
    }

    public void updateWebSpeechStatus(int status) {
        Logput.d("updateWebSpeechStatus(" + status + ")");

        // status is passed unchanged as an integer literal.
        execJavaScript("window.BE_READIUM.updateWebSpeechStatus(" + status + ");");
    }

    public void onWebSpeechStartSpeakData(int spineItemIndex, String cfiBegin, String cfiEnd) {
        // Both CFIs are escaped into single-quoted values, and spineItemIndex is inserted as a
        // number.
        String options = "{" +
                "'spineItemIndex':" + spineItemIndex + ", " +
                "'cfiBegin':'" + escapeJsString(cfiBegin) + "', " +
                "'cfiEnd':'" + escapeJsString(cfiEnd) + "'" +
                "}";
        Logput.d("onWebSpeechStartSpeakData(" + options + ")");

        execJavaScript("window.BE_READIUM.onWebSpeechStartSpeakData(" + options + ");");
    }

    public void onWebSpeechEndSpeakData(int spineItemIndex) {
        String options = "{" +
                "'spineItemIndex':" + spineItemIndex +
                "}";
        Logput.d("onWebSpeechEndSpeakData(" + options + ")");

        execJavaScript("window.BE_READIUM.onWebSpeechEndSpeakData(" + options + ");");
    }

    /**
     * The CFIs are escaped, while color is placed between quotes as given. opacity is printed by
     * Float.toString, so 0.5f is sent as 0.5.
     */
    public void addTextMarker(int spineItemIndex, String cfiBegin, String cfiEnd, String color, float opacity) {
        // color: 'pen', 'red', 'blue', 'green' etc, 'transparent' is not supported
        // opacity: 0 - 1 (default: 0.5)

        String options = "{" +
                "'spineItemIndex':" + spineItemIndex + ", " +
                "'startCfi':'" + escapeJsString(cfiBegin) + "', " +
                "'endCfi':'" + escapeJsString(cfiEnd) + "', " +
                "'color':'" + color + "', " +
                "'opacity':" + opacity +
                "}";
        Logput.d("addTextMarker(" + options + ")");

        execJavaScript("window.BE_READIUM.addTextMarker(" + options + ");");
    }

    public void deleteTextMarker(String id) {
        // The id is wrapped in an options object rather than passed directly, so id m1 gives
        // {'id':'m1'}. The log shows the raw id.
        String options = "{" +
                "'id':'" + escapeJsString(id) + "'" +
                "}";
        Logput.d("deleteTextMarker(" + id + ")");

        execJavaScript("window.BE_READIUM.deleteTextMarker(" + options + ");");
    }

    /**
     * With sort 0, updatePage false and getText true, the options become {'sort':0,
     * 'updatePage':false, 'getText':true}. The markers return as JSON text through the page-side
     * getAllTextMarkers method.
     */
    public void getAllTextMarkers(int sort, boolean updatePage, boolean getText) {
        // sort: 0.昇順(デフォルト)  1.降順
        // updatePage: 現在ページにブックマーク情報の更新を行う
        // getText: 選択された文字列も取得する

        String options = "{" +
                "'sort':" + sort + ", " +
                "'updatePage':" + updatePage + ", " +
                "'getText':" + getText +
                "}";
        Logput.d("getAllTextMarkers(" + options + ")");

        execJavaScript("var textMarkers = window.BE_READIUM.getAllTextMarkers(" + options + ");" +
                        mJSInterFaceName + ".getAllTextMarkers(JSON.stringify(textMarkers));");
    }

    public void setTextMarkers(ArrayList<HighlightItem> addList) throws JSONException {
        // jsonArray may throw JSONException, which reaches the caller before any script is sent.
        JSONArray array = HighlightItem.jsonArray(addList, false);

        Logput.d("setTextMarkers(" + array.toString() + ")");
        // The array is serialised once for the log and again for the script. The escaped text is
        // parsed back with JSON.parse, as in setBookmarks.
        execJavaScript("window.BE_READIUM.setTextMarkers(JSON.parse('" + escapeJsString(array.toString()) + "'));");
    }

    public void clearTextSelection() {
        Logput.d("clearTextSelection()");

        execJavaScript("window.BE_READIUM.clearTextSelection();");
    }

}
