package net.calmera.bookend.sdk.http;

/**
 * 名前と値の組。フォームのパラメータ、およびレスポンス一覧の1項目を表す。
 */
public class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
