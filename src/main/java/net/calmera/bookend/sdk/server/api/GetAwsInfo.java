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

import org.xmlpull.v1.XmlPullParserException;

/**
 * GetAwsInfo API
 */
public class GetAwsInfo {
	/**
	 * Used both as the API name passed to BookendServerRequest and as the name reported in
	 * ApiErrorException.
	 */
	private static final String apiName = "GetAwsInfo";


	/**
	 * Unset fields are left out of the request. hmac is sent only when non-null, as "true" or
	 * "false". The strings are sent only when non-empty.
	 */
	public static class Param {

		public Boolean hmac;
		public String verb;
		public String date;
		public String path;
		public String contentMD5;
		public String contentType;
		public String awsHeaders;

		@Override
		public String toString() {
			return "Param [hmac=" + hmac + ", verb=" + verb + ", date=" + date
					+ ", path=" + path + ", contentMD5=" + contentMD5
					+ ", contentType=" + contentType + ", awsHeaders="
					+ awsHeaders + "]";
		}
	}


	public static class Response {
		//50000 ... success
		public Integer status;
		public String statusDescription;
		public String s3Host;
		public String accessID;
		/**
		 * Kept as the string the server returned, unlike the Boolean hmac in Param.
		 */
		public String hmac;
		public String bucketName;
		

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", s3Host=" + s3Host + ", accessID="
					+ accessID + ", hmac=" + hmac + ", bucketName="
					+ bucketName + "]";
		}
	}


	/**
	 * Exec GetAwsInfo API.
	 * @param param Param of GetAwsInfo API.
	 * @param serverIndex Index of the server.
	 * @param networkSetting Network setting.
	 * @return Response object of GetAwsInfo API.
	 * @throws IOException
	 * @throws XmlPullParserException XML Parse Error.
	 * @throws ApiErrorException API Response status is not 50000.
	 * @throws HttpErrorException HTTP request failed.
	 */
	public static Response exec(Param param, int serverIndex,
			NetworkSetting networkSetting) throws IOException,
			XmlPullParserException, ApiErrorException, HttpErrorException {
		ArrayList<NameValuePair> paramList = getParam(param);

		Logput.d("Parameters: " + paramList.toString());

		HttpRequest httpRequest =
				BookendServerRequest.exec(apiName, serverIndex, networkSetting, paramList);
		Response response = getResponse(httpRequest);

		Logput.d(response.toString());

		// Checked after logging, so a rejected response is still logged. A parse error is thrown
		// before this check.
		checkStatus(response);

		return response;
	}


	private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		if (param.hmac != null) {
			paramList.add(new NameValuePair("HMAC", Boolean
					.toString(param.hmac)));
		}

		if (StringUtil.isNotEmpty(param.verb)) {
			paramList.add(new NameValuePair("Verb", param.verb));
		}

		if (StringUtil.isNotEmpty(param.date)) {
			paramList.add(new NameValuePair("Date", param.date));
		}

		if (StringUtil.isNotEmpty(param.path)) {
			paramList.add(new NameValuePair("Path", param.path));
		}

		if (StringUtil.isNotEmpty(param.contentMD5)) {
			// These two parameter names are hyphenated, unlike the others, and are sent exactly as
			// written here.
			paramList.add(new NameValuePair("Content-MD5", param.contentMD5));
		}

		if (StringUtil.isNotEmpty(param.contentType)) {
			paramList.add(new NameValuePair("Content-Type", param.contentType));
		}

		if (StringUtil.isNotEmpty(param.awsHeaders)) {
			paramList.add(new NameValuePair("AwsHeaders", param.awsHeaders));
		}

		return paramList;
	}


	/**
	 * XML Parsing. Get Response from the XML of the passed request.
	 * @param httpRequest HttpRequest object of GetAwsInfo API.
	 * @return Response Object of GetAwsInfo API.
	 * @throws IOException
	 * @throws XmlPullParserException XML Parse Error.
	 */
	private static Response getResponse(HttpRequest httpRequest)
			throws IOException, XmlPullParserException {

		HashMap<String, String> responseHashMap = BookendServerResponse
				.getResponseHashMap(httpRequest.getXmlPullParser());

		Response response = new Response();
		// A missing or non-numeric Status throws NumberFormatException here, before checkStatus
		// runs. The other keys simply stay null when absent.
		response.status = Integer.parseInt(responseHashMap.get("Status"));
		response.statusDescription = responseHashMap.get("StatusDescription");
		response.s3Host = responseHashMap.get("S3Host");
		response.accessID =	responseHashMap.get("AccessID");
		response.hmac = responseHashMap.get("HMAC");
		response.bucketName = responseHashMap.get("BucketName");

		return response;
	}


	/**
	 * Check API Response Status.
	 * @param response Response Object of API.
	 * @throws ApiErrorException API Response status is not 50000.
	 */
	private static void checkStatus(Response response)
			throws ApiErrorException {
		//50000 ... passed.
		if (response.status != 50000) {
			// Only 50000 passes, matching the success code noted on Response.status. Any other
			// status throws with the server's description.
			throw new ApiErrorException(apiName, response.status, response.statusDescription);
		}
	}
}
