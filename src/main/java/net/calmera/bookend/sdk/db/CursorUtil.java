package net.calmera.bookend.sdk.db;

import android.database.Cursor;

import net.calmera.bookend.sdk.util.BoolUtil;

/**
 * {@link Cursor}に関するユーティリティクラス。
 *
 */
public class CursorUtil {

	/**
	 * カラム名を指定しての整数型項目の取得
	 * @param _cursor クエリ結果
	 * @param _columnName カラム名
	 * @return カラム名の項目
	 */
	public static Long getLong(Cursor _cursor, String _columnName) {
		// The column is read as text and parsed. SQL NULL gives null, "12" gives 12L, and
		// non-numeric text throws NumberFormatException. An unknown column throws
		// IllegalArgumentException.
		int columnIndex = _cursor.getColumnIndexOrThrow(_columnName);
		String value = _cursor.getString(columnIndex);
		return (value == null)? null : Long.valueOf(value);
	}

	/**
	 * カラム名を指定しての整数型項目の取得
	 * @param _cursor クエリ結果
	 * @param _columnName カラム名
	 * @return カラム名の項目
	 */
	public static Integer getInt(Cursor _cursor, String _columnName) {
		int columnIndex = _cursor.getColumnIndexOrThrow(_columnName);
		String value = _cursor.getString(columnIndex);
		return (value == null)? null : Integer.valueOf(value);
	}

	/**
	 * カラム名を指定してのbooleanの取得
	 * @param _cursor クエリ結果
	 * @param _columnName カラム名
	 * @return カラム名の項目
	 */
	public static Boolean getBool(Cursor _cursor, String _columnName) {
		// Only NULL maps to null here, and any other text is handed to BoolUtil.strToBool.
		int columnIndex = _cursor.getColumnIndexOrThrow(_columnName);
		String value = _cursor.getString(columnIndex);
		return (value == null)? null : BoolUtil.strToBool(value);
	}
}
