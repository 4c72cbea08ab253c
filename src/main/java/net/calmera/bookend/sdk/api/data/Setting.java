/*
 * Pairs an integer code with an optional string value, which can be read back as Integer or
 * Boolean; a null value gives null from both.
 */
package net.calmera.bookend.sdk.api.data;

public class Setting {
	public int version;
	public int code;
	public String value;

	public Setting(int code) {
		version = 1;
		this.code = code;
		this.value = null;
	}

	public Setting(int code, String value) {
		version = 1;
		this.code = code;
		this.value = value;
	}

	public Integer getValueByInt() {
		if(value == null) return null;
		// Non-numeric text throws NumberFormatException.
		return Integer.parseInt(value);
	}

	public Boolean getValueByBool() {
		if(value == null) return null;
		// Only the exact string "1" is true; "0" or "true" give false.
		return value.equals("1");
	}
}
