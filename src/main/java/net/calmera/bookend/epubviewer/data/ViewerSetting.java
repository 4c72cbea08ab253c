/*
 * Holds one reader's viewer preferences: last read position, theme, font size, view mode, zoom
 * style, and current and default zoom. It is a mutable bean with no validation; the constructor
 * sets the defaults and each setter stores its argument as given.
 */
package net.calmera.bookend.epubviewer.data;

/**
 * ビューワの設定
 */
public class ViewerSetting {
    /**
     * Stays null until setLastPage is called, because the constructor starts with no saved
     * position.
     */
    private Page lastPage;
    private Theme theme;
    private int fontSize;
    private ViewMode viewMode;
    private ZoomStyle zoomStyle;
    private double zoom;
    private double defaultZoom;

    /**
     * コンストラクタ
     */
    public ViewerSetting() {
        // Defaults are the DEFAULT theme, font size 100, the AUTO view mode, the DEFAULT zoom
        // style, and 100.0 for both zoom values, so zoom equals defaultZoom until one of them is
        // changed.
        this.lastPage = null;
        this.theme = Theme.DEFAULT;
        this.fontSize = 100;
        this.viewMode = ViewMode.AUTO;
        this.zoomStyle = ZoomStyle.DEFAULT;
        this.zoom = 100.0;
        this.defaultZoom = 100.0;
    }

    @Override
    public String toString() {
        return "ViewerSetting{" +
                "lastPage=" + lastPage +
                ", theme=" + theme +
                ", fontSize=" + fontSize +
                ", viewMode=" + viewMode +
                ", zoomStyle=" + zoomStyle +
                ", zoom=" + zoom +
                ", defaultZoom=" + defaultZoom +
                '}';
    }

    /**
     * テーマを取得
     *
     * @return テーマ
     */
    public Theme getTheme() {
        return theme;
    }

    /**
     * テーマを設定
     *
     * @param theme テーマ
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * フォントサイズを取得
     *
     * @return フォントサイズ
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * フォントサイズを設定
     *
     * @param fontSize フォントサイズ
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * ビューモードを取得
     *
     * @return ビューモード
     */
    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * ビューモードを設定
     *
     * @param viewMode ビューモード
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * ズームスタイルを取得
     *
     * @return ズームスタイル
     */
    public ZoomStyle getZoomStyle() {
        return zoomStyle;
    }

    /**
     * ズームスタイルを設定
     *
     * @param zoomStyle ズームスタイル
     */
    public void setZoomStyle(ZoomStyle zoomStyle) {
        this.zoomStyle = zoomStyle;
    }

    /**
     * ズームレベルを取得
     *
     * @return ズームレベル
     */
    public double getZoom() {
        return zoom;
    }

    /**
     * ズームレベルを設定
     *
     * @param zoom ズームレベル
     */
    public void setZoom(double zoom) {
        // No range check is made; the value is stored as passed, and defaultZoom does not change
        // with it.
        this.zoom = zoom;
    }

    /**
     * デフォルトのズームレベルを取得する。
     *
     * @return デフォルトのズームレベル
     */
    public double getDefaultZoom() {
        return defaultZoom;
    }

    /**
     * デフォルトのズームレベルを設定する。
     *
     * @param defaultZoom デフォルトのズームレベル
     */
    public void setDefaultZoom(double defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    /**
     * Returns null when no last position has been recorded.
     */
    public Page getLastPage() {
        return lastPage;
    }

    public void setLastPage(Page lastPage) {
        this.lastPage = lastPage;
    }
}
