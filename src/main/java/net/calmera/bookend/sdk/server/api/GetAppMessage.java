/*
 * Calls the server's GetAppMessage operation and returns the app messages it sends back. exec
 * turns a Param into name/value pairs and sends them through BookendServerRequest. It parses the
 * XML reply into a Response, logs it, and then throws ApiErrorException unless the status is 93200
 * or 93201. Parsing relies on BookendServerResponse.getResponseListRecursive to flatten the XML
 * into groups of name/value pairs. Groups holding names that start with "Messages" become
 * AppMessage entries, while other names fill the top-level Response fields.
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
import net.calmera.bookend.sdk.server.api.data.AppMessage;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GetAppMessage API
 */
public class GetAppMessage {
	private static final String apiName = "GetAppMessage";


	/**
	 * Request inputs; a field that is null, or an empty string where isNotEmpty is checked, is
	 * left out of the request entirely.
	 */
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String userID;

		public String lastSyncDate;
		public Integer dataMax;
		public Integer offset;
		public Boolean compress;

		public Integer Type;
		public String AppVersion;

		@Override
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode="
					+ accessCode + ", userID=" + userID + ", lastSyncDate="
					+ lastSyncDate + ", dataMax=" + dataMax + ", offset="
					+ offset + ", compress=" + compress + ", Type=" + Type
					+ ", AppVersion=" + AppVersion + "]";
		}
	}


	/**
	 * Parsed reply; any field whose tag was absent in the XML stays null.
	 */
	public static class Response {
		public Integer status;
		public String statusDescription;

		public Integer offset;
		public String lastSyncDate;

		public ArrayList<AppMessage> messageList;


		@Override
		public String toString() {
			return "Response{" +
					"status=" + status +
					", statusDescription='" + statusDescription + '\'' +
					", offset=" + offset +
					", lastSyncDate='" + lastSyncDate + '\'' +
					", messageList=" + messageList +
					'}';
		}
	}


	/**
	 * Exec GetAppMessage API.
	 * @param param Param of GetAppMessage API.
	 * @param serverIndex Index of the server.
	 * @param networkSetting Network setting.
	 * @return Response object of GetAppMessage API.
	 * @throws IOException
	 * @throws XmlPullParserException XML Parse Error.
	 * @throws ApiErrorException API Response status is not 93200 or 93201.
	 * @throws HttpErrorException HTTP request failed.
	 */
	public static Response exec(Param param, int serverIndex, NetworkSetting networkSetting)
			throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
		// Parameters are built before the request so the exact pairs sent can be logged first.
		ArrayList<NameValuePair> paramList = getParam(param);

		Logput.d("Parameters: " + paramList.toString());

		HttpRequest httpRequest =
				BookendServerRequest.exec(apiName, serverIndex, networkSetting, paramList);
		Response response = getResponse(httpRequest);

		// Logging happens before checkStatus, so a failing reply is still written to the debug log
		// before the exception is thrown.
		Logput.d(response.toString());

		checkStatus(response);

		return response;
	}


    /**
     * Pairs are added in a fixed order using the server's parameter names; for example libraryID
     * "L1" and dataMax 20 with all else null gives [LibraryID=L1, DataMax=20].
     */
    private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

        if (StringUtil.isNotEmpty(param.libraryID))
			paramList.add(new NameValuePair("LibraryID", param.libraryID));

		if (StringUtil.isNotEmpty(param.accessCode))
			paramList.add(new NameValuePair("AccessCode", param.accessCode));

		if (StringUtil.isNotEmpty(param.userID))
			paramList.add(new NameValuePair("UserID", param.userID));

		if (StringUtil.isNotEmpty(param.lastSyncDate))
			paramList.add(new NameValuePair("LastSyncDate", param.lastSyncDate));

		if (param.dataMax != null)
			paramList.add(new NameValuePair("DataMax", String.valueOf(param.dataMax)));

		if (param.offset != null)
			paramList.add(new NameValuePair("Offset", String.valueOf(param.offset)));

		// Boolean.toString sends the literal text "true" or "false".
		if (param.compress != null)
			paramList.add(new NameValuePair("Compress", Boolean.toString(param.compress)));

		if (param.Type != null)
			paramList.add(new NameValuePair("Type", String.valueOf(param.Type)));

		// Unlike the other string fields, this is checked only for null, so an empty AppVersion is
		// still sent as an empty value.
		if (param.AppVersion != null)
			paramList.add(new NameValuePair("AppVersion", param.AppVersion));


		return paramList;
	}


	/**
	 * XML Parsing. Get Response from the XML of the passed request.
	 * @param httpRequest HttpRequest object of GetAppMessage API.
	 * @return Response Object of GetAppMessage API.
	 * @throws IOException
	 * @throws XmlPullParserException XML Parse Error.
	 */
	private static Response getResponse(HttpRequest httpRequest)
		throws IOException, XmlPullParserException {

		XmlPullParser xmlPullParser = httpRequest.getXmlPullParser();

		//START_DOCUMENT.
		xmlPullParser.next();

		// Each inner list is one group of flattened name/value pairs read from the XML tree.
		ArrayList<ArrayList<NameValuePair>> responseValueList =
				new ArrayList<ArrayList<NameValuePair>>();
		BookendServerResponse.getResponseListRecursive(
				xmlPullParser, responseValueList, "");

		Response response = new Response();
		for (int i = 0; i < responseValueList.size(); i++){
			ArrayList<NameValuePair> nameValueList = responseValueList.get(i);

			// Pairs before the first "Messages" name in a group are applied as top-level fields;
			// names that match nothing below are ignored.
			for (NameValuePair nameValue : nameValueList){
				String name = nameValue.getName();
				String value = nameValue.getValue();

				if (!name.startsWith("Messages")){
					if (name.equals("Offset")){
						// Integer.parseInt throws NumberFormatException if Offset or Status is not
						// a decimal integer, and that exception escapes exec.
						response.offset = Integer.parseInt(value);
					} else if (name.equals("Status")) {
						response.status = Integer.parseInt(value);
					} else if (name.equals("StatusDescription")) {
						response.statusDescription = value;
					} else if (name.equals("LastSyncDate")) {
						response.lastSyncDate = value;
					}

					continue;
				}

				// Created lazily and shared across groups, so messages from several groups collect
				// in one list; it stays null when no group has a "Messages" name.
				if (response.messageList == null) {
					response.messageList = new ArrayList<AppMessage>();
				}

				// The whole group is passed on, including any pairs before the "Messages" name,
				// and break stops the scan so none of that group's pairs are read as top-level
				// fields.
				getAppMessageFromNameValueList(nameValueList, response.messageList);

				break;
			}
		}

		return response;
	}


	/**
	 * Builds AppMessage objects from one flat group in which each MessageID begins a new message
	 * and later pairs fill it; for example MessageID=1, Title=A, MessageID=2, Title=B yields two
	 * messages titled A and B.
	 */
	private static void getAppMessageFromNameValueList(
			ArrayList<NameValuePair> nameValueList, ArrayList<AppMessage> appMessageList){

		AppMessage appMessage = null;
		for (NameValuePair nameValue : nameValueList){
			String name = nameValue.getName();
			// Called twice so the result can be compared against bare tag names such as
			// "MessageID".
			name = StringUtil.removeParentTagName(name);
			name = StringUtil.removeParentTagName(name);
			String value = nameValue.getValue();

			if (name.equals("MessageID")){

				// The message built so far is stored only when the next MessageID arrives.
				if (appMessage != null)
					appMessageList.add(appMessage);

				appMessage = new AppMessage();
				appMessage.messageID = value;

			} else if (name.equals("Priority")){

				// A non-numeric Priority throws NumberFormatException.
				appMessage.priority = Integer.parseInt(value);

			} else if (name.equals("Title")){

				appMessage.title = value;

			} else if (name.equals("MessageText")){

				appMessage.messageText = value;

			} else if (name.equals("NavigationURL")){

				appMessage.navigationURL = value;

			} else if (name.equals("NavigationTitle")){

				appMessage.navigationTitle = value;

			} else if (name.equals("ImageURL1")){

				appMessage.imageURL1 = value;

			} else if (name.equals("LinkURL1")){

				appMessage.linkURL1 = value;

			} else if (name.equals("ImageURL2")){

				appMessage.imageURL2 = value;

			} else if (name.equals("LinkURL2")){

				appMessage.linkURL2 = value;

			} else if (name.equals("ImageURL3")){

				appMessage.imageURL3 = value;

			} else if (name.equals("LinkURL3")){

				appMessage.linkURL3 = value;

			} else if (name.equals("ImageURL4")){

				appMessage.imageURL4 = value;

			} else if (name.equals("LinkURL4")){

				appMessage.linkURL4 = value;

			} else if (name.equals("ImageURL5")){

				appMessage.imageURL5 = value;

			} else if (name.equals("LinkURL5")){

				appMessage.linkURL5 = value;

			} else if (name.equals("NoticeDate")){

				appMessage.noticeDate = value;

			}
		}


		// Adds the final message, which no later MessageID pushed into the list.
		if (appMessage != null)
			appMessageList.add(appMessage);
	}


	/**
	 * Check API Response Status.
	 * @param response Response Object of API.
	 * @throws ApiErrorException API Response status is not 93200 or 93201.
	 */
	private static void checkStatus(Response response) throws ApiErrorException {
		// Only 93200 and 93201 count as success; any other status becomes an ApiErrorException
		// carrying the status and its description.
		if (response.status != 93200 && response.status != 93201){
			throw new ApiErrorException(apiName, response.status, response.statusDescription);
		}
	}
}
