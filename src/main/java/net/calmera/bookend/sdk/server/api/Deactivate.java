/*
 * Sends a Deactivate request for one library ID and checks the server's XML answer. The flow in
 * exec is fixed: build parameters, send, parse, then verify that the status is 21000, throwing
 * ApiErrorException otherwise. Response carries only a status and a description, so a normal
 * return means no more than that the server accepted the call.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.BookendServerResponse;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Deactivate {
	private static final String apiName = "Deactivate";
	
	public static class Param {
		public String libraryID;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + "]";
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

	/**
	 * Exceptions from sending or parsing propagate unchanged, so checkStatus is reached only with
	 * a fully parsed reply.
	 */
	public static Response exec(Param prm, int version, NetworkSetting settings) 
			throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

		// パラメータ生成
		ArrayList<NameValuePair> param = getParam(prm);

		Logput.d("Parameters: " + param.toString());

		// リクエスト実行
		HttpRequest httpRequest = BookendServerRequest.exec(apiName, version, 
				settings, param);

		// レスポンス生成
		Response resp = getResponse(httpRequest);
		Logput.d(resp.toString());

		// ステータス確認
		checkStatus(resp);

		return resp;
	}

	// リクエストパラメータ生成
	private static ArrayList<NameValuePair> getParam(Param prm) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		// LibraryID is the only parameter. If isNotEmpty rejects it, the request carries none.
		if (StringUtil.isNotEmpty(prm.libraryID)) {
			param.add(new NameValuePair("LibraryID", prm.libraryID));
		}

		return param;
	}

	// レスポンス生成
	private static Response getResponse(HttpRequest httpRequest)
			throws IOException, XmlPullParserException {
		XmlPullParser xpp = httpRequest.getXmlPullParser();
		HashMap<String, String> respmap = BookendServerResponse
				.getResponseHashMap(xpp);

		Response resp = new Response();

		// Only Status and StatusDescription are read from the map. Other keys in the reply are
		// ignored.
		resp.status = Integer.parseInt(respmap.get("Status"));
		resp.statusDescription = respmap.get("StatusDescription");

		return resp;
	}

	// ステータス確認
	private static void checkStatus(Response resp) throws ApiErrorException {
		// 21000 is the single accepted code. Any other value, including a different code in the
		// same range, throws.
		if (resp.status.intValue() != 21000) {
			throw new ApiErrorException(apiName, resp.status.intValue(),
					resp.statusDescription);
		}
	}
}
