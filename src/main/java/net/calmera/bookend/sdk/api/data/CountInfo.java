/*
 * Holds a maximum and a remaining count, and parses them from text of the form remain/max.
 */
package net.calmera.bookend.sdk.api.data;

/**
 * License related class.
 */
public class CountInfo {

	/**
	 * Maximum counts.
	 */
	public int max;

	/**
	 * Left counts.
	 */
	public int remain;

	public CountInfo(int max, int remain) {
		this.max = max;
		this.remain = remain;
	}

	@Override
	public String toString() {
		return "CountInfo [max=" + max + ", remain=" + remain + "]";
	}

	public static CountInfo parseString(String str) {
		if(str == null) return null;

		// Format: <remain>/<max>
		String[] tmp = str.split("/");
		// Input with fewer than two parts, such as "5", gives null. For "3/10", remain is 3 and
		// max is 10; note that the constructor takes max first. Parts after the second are
		// ignored, and non-numeric parts throw NumberFormatException.
		if(tmp.length < 2) return null;
		int remain = Integer.parseInt(tmp[0]);
		int max = Integer.parseInt(tmp[1]);
		return new CountInfo(max, remain);
	}
}
