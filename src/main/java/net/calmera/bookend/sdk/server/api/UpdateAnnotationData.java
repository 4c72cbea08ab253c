/*
 * Uploads annotation data together with its identifying parameters to the UpdateAnnotationData
 * API. exec builds one octet-stream body: the form-encoded result of getParam first, then
 * optionally the raw annotation bytes. It sends this through BookendServerRequest.exec and reads
 * the XML reply into a map. checkStatus then throws ApiErrorException unless the status is 19200.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.ContentType;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.http.RequestBodyData;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.BookendServerResponse;
import net.calmera.bookend.sdk.util.ByteUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateAnnotationData {
	private static final String apiName = "UpdateAnnotationData";

	public static Response exec(Param param, byte[] annotData, int serverId,
			NetworkSetting setting) throws IOException,
			XmlPullParserException, ApiErrorException, HttpErrorException {
		Logput.d("Parameters: " + param.toString() + ", annotData: "
				+ ByteUtil.toString(annotData));

		// The body is the UTF-8 bytes of the form string, then a single newline byte, then
		// annotData. With 5 form bytes and 10 annotation bytes, the body is 16 bytes long.
		ByteArrayOutputStream buff = new ByteArrayOutputStream();

		String formParameter = HttpRequest
				.createFormBodyData(getParam(param));
		buff.write(formParameter.getBytes("UTF-8"));

		// With null annotData, neither the separator nor any data is written, so the body is only
		// the form string.
		if (annotData != null) {
			buff.write('\n');
			buff.write(annotData);
		}

		// Uses the body-data overload of BookendServerRequest.exec instead of a pair list, so the
		// form pairs travel inside the octet-stream body.
		HttpRequest request = BookendServerRequest.exec(apiName, serverId,
				setting, new RequestBodyData(
						ContentType.APPLICATION_OCTET_STREAM, buff
								.toByteArray()));

		Response response = getResponse(request);
		Logput.d(response.toString());

		checkStatus(response);

		return response;
	}

	/**
	 * Only set fields are included: strings that StringUtil.isNotEmpty accepts, and a non-null
	 * delete sent as "true" or "false".
	 */
	private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		if (StringUtil.isNotEmpty(param.libraryID))
			paramList.add(new NameValuePair("LibraryID", param.libraryID));
		if (StringUtil.isNotEmpty(param.accessCode))
			paramList.add(new NameValuePair("AccessCode", param.accessCode));
		if (StringUtil.isNotEmpty(param.downloadID))
			paramList.add(new NameValuePair("DownloadID", param.downloadID));
		if (StringUtil.isNotEmpty(param.updated))
			paramList.add(new NameValuePair("Updated", param.updated));
		if (param.delete != null)
			paramList.add(new NameValuePair("Delete", String
					.valueOf(param.delete)));

		return paramList;
	}

	private static Response getResponse(HttpRequest request)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = request.getXmlPullParser();

		HashMap<String, String> responseMap = BookendServerResponse
				.getResponseHashMap(parser);

		Response response = new Response();
		// Integer.parseInt throws NumberFormatException if Status is absent, before checkStatus
		// can run.
		response.status = Integer.parseInt(responseMap.get("Status"));
		response.statusDescription = responseMap.get("StatusDescription");

		return response;
	}

	private static void checkStatus(Response response) throws ApiErrorException {
		// 19200 is the only status treated as success.
		int expectedCode = 19200;
		if (response.status != expectedCode)
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription);
	}

	public static class Param {
		public String libraryID;
		public String accessCode;
		public String downloadID;
		public String updated;
		/**
		 * Boxed so that null leaves the Delete key out entirely.
		 */
		public Boolean delete;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode="
					+ accessCode + ", downloadID=" + downloadID + ", updated="
					+ updated + ", delete=" + delete + "]";
		}
	}

	public static class Response {
		public Integer status;
		public String statusDescription;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + "]";
		}
	}
}
