package net.calmera.bookend.sdk.http;

/**
 * Content-Type header values of request bodies. getValue gives the header text.
 * Not to be confused with net.calmera.bookend.sdk.ContentType (content file types).
 */
public enum ContentType {
	APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
	APPLICATION_OCTET_STREAM("application/octet-stream"),
	;

	private String strValue;
	private ContentType(String strValue) {
		 this.strValue = strValue;
	 }

	 public String getValue(){
		 return this.strValue;
	 }

	 public String toString(){
		 return this.strValue;
	 }

}
