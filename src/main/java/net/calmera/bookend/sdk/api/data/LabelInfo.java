/*
 * Holds a label id and name; both constructors set the version to 1.
 */
package net.calmera.bookend.sdk.api.data;

public class LabelInfo {
	public int version;

	public String id;

	public String name;

	public LabelInfo() {
		version = 1;
	}

	public LabelInfo(String id, String name) {
		version = 1;
		this.id = id;
		this.name = name;
	}
}
