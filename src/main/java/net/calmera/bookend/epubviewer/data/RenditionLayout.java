/*
 * Maps a layout string to a layout kind.
 */
package net.calmera.bookend.epubviewer.data;

/**
 * 表示レイアウト
 */
public enum RenditionLayout {

    /**
     * 不明
     */
    Unknown,

    /**
     * リフロー
     */
    Reflow,

    /**
     * 固定
     */
    Fixed,


    ;

    /**
     * 値からインスタンスを取得
     *
     * @param value 取得する文字列値
     * @return 値に対応するインスタンス
     */
    static public RenditionLayout getFromValue(String value) {

        // Matching ignores case, so "fixed" and "Fixed" both give Fixed; any other string throws,
        // so Unknown is never returned here, and value must be non-null.
        if (value.equalsIgnoreCase("FIXED")) {
            return Fixed;
        } else if (value.equalsIgnoreCase("REFLOW")) {
            return Reflow;
        } else {
            throw new IllegalArgumentException("unknown value: " + value);
        }
    }
}
