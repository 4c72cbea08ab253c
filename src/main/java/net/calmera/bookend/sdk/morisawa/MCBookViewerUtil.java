/*
 * Both methods throw IllegalArgumentException unconditionally, so any attempt to open a book
 * through this class fails with "mcbook viewer is not available." whatever the arguments.
 */
package net.calmera.bookend.sdk.morisawa;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

public class MCBookViewerUtil {

	public static void showViewer(final Activity activity, String fileName, final Boolean isCustomDecoSupported) throws IOException {
		throw new IllegalArgumentException("mcbook viewer is not available.");
	}

	private static boolean isFirstOpen(Activity activity, Uri uri, String filePath, String fileName) {
		throw new IllegalArgumentException("mcbook viewer is not available.");
	}

}
