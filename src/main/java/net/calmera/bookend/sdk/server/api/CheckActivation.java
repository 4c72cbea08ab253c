/*
 * Sends a CheckActivation call to the server and turns its XML reply into a Response. exec runs
 * the fixed sequence getParam, BookendServerRequest.exec, getResponse, checkStatus, and logs the
 * parameters and the parsed reply along the way. Any status other than 23000 ends in an
 * ApiErrorException instead of a return value. Param and Response are plain holders with public
 * fields: callers fill Param directly and read Response after exec returns.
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

public class CheckActivation {
	
	/**
	 * Passed both to BookendServerRequest.exec and into every ApiErrorException, so it names the
	 * call in the request and in errors.
	 */
	private static final String apiName = "CheckActivation";
	
	public static class Param {
		public String libraryID;
		public String userID;
		public String accessCode;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", userID=" + userID
					+ ", accessCode=" + accessCode + "]";
		}
	}

	public static class Response {
		public Integer status;
		public String statusDescription;
		public String userID;
		public String accessCode;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", userID=" + userID
					+ ", accessCode=" + accessCode + "]";
		}
	}

	/**
	 * prm must not be null, because getParam reads its fields directly. exec returns only after
	 * checkStatus passes, so a returned Response always carries status 23000.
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
		// Each field is added only when StringUtil.isNotEmpty accepts it, in the order LibraryID,
		// UserID, AccessCode. A Param with only libraryID accepted yields a single LibraryID pair.
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		if (StringUtil.isNotEmpty(prm.libraryID)) {
			param.add(new NameValuePair("LibraryID", prm.libraryID));
		}
		if (StringUtil.isNotEmpty(prm.userID)) {
			param.add(new NameValuePair("UserID", String.valueOf(prm.userID)));
		}
		if (StringUtil.isNotEmpty(prm.accessCode)) {
			param.add(new NameValuePair("AccessCode", prm.accessCode));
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

		// Status must be present and numeric. Integer.parseInt throws an unchecked
		// NumberFormatException on null or text, and that exception escapes exec. The other keys
		// may be absent and then stay null.
		resp.status = Integer.parseInt(respmap.get("Status"));
		resp.statusDescription = respmap.get("StatusDescription");
		resp.userID = respmap.get("UserID");
		resp.accessCode = respmap.get("AccessCode");

		return resp;
	}

	// ステータス確認
	private static void checkStatus(Response resp) throws ApiErrorException {
		// 23000 is the only status accepted. For example, 23001 becomes an ApiErrorException
		// carrying the code and the StatusDescription.
		if (resp.status.intValue() != 23000) {
			throw new ApiErrorException(apiName, resp.status.intValue(),
					resp.statusDescription);
		}
	}
}
