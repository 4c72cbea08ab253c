/*
 * Calls the UpdateContents server API for a single item and turns its XML reply into a Response.
 * exec builds the request pairs with getParam, sends them through BookendServerRequest.exec,
 * parses the returned parser with getResponse and logs both the parameters and the result. It then
 * calls checkStatus, which throws ApiErrorException for any status other than 15000. Item keys
 * carry a "1" suffix under a fixed DataCount of 1, so each call carries one item, and the only
 * state is the constant API name.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;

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

public class UpdateContents {
	/**
	 * Sent as the API name with every request and passed to ApiErrorException so that a failure
	 * names this call.
	 */
	private static final String apiName = "UpdateContents";

	/**
	 * Params
	 */
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String downloadID;
		public String lastAccessDate;
		/**
		 * Boolean rather than boolean so that null leaves Delete1 out of the request; true or
		 * false is sent as the string "true" or "false".
		 */
		public Boolean delete;
		public String lastModify;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode="
					+ accessCode + ", downloadID=" + downloadID
					+ ", lastAccessDate=" + lastAccessDate + ", delete="
					+ delete + ", lastModify=" + lastModify + "]";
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
		/** エラーリスト (each element is {@link ErrorInfo}) */
		public ArrayList<ErrorInfo> errorList;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", errorList=" + errorList + "]";
		}
	}

	/**
	 * UpdateContents APIを実行する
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

		Logput.d("Parameters: " + pairList.toString());

		/* ServerAPIを送信し、結果を得る */
		HttpRequest request = BookendServerRequest.exec(apiName,
				connTimeoutSec, netSetting, pairList);

		/* Responseを取得 */
		Response response = getResponse(request);

		// Logged before checkStatus, so replies that end in an ApiErrorException are still
		// recorded.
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
		
		// Each optional field is added only when StringUtil.isNotEmpty accepts it, so a null or
		// empty value omits the key instead of sending it blank.
		if (StringUtil.isNotEmpty(param.libraryID))
			pairList.add(new NameValuePair("LibraryID", param.libraryID));
		if (StringUtil.isNotEmpty(param.accessCode))
			pairList.add(new NameValuePair(XmlTagName.ACCESS_CODE, param.accessCode));
		// Always added, even when every other field is empty; the count 1 matches the "1" suffix
		// on the item keys below, e.g. downloadID "abc" is sent as DownloadID1=abc.
		pairList.add(new NameValuePair("DataCount", String.valueOf(1)));  // 1件の場合
		if (StringUtil.isNotEmpty(param.downloadID))
			pairList.add(new NameValuePair(XmlTagName.DOWNLOAD_ID + "1", param.downloadID));
		if (StringUtil.isNotEmpty(param.lastAccessDate))
			pairList.add(new NameValuePair(XmlTagName.LAST_ACCESS_DATE + "1", param.lastAccessDate));
		if (param.delete != null)
			pairList.add(new NameValuePair("Delete1", String.valueOf(param.delete)));
		if (StringUtil.isNotEmpty(param.lastModify))
			pairList.add(new NameValuePair(XmlTagName.LAST_MODIFY + "1", param.lastModify));
		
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

		XmlPullParser xpp = request.getXmlPullParser();

		/* Parse xml */

		// skip start document
		xpp.next();

		// Get each data elements
		ArrayList<ArrayList<NameValuePair>> responseList = new ArrayList<ArrayList<NameValuePair>>();
		BookendServerResponse.getResponseListRecursive(xpp, responseList, "");
		
		/* Response作成 */
		
		for (int i = 0; i < responseList.size(); i++) {
			// Each row is one group of name/value pairs from the reply. A row with any name
			// starting with "Error" becomes one ErrorInfo as a whole. Status and StatusDescription
			// fill the top-level fields from any row where they appear before such a name, and a
			// later value overwrites an earlier one.
			ArrayList<NameValuePair> nvpList = responseList.get(i);

			for (NameValuePair nvp : nvpList) {
				String name = nvp.getName();
				String value = nvp.getValue();

				/* 生成したArrayList<NameValuePair>内から各パラメータを処理する */

				if (name.startsWith(XmlTagName.ERROR)) {

					// エラーの場合
					if (response.errorList == null)
						response.errorList = new ArrayList<ErrorInfo>();

					// エラーを作成してレスポンスに格納する
					ErrorInfo errInfo = ErrorInfo
							.getErrorFromNameValueList(nvpList);
					// errorList is created only on the first error row, so it stays null when the
					// reply had none, and that null is what ApiErrorException receives.
					response.errorList.add(errInfo);

					// Leaves the row at its first Error-prefixed name, so a row holding several
					// such names still yields only one ErrorInfo.
					break; // 次の行に進む

				} else if (name.equals(XmlTagName.STATUS))
					response.status = Integer.parseInt(value);
				else if (name.equals(XmlTagName.STATUS_DESCRIPTION))
					response.statusDescription = value;
			}
		}

		return response;
	}

	/**
	 * レスポンスのステータスを確認し、APIエラーが発生していれば例外を投げる。
	 * @param response Response
	 * @throws ApiErrorException 
	 */
	private static void checkStatus(Response response) throws ApiErrorException {
		// Only 15000 passes; every other value throws with the collected error list. status is
		// unboxed for this comparison, so it has to be non-null here.
		if (response.status != 15000) {

			/* エラー処理 */
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription, response.errorList);
		}
	}
}
