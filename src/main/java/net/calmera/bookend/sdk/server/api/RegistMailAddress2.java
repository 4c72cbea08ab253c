/*
 * Sends the RegistMailAddress2 call to the server chosen by serverId and returns its parsed reply.
 * Both exec overloads end in the same path. getParam turns a Param into name/value pairs, and
 * BookendServerRequest.exec issues the request. getResponse then reads the XML reply into a string
 * map and copies the known keys into a Response. Last, checkStatus throws ApiErrorException unless
 * the status equals 71000. Param and Response are plain public-field holders passed along this
 * path.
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
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegistMailAddress2 {
	/**
	 * Name passed to BookendServerRequest.exec and reported in ApiErrorException.
	 */
	private static final String apiName = "RegistMailAddress2";

	/**
	 * Convenience overload. ownerID arrives as a primitive int and is boxed into Param, so this
	 * path always sends OwnerID; for example, 0 is sent as "0". Language is filled from
	 * Util.getLanguage, not from the caller.
	 */
	public static Response exec(String userID, String mailAddress,
			Boolean update, int ownerID, int serverId, NetworkSetting setting)
			throws IOException, XmlPullParserException, ApiErrorException,
			HttpErrorException {
		Param param = new Param();
		param.userID = userID;
		param.mailAddress = mailAddress;
		param.update = update;
		param.language = Util.getLanguage();
		param.ownerID = ownerID;

		return exec(param, serverId, setting);
	}

	public static Response exec(Param param, int serverId,
			NetworkSetting setting) throws IOException,
			XmlPullParserException, ApiErrorException, HttpErrorException {
		ArrayList<NameValuePair> paramList = getParam(param);

		Logput.d("Parameters: " + paramList.toString());

		HttpRequest request = BookendServerRequest.exec(apiName, serverId,
				setting, paramList);

		Response response = getResponse(request);

		// The reply is logged before checkStatus, so a rejected call still leaves its status in
		// the log.
		Logput.d(response.toString());

		checkStatus(response);

		return response;
	}

	/**
	 * Only set fields become pairs. String fields pass when StringUtil.isNotEmpty holds, the
	 * others when non-null, and the pairs keep this fixed order.
	 */
	private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		if (StringUtil.isNotEmpty(param.userID))
			paramList.add(new NameValuePair("UserID", param.userID));
		if (StringUtil.isNotEmpty(param.mailAddress))
			paramList
					.add(new NameValuePair("MailAddress", param.mailAddress));
		if (param.update != null)
			paramList.add(new NameValuePair("Update", Boolean
					.toString(param.update)));
		if (param.language != null)
			paramList.add(new NameValuePair("Language", param.language));
		if (param.ownerID != null)
			paramList.add(new NameValuePair("OwnerID", String
					.valueOf(param.ownerID)));

		return paramList;
	}

	private static Response getResponse(HttpRequest request)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = request.getXmlPullParser();

		HashMap<String, String> responseMap = BookendServerResponse
				.getResponseHashMap(parser);

		Response response = new Response();
		// Integer.parseInt throws NumberFormatException if the map has no Status entry, so such a
		// reply never reaches checkStatus.
		response.status = Integer.parseInt(responseMap.get("Status"));
		response.statusDescription = responseMap.get("StatusDescription");
		response.checkCode = responseMap.get("CheckCode");
		response.userID = responseMap.get("UserID");
		response.mailAddress = responseMap.get("MailAddress");

		return response;
	}

	private static void checkStatus(Response response) throws ApiErrorException {
		int expectedCode = 71000;
		// Any status other than 71000 counts as failure, and the server's description is handed to
		// the exception.
		if (response.status != expectedCode)
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription);
	}

	public static class Param {
		public String userID;
		public String mailAddress;
		public Boolean update;
		public String language;
		public Integer ownerID;

		@Override
		public String toString() {
			return "Param [userID=" + userID + ", mailAddress=" + mailAddress
					+ ", update=" + update + ", language=" + language
					+ ", ownerID=" + ownerID + "]";
		}
	}

	public static class Response {
		public Integer status;
		public String statusDescription;
		public String checkCode;
		public String userID;
		public String mailAddress;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", checkCode=" + checkCode
					+ ", userID=" + userID + ", mailAddress=" + mailAddress
					+ "]";
		}
	}
}
