/*
 * Joins list elements' toString values with commas; an empty list gives an empty string.
 */
package net.calmera.bookend.sdk.util;

import java.util.List;

public class ArrayUtil {
	public static <T> String join(List<T> elem_list) {
		String result = "";
		for(T elem : elem_list) {
			if (!result.isEmpty()) {
				result += ",";
			}
			result += elem.toString();
		}
		return result;
	}
}
