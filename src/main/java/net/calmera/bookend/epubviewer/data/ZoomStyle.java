/*
 * Names the two zoom styles, each with an index and a value string. Lookups go by declaration
 * position or by case-insensitive value, as in the other setting enums.
 */
package net.calmera.bookend.epubviewer.data;

/**
 * ズームスタイル
 */
public enum ZoomStyle {

    /**
     * デフォルト
     */
    DEFAULT(0, "default"),

    /**
     * ユーザーズーム
     */
    USER(1, "user"),

    ;

    /**
     * インデックスを取得
     *
     * @return インデックス
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 値を取得
     *
     * @return 値
     */
    public String getValue() {
        return mValue;
    }

    // ----------------------------------------------------------
    // メソッド
    // ----------------------------------------------------------

    /**
     * インデックスからインスタンスを取得
     */
    static public ZoomStyle getFromIndex(int index) {
        // Indexes by declaration order, so DEFAULT is 0 and USER is 1 only while mIndex keeps
        // matching each position; any other index throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    /**
     * 値からインスタンスを取得
     */
    static public ZoomStyle getFromValue(String value) {

        ZoomStyle[] values = ZoomStyle.values();
        for (int i = 0; i < values.length; i++) {
            // "User" matches USER; value must be non-null, and any unmatched string throws
            // IllegalArgumentException.
            if (value.equalsIgnoreCase(values[i].getValue())) {
                return values[i];
            }
        }

        throw new IllegalArgumentException("unknown value: " + value);
    }

    /**
     * ズームスタイルの数を取得
     */
    static public int getNumberOfZoomStyle() {
        // Returns 2 for the constants declared above.
        return  values().length;
    }

    // ----------------------------------------------------------
    // 非公開メソッド
    // ----------------------------------------------------------

    /**
     * コンストラクタ
     */
    ZoomStyle(int index, String value) {
        this.mIndex = index;
        this.mValue = value;
    }


    // ----------------------------------------------------------
    // フィールド
    // ----------------------------------------------------------

    /**
     * インデックス
     */
    private int mIndex;

    /**
     * 文字列値
     */
    private String mValue;
}
