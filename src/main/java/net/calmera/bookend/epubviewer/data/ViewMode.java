/*
 * Lists the page view modes (auto, single, double), each with an index, a value string and a
 * display-name resource. They are resolved the same way as themes: by declaration position or by
 * case-insensitive value.
 */
package net.calmera.bookend.epubviewer.data;

import android.content.Context;

import net.calmera.bookend.epubviewer.R;

/**
 * ビューモード
 */
public enum ViewMode {

    /**
     * Auto ビュー
     */
    AUTO(0, "auto", R.string.ep_view_mode_auto),

    /**
     * Single ビュー
     */
    SINGLE(1, "single", R.string.ep_view_mode_single),

    /**
     * Double ビュー
     */
    DOUBLE(2, "double", R.string.ep_view_mode_double),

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

    /**
     * リソースIDを取得
     *
     * @return リソースID
     */
    public int getResourceId() {
        return mResourceId;
    }

    // ----------------------------------------------------------
    // メソッド
    // ----------------------------------------------------------

    /**
     * インデックスからインスタンスを取得
     */
    static public ViewMode getFromIndex(int index) {
        // values() is in declaration order, so getFromIndex(2) returns DOUBLE only because DOUBLE
        // is declared third with index 2; an index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    /**
     * 値からインスタンスを取得
     */
    static public ViewMode getFromValue(String value) {

        ViewMode[] values = ViewMode.values();
        for (int i = 0; i < values.length; i++) {
            // "SINGLE" and "single" both match SINGLE; value must be non-null, and an unmatched
            // string throws IllegalArgumentException after the loop.
            if (value.equalsIgnoreCase(values[i].getValue())) {
                return values[i];
            }
        }

        throw new IllegalArgumentException("unknown value: " + value);
    }

    /**
     * ビューモードの数を取得
     */
    static public int getNumberOfViewMode() {
        // Equals 3 for the constants declared above, which is also the exclusive upper bound for
        // getFromIndex arguments.
        return  values().length;
    }

    /**
     * インデックスからリソース取得される文字列値を取得
     */
    static public String getDisplayNameFromIndex(Context context, int index) {
        ViewMode viewMode = getFromIndex(index);
        // The name is read from the Context's string resources, after the same positional lookup
        // as getFromIndex.
        return context.getString(viewMode.getResourceId());
    }
    

    // ----------------------------------------------------------
    // 非公開メソッド
    // ----------------------------------------------------------

    /**
     * コンストラクタ
     */
    ViewMode(int index, String value, int resourceId) {
        this.mIndex = index;
        this.mValue = value;
        this.mResourceId = resourceId;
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

    /**
     * リソースID
     */
    private int mResourceId;

}
