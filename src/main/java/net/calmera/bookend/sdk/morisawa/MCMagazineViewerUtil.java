/*
 * Exposes magazine viewing as static methods. showViewer and downloadContent always throw
 * IllegalArgumentException with "mcmagazine viewer is not available.", and the cancel, send and
 * initialize methods do nothing.
 */
package net.calmera.bookend.sdk.morisawa;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.CallbackInfo;

public class MCMagazineViewerUtil {

	public static void showViewer(String fileName, String documentId, String baseUrl, boolean isReadOnly, boolean isDark) throws IOException {
		throw new IllegalArgumentException("mcmagazine viewer is not available.");
	}

	public static void downloadContent(final String contentId, String url, boolean isReadOnly, final CallbackInfo callbackInfo) {
		throw new IllegalArgumentException("mcmagazine viewer is not available.");
	}

	public static void cancelDownload(){
		
	}
	public static void getLogAndSend(boolean useOldUrl) throws IOException {

	}

	public static void saveAnnotationAndSend(boolean useOldUrl) throws IOException {

	}
	public static void initialize(Activity activity){
		
	}

    private static String getDocumentRootFilePath(String filePath) {
        Uri uri = Uri.parse(filePath);
        String scheme = uri.getScheme();
        if (scheme == null) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }

}
