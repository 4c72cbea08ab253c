/*
 * Downloads annotation data for a library and download ID; the server answers either with an XML
 * status document or with the raw annotation bytes. getResponse tells the two apart with
 * XmlUtil.isXmlData. XML is parsed for Status and StatusDescription, and anything else is stored
 * as annotData and given status 19100. checkStatus then accepts 19100, 19101 and 19102, so callers
 * read dataType to learn whether annotData was filled.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.util.ByteUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.XmlUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

public class GetAnnotationData {
	
	private static final String apiName = "GetAnnotationData";
	
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String downloadID;
		public String lastSyncDate;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode="
					+ accessCode + ", downloadID=" + downloadID
					+ ", lastSyncDate=" + lastSyncDate + "]";
		}
	}

	public static class Response {
		/**
		 * getResponse always replaces NONE with XML_DATA or ANNOT_DATA, so NONE appears only on a
		 * Response not built by getResponse.
		 */
		public ResponseDataType dataType = ResponseDataType.NONE;
		public Integer status;
		public String statusDescription;
		/**
		 * Set only on the ANNOT_DATA path. With an XML reply it stays null, even when the status
		 * is accepted.
		 */
		public byte[] annotData;

		@Override
		public String toString() {
			return "Response [dataType=" + dataType
					+ ", status=" + status
					+ ", statusDescription=" + statusDescription
					+ ", annotData=" + ByteUtil.toString(annotData) + "]";
		}
	}

	public enum ResponseDataType {
		NONE,
		XML_DATA,
		ANNOT_DATA
	}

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

		if (StringUtil.isNotEmpty(prm.libraryID)) {
			param.add(new NameValuePair("LibraryID", prm.libraryID));
		}
		if (StringUtil.isNotEmpty(prm.accessCode)) {
			param.add(new NameValuePair("AccessCode", prm.accessCode));
		}
		if (StringUtil.isNotEmpty(prm.downloadID)) {
			param.add(new NameValuePair("DownloadID", prm.downloadID));
		}
		// lastSyncDate is passed through exactly as the caller formatted it; no date conversion
		// happens here.
		if (StringUtil.isNotEmpty(prm.lastSyncDate)) {
			param.add(new NameValuePair("LastSyncDate", prm.lastSyncDate));
		}

		return param;
	}

	// レスポンス生成
	private static Response getResponse(HttpRequest httpRequest)
			throws IOException, XmlPullParserException {
		byte[] data = httpRequest.readResponseData();

		Response resp = new Response();

		if (XmlUtil.isXmlData(data)) {
			resp.dataType = ResponseDataType.XML_DATA;

			// Decoded with the platform default charset, then Status is read by node name. A
			// missing or non-numeric Status makes parseInt throw NumberFormatException.
			String xmlText = new String(data);
			resp.status = Integer.parseInt(XmlUtil.getXmlNodeValue(xmlText, "Status"));
			resp.statusDescription = XmlUtil.getXmlNodeValue(xmlText, "StatusDescription");

		} else {
			// XML でなければ注釈データそのものとして成功扱い
			resp.dataType = ResponseDataType.ANNOT_DATA;
			// 19100 is one of the codes checkStatus accepts, so a binary body passes the same
			// check as an accepted XML reply.
			resp.status = 19100;
			resp.annotData = data;
		}

		return resp;
	}

	// ステータス確認
	private static void checkStatus(Response resp) throws ApiErrorException {
		// The switch unboxes the Integer. Any status outside 19100 to 19102, such as 19103,
		// throws.
		switch (resp.status) {
		case 19100:
		case 19101:
		case 19102:
			break;
		default:
			throw new ApiErrorException(apiName, resp.status.intValue(),
					resp.statusDescription);
		}
	}
}
