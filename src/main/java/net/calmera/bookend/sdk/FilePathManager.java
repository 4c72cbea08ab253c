/*
 * Builds the custom-stamp paths: a stamps folder under the app's external files directory, holding
 * images, cache and stamp.zip. Only File objects are made, and nothing is created on disk.
 */
package net.calmera.bookend.sdk;

import android.content.Context;

import java.io.File;

import net.calmera.bookend.sdk.api.data.AppSetting;

/**
 * ブックエンドのアプリのパスを集約するManager<br>
 *
 */
public class FilePathManager {

	/**
	 * Reads the context from AppSetting on every call, so that context must be set before the
	 * first call.
	 */
	public static File getCustomStampDir() {
		Context app_context = AppSetting.getInstance().app_context;
		return new File(app_context.getExternalFilesDir(null), "stamps");
	}

	public static File getCustomStampImageDir() {
		return new File(getCustomStampDir(), "images");
	}

	public static File getCustomStampCacheDir() {
		return new File(getCustomStampDir(), "cache");
	}

	public static File getTempFileForDownloadCustomStamp() {
		return new File(getCustomStampDir(), "stamp.zip");
	}

}
