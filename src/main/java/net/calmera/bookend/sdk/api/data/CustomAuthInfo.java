/*
 * Carries a token ID, with the version set to 1 by the constructor.
 */
package net.calmera.bookend.sdk.api.data;

public class CustomAuthInfo {
	public CustomAuthInfo() {
		version = 1;
	}

	public String token_id;

	/**
	 * API Version
	 */
	public int version;
}
