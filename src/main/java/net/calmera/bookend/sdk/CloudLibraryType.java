/*
 * Cloud library kinds, each carrying an int code that round-trips through getValue and fromValue.
 */
package net.calmera.bookend.sdk;

/**
 *
 * クラウドライブラリ種別の定義
 *
 */
public enum CloudLibraryType {

	/** デフォルト */
	DEFAULT(1),

	/** URLを指定して扱う。 */
	URL(2);

	private int mValue;

	CloudLibraryType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Linear scan of values(); an unknown code such as 3 throws IllegalArgumentException.
	 */
	public static CloudLibraryType fromValue(int value) {
		for (CloudLibraryType e : values()) {
			if (value == e.getValue()) {
				return e;
			}
		}
		throw new IllegalArgumentException("unknown value: " + value);
	}

}
