package net.calmera.bookend.sdk.http;

/**
 * POSTするリクエストボディ（Content-Typeとデータ）
 */
public class RequestBodyData {

	private ContentType contentType;
	private byte[] content;

	public RequestBodyData(ContentType contentType, byte[] content) {
		this.contentType = contentType;
		this.content = content;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}
}
