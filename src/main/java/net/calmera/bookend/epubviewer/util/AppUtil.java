/*
 * Saves and restores per-book viewer settings and annotations as a single UTF-8 JSON file.
 * saveViewerSetting reads any existing JSON first and updates it in place, so keys it does not
 * write are kept. loadViewerSetting reads the same layout back and overwrites only those fields
 * that are present and valid. View mode and font size are stored per screen size, as an object
 * keyed by the ScreenSize property name, while theme and last page are shared by all sizes. The
 * root holds "viewer-setting" (view-mode, font-size, theme, last-page) and "annotation" (bookmark,
 * text-marker, drawing).
 */
package net.calmera.bookend.epubviewer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.AnnotationData;
import net.calmera.bookend.epubviewer.data.BookmarkItemArray;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.Page;
import net.calmera.bookend.epubviewer.data.ScreenSize;
import net.calmera.bookend.epubviewer.data.Theme;
import net.calmera.bookend.epubviewer.data.ViewMode;
import net.calmera.bookend.epubviewer.data.ViewerSetting;
import net.calmera.bookendlib.Logput;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    public static final String KEY_VIEWER_SETTING = "viewer-setting";
    public static final String KEY_VIEW_MODE = "view-mode";
    public static final String KEY_FONT_SIZE = "font-size";
    public static final String KEY_THEME = "theme";
    public static final String KEY_ZOOM_STYLE = "zoom-style";
    public static final String KEY_ZOOM = "zoom";
    public static final String KEY_LAST_PAGE = "last-page";
    public static final String KEY_IDREF = "idref";
    public static final String KEY_ELEMENT_CFI = "elementCfi";

    public static final String KEY_ANNOTATION = "annotation";
    public static final String KEY_BOOKMARK = "bookmark";
    public static final String KEY_TEXT_MARKER = "text-marker";
    public static final String KEY_DRAWING = "drawing";


    /**
     * 指定されたViewerSettingとAnnotationDataを指定されたファイルへ書き込みする<br/>
     * readPathに既存の設定があればそれに上書きする
     * @param screenSize
     * @param setting
     * @param annotationData
     * @param readPath
     * @param writePath
     */
    public static void saveViewerSetting(ScreenSize screenSize, ViewerSetting setting, AnnotationData annotationData, File readPath, File writePath) throws IOException, JSONException, ParseException {
        // readPath and writePath may differ, so settings can be read from one file and written to
        // another. A null readPath or a missing file starts from an empty object. With a null
        // writePath or setting, nothing is written.
        if (null == writePath || null == setting) return;

        // ファイルから既存のJSONObjectの読み取り
        JSONObject root = readJSONObjectFromFile(readPath);
        if (null == root) {
            // 存在しない場合は新規作成
            root = new JSONObject();
        }

        JSONObject settings = getOrNewJSONObjectFromParentObject(root, KEY_VIEWER_SETTING);
        // Writes settings[view-mode][propertyName]; values already stored for other screen sizes
        // in the same object are kept.
        setStringSettingForScreenSize(settings, KEY_VIEW_MODE, screenSize, setting.getViewMode().getValue());
        setIntSettingForScreenSize(settings, KEY_FONT_SIZE, screenSize, setting.getFontSize());
        // Unlike view mode and font size, theme is a single value used for every screen size.
        settings.put(KEY_THEME, setting.getTheme().getValue());

        JSONObject last_page = getOrNewJSONObjectFromParentObject(settings, KEY_LAST_PAGE);
        last_page.put(KEY_IDREF, setting.getLastPage().getIdref());
        last_page.put(KEY_ELEMENT_CFI, setting.getLastPage().getElementCfi());

        // Each annotation array below is replaced only when its source is non-null, so a null
        // field keeps whatever the file at readPath held.
        JSONObject annot = getOrNewJSONObjectFromParentObject(root, KEY_ANNOTATION);
        if (null != annotationData.getBookmarks()) {
            annot.put(KEY_BOOKMARK, BookmarkItemArray.getJSONFromBookmarks(annotationData.getBookmarks()));
        }
        if (null != annotationData.getTextMarkers()) {
            annot.put(KEY_TEXT_MARKER, HighlightItem.jsonArray(annotationData.getTextMarkers(), true));
        }
        if (null != annotationData.getDrawingData()) {
            annot.put(KEY_DRAWING, annotationData.getDrawingData().getJSONArray());
        }

        final String jsonStr = root.toString();
        Logput.i("saveViewerSetting = " + jsonStr);
        // FileOutputStream truncates writePath, so the merged JSON replaces the whole file.
        final FileOutputStream out = new FileOutputStream(writePath);
        try {
            out.write(jsonStr.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static JSONObject getOrNewJSONObjectFromParentObject(JSONObject parent, String key) throws JSONException {
        // optJSONObject returns null both when the key is missing and when it holds a value that
        // is not an object. In either case a new object is put under the key, replacing, for
        // example, a plain number.
        JSONObject ret = parent.optJSONObject(key);
        if (null == ret) {
            ret = new JSONObject();
            parent.put(key, ret);
        }

        return ret;
    }


    /**
     * jsonObject[key][screenSize.getPropertyName()] のIntデータを取得<br/>
     * なければ既存のjsonObject[key] のIntデータを取得<br/>
     * それもなければ指定したdefaultValue
     * @param jsonObject
     * @param key
     * @param screenSize
     * @param defaultValue
     */
    private static int getIntSettingForSereenSize(JSONObject jsonObject, String key, ScreenSize screenSize, int defaultValue) {
        // With {"font-size": 18}, every screen size gets 18. With a per-size object that lacks
        // this size's name, defaultValue is returned without looking at any flat value. The flat
        // branch returns optInt's result whether or not it equals the default, so the result is
        // the flat value if it parses, otherwise defaultValue.
        final JSONObject sizeObject = jsonObject.optJSONObject(key);
        if (null != sizeObject) {
            return sizeObject.optInt(screenSize.getPropertyName(), defaultValue);
        }
        final int defaultEvaluation = defaultValue;
        final int defaultIntData = jsonObject.optInt(key, defaultEvaluation);
        if (defaultIntData != defaultEvaluation) {
            return defaultIntData;
        }
        return defaultValue;
    }

    /**
     * Replaces a flat value stored under key with a per-size object, because
     * getOrNewJSONObjectFromParentObject replaces values that are not objects.
     */
    private static void setIntSettingForScreenSize(JSONObject jsonObject, String key, ScreenSize screenSize, int value) throws JSONException {
        JSONObject sizeObject = getOrNewJSONObjectFromParentObject(jsonObject, key);
        sizeObject.put(screenSize.getPropertyName(), value);
    }


    /**
     * jsonObject[key][screenSize.getPropertyName()] のStringデータを取得<br/>
     * なければ既存のjsonObject[key] のStringデータを取得<br/>
     * それもなければnull
     *
     * @param jsonObject
     * @param key
     * @param screenSize
     */
    private static String getStringSettingForSereenSize(JSONObject jsonObject, String key, ScreenSize screenSize) {
        // optString returns "" for a missing name, so a per-size object without this size yields
        // "", which callers treat as unset. Only the flat fallback turns an empty value into null.
        final JSONObject sizeObject = jsonObject.optJSONObject(key);
        if (null != sizeObject) {
            return sizeObject.optString(screenSize.getPropertyName());
        }
        String defaultStringData = jsonObject.optString(key);
        if (StringUtil.isNotEmpty(defaultStringData)) {
            return defaultStringData;
        }
        return null;
    }

    private static void setStringSettingForScreenSize(JSONObject jsonObject, String key, ScreenSize screenSize, String value) throws JSONException {
        JSONObject sizeObject = getOrNewJSONObjectFromParentObject(jsonObject, key);
        sizeObject.put(screenSize.getPropertyName(), value);
    }

    /**
     * 指定したファイルからJSONオブジェクトのロードをする
     * @param path
     * @return ファイルが存在しない場合はnullを返す
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    private static JSONObject readJSONObjectFromFile(File path) throws IOException, JSONException, ParseException {
        // Returns null rather than throwing when path is null or the file does not exist. A file
        // that exists but is not valid JSON throws JSONException.
        if (null != path && path.exists()) {
            final FileInputStream in = new FileInputStream(path);
            final byte[] rawData;
            try {
                rawData = Utility.readStream(in, 4096);
            } finally {
                in.close();
            }

            // Decoded as UTF-8, the encoding saveViewerSetting writes with.
            final String jsonStr = new String(rawData, "UTF-8");
    		final JSONObject root = new JSONObject(jsonStr);

            return root;
        } else {
            return null;
        }
    }

    /**
     * 指定されたファイルから設定を読み込みし、<br/>
     * オブジェクトViewerSettingとAnnotationDataを上書きする<br>
     * 存在しない場合は何もしない<br/>
     * @param screenSize
     * @param readPath
     * @param setting
     * @param annotation
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     * @see saveViewerSetting
     */
    public static void loadViewerSetting(ScreenSize screenSize, File readPath, ViewerSetting setting, AnnotationData annotation) throws IOException, JSONException, ParseException {
        // A section that is absent is passed as null and its loader then returns without changes,
        // so a missing file or section leaves setting and annotation as they were.
        final JSONObject root = readJSONObjectFromFile(readPath);
        if (null == root) return;

        final JSONObject settings = root.optJSONObject(KEY_VIEWER_SETTING);
        final JSONObject annot = root.optJSONObject(KEY_ANNOTATION);

        loadViewerSettingFromJSON(screenSize, setting, settings);
        loadAnnotationFromJSON(annotation, annot);

        Logput.i("loaded ViewerSetting = " + setting);
        Logput.i("loaded AnnotationData = " + annotation);
    }


    private static void loadViewerSettingFromJSON(ScreenSize screenSize, ViewerSetting setting, JSONObject settings) {
        if (null == settings) return;

        final JSONObject jsonLastPage = settings.optJSONObject(KEY_LAST_PAGE);
        if (null != jsonLastPage) {
            final String idref = jsonLastPage.optString(KEY_IDREF);
            final String elementCfi = jsonLastPage.optString(KEY_ELEMENT_CFI);
            // The last page is replaced only when both idref and elementCfi are non-empty, so an
            // entry with just one of them is ignored.
            if (StringUtil.isNotEmpty(idref) && StringUtil.isNotEmpty(elementCfi)) {
                setting.setLastPage(new Page(idref, elementCfi));
            }
        }

        final String viewModeValue = getStringSettingForSereenSize(settings, KEY_VIEW_MODE, screenSize);
        if (StringUtil.isNotEmpty(viewModeValue)) {
            setting.setViewMode(ViewMode.getFromValue(viewModeValue));
        }

        // -1 stands for "not stored"; any result of 0 or less, whether stored or defaulted, leaves
        // the current font size unchanged.
        final int fontSize = getIntSettingForSereenSize(settings, KEY_FONT_SIZE, screenSize, -1);
        if (0 < fontSize) {
            setting.setFontSize(fontSize);
        }

        // optString returns "" when the key is absent, and the empty check then skips it.
        final String theme = settings.optString(KEY_THEME);
        if (StringUtil.isNotEmpty(theme)) {
            setting.setTheme(Theme.getFromValue(theme));
        }
    }


    /**
     * @param annotationData
     * @param annotations
     * @throws JSONException
     * @throws ParseException
     */
    private static void loadAnnotationFromJSON(AnnotationData annotationData, JSONObject annotations) throws JSONException, ParseException {
        if (null == annotations) return;

        // optJSONArray returns null when a key is absent or is not an array, and that null is
        // passed on to each factory. This differs from saving, where null sections are skipped.
        annotationData.setBookmarks(BookmarkItemArray.getBookmarksFromJSON(annotations.optJSONArray(KEY_BOOKMARK)));
        annotationData.setTextMarkers(HighlightItem.fromJSONArray(annotations.optJSONArray(KEY_TEXT_MARKER)));
        annotationData.setDrawingData(AllDrawingData.createFromJSONArray(annotations.optJSONArray(KEY_DRAWING)));
    }
}
