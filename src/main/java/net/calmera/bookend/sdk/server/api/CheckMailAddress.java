/*
 * Asks the server for the mail address held for a user ID and returns it in a Response. exec
 * builds the request from Param and sends it through BookendServerRequest.exec under the name
 * CheckMailAddress. It then maps the XML reply to fields with
 * BookendServerResponse.getResponseHashMap and throws ApiErrorException unless the status is
 * 70000.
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

public class CheckMailAddress {
	
	public static class Param {
		public String userID;

		@Override
		public String toString() {
			return "Param [userID=" + userID + "]";
		}
	}

	public static class Response {
		public Integer status;
		public String statusDescription;
		public String mailAddress;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", mailAddress=" + mailAddress + "]";
		}
	}

	/**
	 * Declared after the nested classes but used the same way: as the request name and as the
	 * label in ApiErrorException.
	 */
	private static final String apiName = "CheckMailAddress";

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

		// When isNotEmpty rejects userID, the list stays empty and the request still goes out with
		// no parameters.
		if (StringUtil.isNotEmpty(prm.userID)) {
			param.add(new NameValuePair("UserID", prm.userID));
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

		// parseInt needs a numeric Status element. mailAddress stays null when the reply has no
		// MailAddress key.
		resp.status = Integer.parseInt(respmap.get("Status"));
		resp.statusDescription = respmap.get("StatusDescription");
		resp.mailAddress = respmap.get("MailAddress");

		return resp;
	}

	// ステータス確認
	private static void checkStatus(Response resp) throws ApiErrorException {
		// Only 70000 passes. The thrown exception keeps the server's StatusDescription for the
		// caller.
		if (resp.status.intValue() != 70000) {
			throw new ApiErrorException(apiName, resp.status.intValue(),
					resp.statusDescription);
		}
	}
}
