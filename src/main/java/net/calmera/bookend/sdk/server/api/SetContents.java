/*
 * Registers one content item with the SetContents API. exec passes a Param through getParam and
 * sends the pairs via BookendServerRequest.exec. getResponse turns the XML reply into a Response,
 * and checkStatus throws ApiErrorException, carrying any collected ErrorInfo entries, unless the
 * status is 10000. Unlike the map-based calls, this reply is walked as a list of pair groups, so
 * repeated error blocks are kept separately. Param's fields map to keys ending in 1, matching the
 * DataCount of 1 sent with every request.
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

public class SetContents {
	private static final String apiName = "SetContents";

	public static Response exec(Param param, int serverId,
			NetworkSetting setting) throws IOException,
			XmlPullParserException, ApiErrorException, HttpErrorException {
		ArrayList<NameValuePair> paramList = getParam(param);

		Logput.d("Parameters: " + paramList.toString());

		HttpRequest request = BookendServerRequest.exec(apiName, serverId,
				setting, paramList);

		Response response = getResponse(request);

		// The parsed Response is logged before checkStatus, so a rejected call still shows its
		// status and errors in the log.
		Logput.d(response.toString());

		checkStatus(response);

		return response;
	}

	/**
	 * Builds the form pairs in a fixed order. String fields pass only when StringUtil.isNotEmpty
	 * accepts them, and boxed fields only when non-null. For example, fileType 3 becomes
	 * FileType1=3, while a null fileType adds nothing.
	 */
	private static ArrayList<NameValuePair> getParam(Param param) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		if (StringUtil.isNotEmpty(param.libraryID))
			paramList.add(new NameValuePair("LibraryID", param.libraryID));
		if (StringUtil.isNotEmpty(param.accessCode))
			paramList.add(new NameValuePair("AccessCode", param.accessCode));
		if (StringUtil.isNotEmpty(param.userID))
			paramList.add(new NameValuePair("UserID", param.userID));
		// Always sent, even when every content field is empty. The 1 here matches the suffix on
		// every per-item key below.
		paramList.add(new NameValuePair("DataCount", String.valueOf(1)));

		// 参照先コンテンツ1
		if (StringUtil.isNotEmpty(param.downloadID))
			paramList.add(new NameValuePair("DownloadID1", param.downloadID));
		if (StringUtil.isNotEmpty(param.contentsID))
			paramList.add(new NameValuePair("ContentsID1", param.contentsID));
		// Numbers and booleans are turned into text with String.valueOf; for example,
		// downloaded=true gives Downloaded1=true.
		if (param.fileType != null)
			paramList.add(new NameValuePair("FileType1", String
					.valueOf(param.fileType)));

		if (StringUtil.isNotEmpty(param.downloadDate))
			paramList.add(new NameValuePair("DownloadDate1",
					param.downloadDate));
		if (StringUtil.isNotEmpty(param.lastAccessDate))
			paramList.add(new NameValuePair("LastAccessDate1",
					param.lastAccessDate));
		if (StringUtil.isNotEmpty(param.lastModify))
			paramList.add(new NameValuePair("LastModify1", param.lastModify));
		if (param.downloaded != null)
			paramList.add(new NameValuePair("Downloaded1", String
					.valueOf(param.downloaded)));

		if (StringUtil.isNotEmpty(param.labelID))
			paramList.add(new NameValuePair("LabelID1", param.labelID));
		if (StringUtil.isNotEmpty(param.labelName))
			paramList.add(new NameValuePair("LabelName1", param.labelName));
		if (StringUtil.isNotEmpty(param.labelLastModify))
			paramList.add(new NameValuePair("LabelLastModify1",
					param.labelLastModify));

		if (param.licenseMaxSharedDevice != null)
			paramList.add(new NameValuePair("LicenseMaxSharedDevice1", String
					.valueOf(param.licenseMaxSharedDevice)));
		if (param.licenseMaxBrowse != null)
			paramList.add(new NameValuePair("LicenseMaxBrowse1", String
					.valueOf(param.licenseMaxBrowse)));
		if (param.licenseMaxPrint != null)
			paramList.add(new NameValuePair("LicenseMaxPrint1", String
					.valueOf(param.licenseMaxPrint)));
		if (StringUtil.isNotEmpty(param.licenseExpiry))
			paramList.add(new NameValuePair("LicenseExpiry1",
					param.licenseExpiry));
		if (StringUtil.isNotEmpty(param.licenseInvalidPlatform))
			paramList.add(new NameValuePair("LicenseInvalidPlatform1",
					param.licenseInvalidPlatform));
		// licenseOffline is an Integer, so its value is sent as a decimal number rather than a
		// boolean word.
		if (param.licenseOffline != null)
			paramList.add(new NameValuePair("LicenseOffliine1", String
					.valueOf(param.licenseOffline)));

		if (param.decryptFileAllow != null)
			paramList.add(new NameValuePair("DecryptFileAllow1", String
					.valueOf(param.decryptFileAllow)));
		if (StringUtil.isNotEmpty(param.decryptFileEmbedData))
			paramList.add(new NameValuePair("DecryptFileEmbedData1",
					param.decryptFileEmbedData));

		if (StringUtil.isNotEmpty(param.title))
			paramList.add(new NameValuePair("Title1", param.title));
		if (StringUtil.isNotEmpty(param.author))
			paramList.add(new NameValuePair("Author1", param.author));
		if (StringUtil.isNotEmpty(param.keywords))
			paramList.add(new NameValuePair("Keywords1", param.keywords));

		// URL fields go out under keys spelled with Url; for example, distributorURL becomes
		// DistributorUrl1.
		if (StringUtil.isNotEmpty(param.distributorName))
			paramList.add(new NameValuePair("DistributorName1",
					param.distributorName));
		if (StringUtil.isNotEmpty(param.distributorURL))
			paramList.add(new NameValuePair("DistributorUrl1",
					param.distributorURL));

		if (StringUtil.isNotEmpty(param.navigateMessage))
			paramList.add(new NameValuePair("NavigateMessage1",
					param.navigateMessage));
		if (StringUtil.isNotEmpty(param.navigateURL))
			paramList.add(new NameValuePair("NavigateUrl1", param.navigateURL));

		if (StringUtil.isNotEmpty(param.loggingTag))
			paramList
					.add(new NameValuePair("LoggingTag1", param.loggingTag));

		return paramList;
	}

	private static Response getResponse(HttpRequest request)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = request.getXmlPullParser();
		// Advances the parser by one event before the recursive walk, which then starts with an
		// empty prefix.
		parser.next();

		// getResponseListRecursive fills this with lists of pairs, and the loop below scans each
		// inner list on its own.
		ArrayList<ArrayList<NameValuePair>> responseList = new ArrayList<ArrayList<NameValuePair>>();
		BookendServerResponse.getResponseListRecursive(parser, responseList, "");

		Response response = new Response();
		for (int i = 0; i < responseList.size(); i++) {
			ArrayList<NameValuePair> nameValuePairs = responseList.get(i);
			for (NameValuePair pair : nameValuePairs) {
				String name = pair.getName();
				String value = pair.getValue();

				// As soon as a list holds a name starting with Error, the whole list is handed to
				// ErrorInfo.getErrorFromNameValueList and the scan of that list stops. As a
				// result, a Status that comes after the error key in the same list is not read.
				// For example, a list holding two Error-prefixed pairs still yields exactly one
				// ErrorInfo because of the break.
				if (name.startsWith("Error")) {
					// errorList stays null when the reply has no error group, so callers cannot
					// assume an empty list.
					if (response.errorList == null)
						response.errorList = new ArrayList<ErrorInfo>();

					ErrorInfo errorInfo = ErrorInfo
							.getErrorFromNameValueList(nameValuePairs);
					response.errorList.add(errorInfo);
					break;
				} else {
					// Status and StatusDescription are taken from whichever lists carry them. If
					// several do, the last one read wins.
					if (name.equals("Status"))
						response.status = Integer.parseInt(value);
					else if (name.equals("StatusDescription"))
						response.statusDescription = value;
				}
			}
		}

		return response;
	}

	private static void checkStatus(Response response) throws ApiErrorException {
		int expectedCode = 10000;
		// On failure, the collected errorList, which may be null, travels inside the exception.
		// 10000 is the only accepted status.
		if (response.status != expectedCode)
			throw new ApiErrorException(apiName, response.status,
					response.statusDescription, response.errorList);
	}

	/**
	 * Holds the fields for one item. Each is sent under its own key with the suffix 1, and unset
	 * fields are left out.
	 */
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String userID;
		public String downloadID;
		public String contentsID;

		/**
		 * The boxed numeric and flag fields let null mean "omit", which is distinct from 0 or
		 * false.
		 */
		public Integer fileType;
		public String downloadDate;
		public String lastAccessDate;
		public String lastModify;
		public Boolean downloaded;
		public String labelID;
		public String labelName;

		public String labelLastModify;
		public Integer licenseMaxSharedDevice;
		public Integer licenseMaxBrowse;
		public Integer licenseMaxPrint;
		public String licenseExpiry;
		public String licenseInvalidPlatform;
		public Integer licenseOffline;
		public Boolean decryptFileAllow;
		public String decryptFileEmbedData;
		public String title;

		public String author;
		public String keywords;
		public String distributorName;
		public String distributorURL;
		public String navigateMessage;
		public String navigateURL;

		public String loggingTag;


		@Override
		public String toString() {
			return "Param{" +
					"libraryID='" + libraryID + '\'' +
					", accessCode='" + accessCode + '\'' +
					", userID='" + userID + '\'' +
					", downloadID='" + downloadID + '\'' +
					", contentsID='" + contentsID + '\'' +
					", fileType=" + fileType +
					", downloadDate='" + downloadDate + '\'' +
					", lastAccessDate='" + lastAccessDate + '\'' +
					", lastModify='" + lastModify + '\'' +
					", downloaded=" + downloaded +
					", labelID='" + labelID + '\'' +
					", labelName='" + labelName + '\'' +
					", labelLastModify='" + labelLastModify + '\'' +
					", licenseMaxSharedDevice=" + licenseMaxSharedDevice +
					", licenseMaxBrowse=" + licenseMaxBrowse +
					", licenseMaxPrint=" + licenseMaxPrint +
					", licenseExpiry='" + licenseExpiry + '\'' +
					", licenseInvalidPlatform='" + licenseInvalidPlatform + '\'' +
					", licenseOffline=" + licenseOffline +
					", decryptFileAllow=" + decryptFileAllow +
					", decryptFileEmbedData='" + decryptFileEmbedData + '\'' +
					", title='" + title + '\'' +
					", author='" + author + '\'' +
					", keywords='" + keywords + '\'' +
					", distributorName='" + distributorName + '\'' +
					", distributorURL='" + distributorURL + '\'' +
					", navigateMessage='" + navigateMessage + '\'' +
					", navigateURL='" + navigateURL + '\'' +
					", loggingTag='" + loggingTag + '\'' +
					'}';
		}
	}

	public static class Response {

		public Integer status;
		public String statusDescription;
		/**
		 * Filled only with ErrorInfo built from Error-prefixed groups; null when none were seen.
		 */
		public ArrayList<ErrorInfo> errorList;

		@Override
		public String toString() {
			return "Response [status=" + status + ", statusDescription="
					+ statusDescription + ", errorList=" + errorList + "]";
		}
	}
}
