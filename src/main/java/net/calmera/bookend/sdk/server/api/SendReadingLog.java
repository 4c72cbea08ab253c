/*
 * Uploads a binary reading log as an octet-stream body to the API the caller names, and only logs
 * the reply. No status is checked and nothing is returned, so the exceptions declared by exec are
 * the only failure signal.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.ContentType;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.RequestBodyData;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookendlib.Logput;

public class SendReadingLog {
	public static void exec(String apiName, byte[] logData,
			NetworkSetting setting) throws IOException, HttpErrorException {
		Logput.d("Parameters: " + "(binary data " + logData.length
				+ " bytes)");

		HttpRequest request = BookendServerRequest.exec(apiName, setting,
				new RequestBodyData(ContentType.APPLICATION_OCTET_STREAM,
						logData));

		byte[] responseData = request.readResponseData();

		// A null body is logged as "null"; otherwise the bytes are decoded with the platform
		// default charset.
		String response = (responseData == null ? null : new String(
				responseData));

		Logput.d("Response = " + response);
	}
}
