/*
 * Groups an Activity with a code and a name as input, with version 1.
 */
package net.calmera.bookend.sdk.api.data;

import android.app.Activity;

public class RegistCodeParam {
	public RegistCodeParam() {
		version = 1;
	}

	/**
	 * API Version
	 */
	public int version;

	public Activity activity;

	public String code;

	public String name;
}
