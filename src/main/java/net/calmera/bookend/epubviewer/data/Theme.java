/*
 * Lists the reader themes, each with a numeric index, a value string and a string resource for its
 * display name. Lookups go by index (getFromIndex, getDisplayNameFromIndex) or by value
 * (getFromValue).
 */
package net.calmera.bookend.epubviewer.data;

import android.content.Context;

import net.calmera.bookend.epubviewer.R;

/**
 * テーマ
 */
public enum Theme {

    /**
     * Author テーマ
     */
    AUTHOR(0, "author-theme", R.string.ep_theme_author),

    /**
     * Default テーマ
     */
    DEFAULT(1, "default-theme", R.string.ep_theme_default),

    /**
     * Night テーマ
     */
    NIGHT(2, "night-theme", R.string.ep_theme_night),

    /**
     * Parchment テーマ
     */
    PARCHMENT(3, "parchment-theme", R.string.ep_theme_parchment),

    /**
     * Ballard テーマ
     */
    BALLARD(4, "ballard-theme", R.string.ep_theme_ballard),

    /**
     * Vancouver テーマ
     */
    VANCOUVER(5, "vancouver-theme", R.string.ep_theme_vancouver),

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
    static public Theme getFromIndex(int index) {
        // Indexes values() by declaration order, not by mIndex; the two agree only while each
        // constant's index equals its position (AUTHOR 0 through VANCOUVER 5), so keep them in
        // step when adding or reordering. An index outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    /**
     * 値からインスタンスを取得
     */
    static public Theme getFromValue(String value) {

        Theme[] values = Theme.values();
        for (int i = 0; i < values.length; i++) {
            // Compares ignoring case, so "Night-Theme" gives NIGHT; value must be non-null, and a
            // string with no match falls through to the IllegalArgumentException.
            if (value.equalsIgnoreCase(values[i].getValue())) {
                return values[i];
            }
        }

        throw new IllegalArgumentException("unknown value: " + value);
    }

    /**
     * テーマの数を取得
     */
    static public int getNumberOfTheme() {
        return Theme.values().length;
    }

    /**
     * インデックスからリソース取得される文字列値を取得
     */
    static public String getDisplayNameFromIndex(Context context, int index) {
        // The display name is read from the Context's string resources, so it follows the app's
        // resource configuration such as locale.
        Theme theme = getFromIndex(index);
        return context.getString(theme.getResourceId());
    }


    // ----------------------------------------------------------
    // 非公開メソッド
    // ----------------------------------------------------------

    /**
     * コンストラクタ
     */
    Theme(int index, String value, int resourceId) {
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
