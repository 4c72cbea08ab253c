/*
 * Holds a single lazily created instance. Its viewing and download calls throw
 * IllegalArgumentException on every call, while initialize, cancelDownload and the two send
 * methods return without doing anything. Callers therefore get a runtime exception rather than the
 * declared IOException.
 */
package net.calmera.bookend.sdk.morisawa;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.CallbackInfo;

public class MCComicViewerUtil {
    private static MCComicViewerUtil mThis = null;

    private MCComicViewerUtil(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MCComicViewerUtil getInstance(){
        if(mThis == null){
            mThis = new MCComicViewerUtil();
        }
        return mThis;
    }

    public void initialize(Activity activity){
    }

    public void showViewer(String filePath, String documentId, String baseUrl, boolean isReadOnly, boolean isDark) throws IOException {
        throw new IllegalArgumentException("mccomic viewer is not available.");
    }

    public void downloadContent(final String contentId, String url, boolean isReadOnly, final CallbackInfo callbackInfo) {
        throw new IllegalArgumentException("mccomic viewer is not available.");
    }

    public void cancelDownload(){

    }

    public void getLogAndSend(boolean useOldUrl) throws IOException {

    }

    public void saveAnnotationAndSend(boolean useOldUrl) throws IOException {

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
