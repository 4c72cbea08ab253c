/*
 * The HTTP verbs supported by the request code. Each value holds the exact string passed to
 * setRequestMethod and used in the logs.
 */
package net.calmera.bookend.sdk.http;

public enum Method {
	GET("GET"),
	POST("POST"),
	;

	private String strValue;
	private Method(String strValue) {
		 this.strValue = strValue;
	 }

	 public String getValue(){
		 return this.strValue;
	 }

	 public String toString(){
		 return this.strValue;
	 }

}
