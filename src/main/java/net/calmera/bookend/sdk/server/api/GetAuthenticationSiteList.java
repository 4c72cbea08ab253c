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
 * GetAuthenticationSiteList API
 */
public class GetAuthenticationSiteList {
	/**
	 * Used both as the API name passed to BookendServerRequest and as the name reported in
	 * ApiErrorException.
	 */
	private static final String apiName =
			"GetAuthenticationSiteList";


	/**
	 * A null ownerId, and a null or empty os or version, are left out of the request rather than
	 * sent blank.
	 */
	public static class Param {
		public Integer ownerId;
		public String os;
		public String version;

		@Override
		public String toString() {
			return "Param{" +
					"ownerId=" + ownerId +
					", os='" + os + '\'' +
					", version='" + version + '\'' +
					'}';
		}
	}


	public static class Response {
		public Integer status;
		public String statusDescription;
		public String customAuthUrl;
		public String customAuthUrlTest;
		public String customAuthUserName;
		public String customAuthUserNameJA;

		@Override
		public String toString() {
			return "Response{" +
					"status=" + status +
					", statusDescription='" + statusDescription + '\'' +
					", customAuthUrl='" + customAuthUrl + '\'' +
					", customAuthUrlTest='" + customAuthUrlTest + '\'' +
					", customAuthUserName='" + customAuthUserName + '\'' +
					", customAuthUserNameJA='" + customAuthUserNameJA + '\'' +
					'}';
		}
	}


	/**
	 * Exec GetAuthenticationSiteList API.
	 * @param param Param of GetAuthenticationSiteList API.
	 * @param serverIndex Index of the server.
	 * @param networkSetting Network setting.
	 * @return Response object of GetAuthenticationSiteList API.
	 * @throws IOException
	 * @throws XmlPullParserException XML Parse Error.
	 * @throws ApiErrorException API Response status is not 92100.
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

		if (param.ownerId != null) {
			// Sent as a decimal string.
			paramList.add(new NameValuePair("OwnerID",
					Integer.toString(param.ownerId)));
		}

		if (StringUtil.isNotEmpty(param.os)) {
			paramList.add(new NameValuePair("OS", param.os));
		}

		if (StringUtil.isNotEmpty(param.version)) {
			paramList.add(new NameValuePair("Version", param.version));
		}

		return paramList;
	}


	/**
	 * XML Parsing. Get Response from the XML of the passed request.
	 * @param httpRequest HttpRequest object of GetAuthenticationSiteList API.
	 * @return Response Object of GetAuthenticationSiteList API.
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
		response.customAuthUrl = responseHashMap.get("CustomAuthURL");
		response.customAuthUrlTest = responseHashMap.get("CustomAuthURLTest");
		response.customAuthUserName = responseHashMap.get("CustomAuthUserName");
		response.customAuthUserNameJA = responseHashMap.get("CustomAuthUserNameJA");

		return response;
	}


	/**
	 * Check API Response Status.
	 * @param response Response Object of API.
	 * @throws ApiErrorException API Response status is not 92100.
	 */
	private static void checkStatus(Response response)
			throws ApiErrorException {
		//92100 ... passed.
		if (response.status != 92100) {
			// Only 92100 passes. statusDescription is passed on as returned and may be null.
			throw new ApiErrorException(apiName, response.status, response.statusDescription);
		}
	}
}
