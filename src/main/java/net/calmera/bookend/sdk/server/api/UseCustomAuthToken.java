/*
 * Sends an owner ID and a token to the UseCustomAuthToken server API and returns the user and
 * authentication fields of the reply. exec builds the pairs with getParam and logs them with a
 * non-empty token shown as "****" and a null or empty one shown as it is. It then sends them
 * through BookendServerRequest.exec, reads the reply as a flat tag-to-value map in getResponse,
 * logs the Response and lets checkStatus throw ApiErrorException for any status other than 47000.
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

public class UseCustomAuthToken {
	private static final String apiName = "UseCustomAuthToken";

	/**
	 * Params
	 */
	public static class Param {
		/**
		 * Nullable so that a missing owner leaves OwnerID out; a value such as 42 is sent as "42".
		 */
		public Integer ownerID;
		public String token;

		@Override
		public String toString() {
			return "Param [ownerID=" + ownerID + ", token=" + token + "]";
		}
	}

	/**
	 * Response
	 */
	public static class Response {
		/** ステータス */
		public Integer status;
		/** ステータス説明 */
		public String statusDescription;
		/** ユーザID */
		public String userID;
		/** 認証ID */
		public String authID;
		/** 認証名 */
		public String authName;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", userID=" + userID + ", authID="
					+ authID + ", authName=" + authName + "]";
		}
	}

	/**
	 * UseCustomAuthToken APIを実行する
	 * @param param 引数
	 * @param connTimeoutSec コネクションタイムアウト秒（接続時のタイムアウト秒）
	 * @param netSetting ネットワーク設定
	 * @return レスポンス
	 * @throws IOException ネットワークエラー
	 * @throws XmlPullParserException レスポンスXMLのパースエラー等
	 * @throws ApiErrorException APIエラーを検出
	 * @throws HttpErrorException HTTPエラーを検出 
	 */
	public static Response exec(Param param, int connTimeoutSec,
			NetworkSetting netSetting) throws IOException,
			XmlPullParserException, ApiErrorException, HttpErrorException {
		/* 引数 */
		ArrayList<NameValuePair> pairList = getParam(param);

		// トークンはログに出さない
		Logput.d("Parameters: ownerID=" + param.ownerID + ", token="
				+ (StringUtil.isNotEmpty(param.token) ? "****" : param.token));

		/* ServerAPIを送信し、結果を得る */
		HttpRequest request = BookendServerRequest.exec(apiName,
				connTimeoutSec, netSetting, pairList);

		/* Responseを取得 */
		Response response = getResponse(request);

		// Response has no token field, so the whole object can be logged as is.
		Logput.d(response.toString());

		/* レスポンスのステータスを確認して、エラーがある場合は例外を投げる */
		checkStatus(response);

		return response;
	}

	/**
	 * Paramをリクエスト用のArrayList<NameValuePair>に変換する
	 * @param param Param 
	 * @return リクエスト用のArrayList<NameValuePair>
	 */
	private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
		
		if (param.ownerID != null)
			pairList.add(new NameValuePair("OwnerID", String.valueOf(param.ownerID)));
		// When the token is null or empty it is omitted, so the request then carries only OwnerID
		// or no pairs at all.
		if (StringUtil.isNotEmpty(param.token))
			pairList.add(new NameValuePair("Token", param.token));
		
		return pairList;
	}

	/**
	 * Get Response from HttpRequest
	 * @param request HttpRequest
	 * @return Response
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	private static Response getResponse(HttpRequest request)
			throws IOException, XmlPullParserException {
		Response response = new Response();

		// The reply is read as one flat map keyed by tag name. Status must be present and numeric:
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value before
		// the other fields are read.
		XmlPullParser xpp = request.getXmlPullParser();

		/* Parse xml */

		// Get each data elements
		HashMap<String, String> map = BookendServerResponse.getResponseHashMap(xpp);

		/* Response作成 */
		response.status = Integer.parseInt(map.get(XmlTagName.STATUS));
		response.statusDescription = map.get(XmlTagName.STATUS_DESCRIPTION);
		// map.get returns null for an absent tag, so userID, authID and authName are null when the
		// reply lacks them.
		response.userID = map.get(XmlTagName.USER_ID);
		response.authID = map.get(XmlTagName.AUTH_ID);
		response.authName = map.get(XmlTagName.AUTH_NAME);

		return response;
	}

	/**
	 * レスポンスのステータスを確認し、APIエラーが発生していれば例外を投げる。
	 * @param response Response
	 * @throws ApiErrorException 
	 */
	private static void checkStatus(Response response) throws ApiErrorException {
		// Only 47000 passes; the exception gets no error list because this Response does not
		// collect one.
		if (response.status != 47000) {

			/* エラー処理 */
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription);
		}
	}
}
