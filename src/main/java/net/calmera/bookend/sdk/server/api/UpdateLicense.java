/*
 * Calls the UpdateLicense server API for a single item and turns its XML reply into a Response.
 * exec converts the Param with getParam, sends the pairs via BookendServerRequest.exec, parses the
 * reply in getResponse and logs the parameters and the result. checkStatus then throws
 * ApiErrorException unless the status is 16000. Per-item keys end in "1" under a fixed DataCount
 * of 1, and no state is shared besides the API name constant.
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

public class UpdateLicense {
	/**
	 * Used both as the API name in the request and as the name carried by ApiErrorException.
	 */
	private static final String apiName = "UpdateLicense";

	/**
	 * Params
	 */
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String downloadID;
		/**
		 * The three optional fields are nullable wrappers: null leaves the key out, and a value
		 * goes through String.valueOf, e.g. print 10 is sent as Print1=10 and sharedDevice true as
		 * SharedDevice1=true.
		 */
		public Boolean sharedDevice; // （任意）
		public Integer browse;  // （任意）
		public Integer print;   // （任意）

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode="
					+ accessCode + ", downloadID=" + downloadID
					+ ", sharedDevice=" + sharedDevice + ", browse=" + browse
					+ ", print=" + print + "]";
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
	 * UpdateLicense APIを実行する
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

		// Logged before the status check, so failed replies also appear in the debug log.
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
		
		// String fields are skipped when StringUtil.isNotEmpty rejects them, so a null or empty
		// value never produces a blank key.
		if (StringUtil.isNotEmpty(param.libraryID))
			pairList.add(new NameValuePair("LibraryID", param.libraryID));
		if (StringUtil.isNotEmpty(param.accessCode))
			pairList.add(new NameValuePair(XmlTagName.ACCESS_CODE, param.accessCode));
		// Always sent, even if nothing else is set; the 1 pairs with the "1" suffix on
		// DownloadID1, SharedDevice1, Browse1 and Print1.
		pairList.add(new NameValuePair("DataCount", String.valueOf(1)));  // 1件の場合
		if (StringUtil.isNotEmpty(param.downloadID))
			pairList.add(new NameValuePair(XmlTagName.DOWNLOAD_ID + "1", param.downloadID));
		if (param.sharedDevice != null)
			pairList.add(new NameValuePair(XmlTagName.SHARED_DEVICE + "1", String.valueOf(param.sharedDevice)));
		if (param.browse != null)
			pairList.add(new NameValuePair(XmlTagName.BROWSE + "1", String.valueOf(param.browse)));
		if (param.print != null)
			pairList.add(new NameValuePair(XmlTagName.PRINT + "1", String.valueOf(param.print)));
		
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
			// One row is one group of pairs. The first name starting with "Error" turns the whole
			// row into one ErrorInfo; otherwise Status and StatusDescription are taken from the
			// row, and later values overwrite earlier ones.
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
					// The list is created lazily, so it remains null for a reply without error
					// rows and is passed to ApiErrorException as null.
					response.errorList.add(errInfo);

					// Ends the scan of this row so that several Error-prefixed names in one row do
					// not add the same error more than once.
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
		// Only 16000 passes; any other value throws with the status, its description and the
		// errors. status is unboxed here, so it must be non-null.
		if (response.status != 16000) {

			/* エラー処理 */
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription, response.errorList);
		}
	}
}
