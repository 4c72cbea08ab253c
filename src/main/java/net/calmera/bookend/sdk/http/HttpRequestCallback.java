/*
 * Receives download progress: percent, byte counts, a message and the caller's object.
 */
package net.calmera.bookend.sdk.http;

import net.calmera.bookend.sdk.api.data.DownloadFileInfo;

public interface HttpRequestCallback{

	void onProcess(int per, DownloadFileInfo temp_dl_info, String message, Object obj );

}
