/*
 * Wraps the GetContents server call: a Param becomes a list of post pairs, is sent through
 * BookendServerRequest, and the XML reply is read into a Response holding status and paging fields
 * plus lists of new contents, updated contents, licenses and sales. Parsing first flattens the XML
 * into groups of name/value pairs. Each group is then handed to a builder for its kind, decided by
 * the first pair whose name starts with a record prefix, while top-level pairs fill the status and
 * paging fields. exec drives the whole sequence and returns the Response only after its status has
 * been checked, so a caller gets either an accepted reply or an exception.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.BookendServerResponse;
import net.calmera.bookend.sdk.server.api.data.Sales;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetContents {
	/**
	 * Passed to BookendServerRequest.exec with every request and reported inside ApiErrorException
	 * when the status is rejected.
	 */
	private static final String apiName = "GetContents";

	/**
	 * Request inputs, all optional: getParam leaves out any field that is null, and any string
	 * that StringUtil.isNotEmpty rejects, so the server only sees values a caller set.
	 */
	public static class Param {
		public String libraryID;
		public String accessCode;
		public String userID;
		public String lastSyncDate;
		/**
		 * dataMax and offset go out as decimal text, e.g. dataMax 50 and offset 100 become
		 * DataMax=50 and Offset=100.
		 */
		public Integer dataMax;
		public Integer offset;
		public Boolean compress;
		
		public String toString() {
			return "Param [libraryID=" + libraryID + ", accessCode=" + accessCode
					+ ", userID=" + userID + ", lastSyncDate=" + lastSyncDate + ", dataMax=" + dataMax
					+ ", offset=" + offset + ", compress=" + compress + "]";
		}
	}
	
	/**
	 * Filled by getResponse; each of the four lists stays null, not empty, when the reply holds no
	 * group of that kind, so callers must check for null before iterating.
	 */
	public static class Response {
		public Integer status;
		public String statusDescription;
		/**
		 * offset, total and lastSyncDate come from top-level pairs named Offset, Total and
		 * LastSyncDate; the two numbers are parsed with Integer.parseInt.
		 */
		public Integer offset;
		public Integer total;
		public String lastSyncDate;
		public ArrayList<ContentsNew> contentsNewList;
		public ArrayList<ContentsUpdate> contentsUpdateList;
		public ArrayList<License> licenseList;
		public ArrayList<Sales> salesList;
		
		public String toString() {
			return "Response{" +
					"status=" + status +
					", statusDescription='" + statusDescription + '\'' +
					", offset=" + offset +
					", total=" + total +
					", lastSyncDate='" + lastSyncDate + '\'' +
					", contentsNewList=" + contentsNewList +
					", contentsUpdateList=" + contentsUpdateList +
					", licenseList=" + licenseList +
					", salesList=" + salesList +
					'}';
		}
	}
	
	
	/**
	 * Built from one ContentsNew group; unlike ContentsUpdate it carries file details (size, CRC32
	 * text, original file name, page count, download date) and has no delete flag.
	 */
	public static class ContentsNew {
		public String downloadID;
		public String contentsID;
		public Integer fileType;
		public Boolean product;
		public String title;
		public String author;
		public String keywords;
		public String distributorName;
		public String distributorURL;
		public Integer fileSize;
		public String crc32;
		public String originalFileName;
		public Integer pageCount;
		public String downloadDate;
		public String lastAccessDate;
		public String lastModify;
		public String labelID;
		public String navigateMessage;
		/**
		 * Filled from the element named NavigateUrl, with that exact casing.
		 */
		public String navigateURL;
		/**
		 * Gathers every SalesID pair of the group in reply order; stays null when the group has
		 * none.
		 */
		public ArrayList<String> salesIDList;
		public String contentsURL;
		public String thumbURL;
		public String viewerType;
		public Integer annotation;
		public String title_kana;
		public String author_kana;
		public String param_1;
		public String param_2;
		public String param_3;
		public String param_4;
		public String param_5;
		public String loggingTag;
		
		public String toString() {
			return "ContentsNew{" +
					"downloadID='" + downloadID + '\'' +
					", contentsID='" + contentsID + '\'' +
					", fileType=" + fileType +
					", product=" + product +
					", title='" + title + '\'' +
					", author='" + author + '\'' +
					", keywords='" + keywords + '\'' +
					", distributorName='" + distributorName + '\'' +
					", distributorURL='" + distributorURL + '\'' +
					", fileSize=" + fileSize +
					", crc32='" + crc32 + '\'' +
					", originalFileName='" + originalFileName + '\'' +
					", pageCount=" + pageCount +
					", downloadDate='" + downloadDate + '\'' +
					", lastAccessDate='" + lastAccessDate + '\'' +
					", lastModify='" + lastModify + '\'' +
					", labelID='" + labelID + '\'' +
					", navigateMessage='" + navigateMessage + '\'' +
					", navigateURL='" + navigateURL + '\'' +
					", salesIDList=" + salesIDList +
					", contentsURL='" + contentsURL + '\'' +
					", thumbURL='" + thumbURL + '\'' +
					", viewerType='" + viewerType + '\'' +
					", annotation=" + annotation +
					", title_kana='" + title_kana + '\'' +
					", author_kana='" + author_kana + '\'' +
					", param_1='" + param_1 + '\'' +
					", param_2='" + param_2 + '\'' +
					", param_3='" + param_3 + '\'' +
					", param_4='" + param_4 + '\'' +
					", param_5='" + param_5 + '\'' +
					", loggingTag='" + loggingTag + '\'' +
					'}';
		}
	}
	
	/**
	 * Built from one ContentsUpdate group; shares most fields with ContentsNew but lacks the file
	 * details and adds deleteFlag.
	 */
	public static class ContentsUpdate {
		public String downloadID;
		public String contentsID;
		public Integer fileType;
		public Boolean product;
		public String title;
		public String author;
		public String keywords;
		public String distributorName;
		public String distributorURL;
		public String lastAccessDate;
		public String lastModify;
		/**
		 * True only when the reply text reads true in any letter case, since Boolean.valueOf turns
		 * every other text, and null, into false.
		 */
		public Boolean deleteFlag;
		public String labelID;
		public String navigateMessage;
		public String navigateURL;
		public ArrayList<String> salesIDList;
		public String contentsURL;
		public String thumbURL;
		public String viewerType;
		public Integer annotation;
		public String title_kana;
		public String author_kana;
		public String param_1;
		public String param_2;
		public String param_3;
		public String param_4;
		public String param_5;
		public String loggingTag;
		
		public String toString() {
			return "ContentsUpdate{" +
					"downloadID='" + downloadID + '\'' +
					", contentsID='" + contentsID + '\'' +
					", fileType=" + fileType +
					", product=" + product +
					", title='" + title + '\'' +
					", author='" + author + '\'' +
					", keywords='" + keywords + '\'' +
					", distributorName='" + distributorName + '\'' +
					", distributorURL='" + distributorURL + '\'' +
					", lastAccessDate='" + lastAccessDate + '\'' +
					", lastModify='" + lastModify + '\'' +
					", deleteFlag=" + deleteFlag +
					", labelID='" + labelID + '\'' +
					", navigateMessage='" + navigateMessage + '\'' +
					", navigateURL='" + navigateURL + '\'' +
					", salesIDList=" + salesIDList +
					", contentsURL='" + contentsURL + '\'' +
					", thumbURL='" + thumbURL + '\'' +
					", viewerType='" + viewerType + '\'' +
					", annotation=" + annotation +
					", title_kana='" + title_kana + '\'' +
					", author_kana='" + author_kana + '\'' +
					", param_1='" + param_1 + '\'' +
					", param_2='" + param_2 + '\'' +
					", param_3='" + param_3 + '\'' +
					", param_4='" + param_4 + '\'' +
					", param_5='" + param_5 + '\'' +
					", loggingTag='" + loggingTag + '\'' +
					'}';
		}
	}
	
	/**
	 * Built from one License group; the three CountData fields hold whatever CountData.parseString
	 * yields for the raw text.
	 */
	public static class License {
		public String key;
		public String downloadID;
		public CountData sharedDevice;
		public CountData browse;
		public CountData print;
		public String invalidPlatform;
		public String expiryDate;
		public Boolean decryptFileAllow;
		/**
		 * Filled from the element named DecryptFileEmbedData, not DecryptEmbedData.
		 */
		public String decryptEmbedData;
		
		public String toString() {
			return "License [key=" + key + ", downloadID=" + downloadID + ", sharedDevice=" + sharedDevice
					+ ", browse=" + browse + ", print=" + print + ", invalidPlatform=" + invalidPlatform
					+ ", expiryDate=" + expiryDate + ", decryptFileAllow=" + decryptFileAllow + ", decryptEmbedData=" + decryptEmbedData + "]";
		}
	}
	
	/**
	 * Runs the call end to end: build post pairs, send them with the given server index and
	 * network setting, parse the XML, then check the status. The order matters because checkStatus
	 * reads the parsed status, so a rejected reply is still fully parsed and logged before
	 * ApiErrorException is thrown. Non-numeric text in a numeric field surfaces as
	 * NumberFormatException, which is unchecked and not in the throws list.
	 */
	public static net.calmera.bookend.sdk.server.api.GetContents.Response exec(
			net.calmera.bookend.sdk.server.api.GetContents.Param param, int serverIndex, NetworkSetting setting) 
			throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
		ArrayList<NameValuePair> postList = getParam(param);
		// Logs the pairs exactly as they will be posted, after empty and null values have been
		// dropped.
		Logput.d("Parameters: " + postList.toString());
		
		HttpRequest request = BookendServerRequest.exec(apiName, serverIndex, setting, postList);

		net.calmera.bookend.sdk.server.api.GetContents.Response response = getResponse(request);
		Logput.d(response.toString());
		checkStatus(response);
		return response;
	}
	
	/**
	 * Pair order is fixed, LibraryID first and Compress last, whichever fields are present. For
	 * example, a Param with only userID set and compress false yields UserID followed by
	 * Compress=false.
	 */
	private static ArrayList<NameValuePair> getParam(net.calmera.bookend.sdk.server.api.GetContents.Param param) {
		ArrayList<NameValuePair> postList = new ArrayList<NameValuePair>();
		if (StringUtil.isNotEmpty(param.libraryID))     postList.add(new NameValuePair("LibraryID", param.libraryID));
		if (StringUtil.isNotEmpty(param.accessCode))    postList.add(new NameValuePair("AccessCode", param.accessCode));
		if (StringUtil.isNotEmpty(param.userID))        postList.add(new NameValuePair("UserID", param.userID));
		if (StringUtil.isNotEmpty(param.lastSyncDate))  postList.add(new NameValuePair("LastSyncDate", param.lastSyncDate));
		if (param.dataMax != null) postList.add(new NameValuePair("DataMax", String.valueOf(param.dataMax)));
		if (param.offset  != null) postList.add(new NameValuePair("Offset",  String.valueOf(param.offset)));
		// Boolean.toString writes lower-case true or false; false is still sent because only null
		// is skipped.
		if (param.compress!= null) postList.add(new NameValuePair("Compress", Boolean.toString(param.compress)));
		return postList;
	}
	
	/**
	 * Turns the reply into a Response in two passes: BookendServerResponse flattens the XML into
	 * groups of pairs, then each group is scanned pair by pair. The first pair whose name starts
	 * with ContentsNew, ContentsUpdate, License or Sales hands the whole group to the matching
	 * builder and ends the scan of that group, so later pairs in it are never checked for
	 * top-level names. Pairs named exactly Status, StatusDescription, Offset, Total or
	 * LastSyncDate that are seen before that point fill the response's own fields; any other name
	 * is ignored.
	 */
	private static net.calmera.bookend.sdk.server.api.GetContents.Response getResponse(HttpRequest request)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = request.getXmlPullParser();
		// Moves the parser one event forward, off its initial position, before the recursive walk.
		parser.next();
		
		ArrayList<ArrayList<NameValuePair>> nameValuePairListList = new ArrayList<ArrayList<NameValuePair>>();
		// Each inner list collected here is treated below as one record.
		BookendServerResponse.getResponseListRecursive(parser, nameValuePairListList, "");

		net.calmera.bookend.sdk.server.api.GetContents.Response response = new net.calmera.bookend.sdk.server.api.GetContents.Response();
		for (int i=0; i<nameValuePairListList.size(); ++i) {
			ArrayList<NameValuePair> nameValuePairList = nameValuePairListList.get(i);
			for (NameValuePair nameValuePair: nameValuePairList) {
				String name = nameValuePair.getName();
				String value = nameValuePair.getValue();
				// A prefix match, so a record group is recognised by its pair names beginning with
				// the record tag; the break stops this group once one record is built.
				if (name.startsWith("ContentsNew")) {
					// Created lazily, which is why the list stays null when no such group arrives.
					if (response.contentsNewList == null) response.contentsNewList = new ArrayList<GetContents.ContentsNew>();
					net.calmera.bookend.sdk.server.api.GetContents.ContentsNew contentsNew = getContentsNewFromNameValueList(nameValuePairList);
					response.contentsNewList.add(contentsNew);
					break;
				}
				else if (name.startsWith("ContentsUpdate")) {
					if (response.contentsUpdateList == null) response.contentsUpdateList = new ArrayList<GetContents.ContentsUpdate>();
					net.calmera.bookend.sdk.server.api.GetContents.ContentsUpdate contentsUpdate = getContentsUpdateFromNameValueList(nameValuePairList);
					response.contentsUpdateList.add(contentsUpdate);
					break;
				}
				else if (name.startsWith("License")) {
					if (response.licenseList == null) response.licenseList = new ArrayList<GetContents.License>();
					net.calmera.bookend.sdk.server.api.GetContents.License license = getLicenseFromNameValueList(nameValuePairList);
					response.licenseList.add(license);
					break;
				}
				else if (name.startsWith("Sales")) {
					if (response.salesList == null) response.salesList = new ArrayList<Sales>();
					// Sales groups are built by Sales.createFromNameValueList rather than by a
					// helper in this class.
					Sales sales = Sales.createFromNameValueList(nameValuePairList);
					response.salesList.add(sales);
					break;
				}
				else if (name.equals("Status")) {
					// Integer.parseInt throws NumberFormatException on empty, null or non-numeric
					// text, which ends the whole parse.
					response.status = Integer.parseInt(value);
				}
				else if (name.equals("StatusDescription")) {
					response.statusDescription = value;
				}
				else if (name.equals("Offset")) {
					response.offset = Integer.parseInt(value);
				}
				else if (name.equals("Total")) {
					response.total = Integer.parseInt(value);
				}
				else if (name.equals("LastSyncDate")) {
					response.lastSyncDate = value;
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Maps one group onto a ContentsNew by comparing the name left after
	 * StringUtil.removeParentTagName against fixed element names. Unknown names are skipped, and a
	 * repeated name overwrites the earlier value, except SalesID, which accumulates.
	 */
	private static ContentsNew getContentsNewFromNameValueList(ArrayList<NameValuePair> nameValuePairList) {
		ContentsNew contentsNew = new ContentsNew();
		for (NameValuePair nameValuePair: nameValuePairList) {
			String name = StringUtil.removeParentTagName(nameValuePair.getName());
			String value = nameValuePair.getValue();
			if (name.equals("DownloadID")) {
				contentsNew.downloadID = value;
			}
			else if (name.equals("ContentsID")) {
				contentsNew.contentsID = value;
			}
			else if (name.equals("FileType")) {
				// Numeric fields use Integer.parseInt, so a value above 2147483647, such as a
				// FileSize of 3000000000, throws NumberFormatException and aborts the parse.
				contentsNew.fileType = Integer.parseInt(value);
			}
			else if (name.equals("Product")) {
				// Boolean.valueOf yields true only for true in any letter case; any other text
				// gives false.
				contentsNew.product = Boolean.valueOf(value);
			}
			else if (name.equals("Title")) {
				contentsNew.title = value;
			}
			else if (name.equals("Author")) {
				contentsNew.author = value;
			}
			else if (name.equals("Keywords")) {
				contentsNew.keywords = value;
			}
			else if (name.equals("DistributorName")) {
				contentsNew.distributorName = value;
			}
			else if (name.equals("DistributorURL")) {
				contentsNew.distributorURL = value;
			}
			else if (name.equals("FileSize")) {
				contentsNew.fileSize = Integer.parseInt(value);
			}
			else if (name.equals("OriginalFileName")) {
				contentsNew.originalFileName = value;
			}
			else if (name.equals("PageCount")) {
				contentsNew.pageCount = Integer.parseInt(value);
			}
			else if (name.equals("CRC32")) {
				contentsNew.crc32 = value;
			}
			else if (name.equals("DownloadDate")) {
				contentsNew.downloadDate = value;
			}
			else if (name.equals("LastAccessDate")) {
				contentsNew.lastAccessDate = value;
			}
			else if (name.equals("LastModify")) {
				contentsNew.lastModify = value;
			}
			else if (name.equals("LabelID")) {
				contentsNew.labelID = value;
			}
			else if (name.equals("NavigateMessage")) {
				contentsNew.navigateMessage = value;
			}
			else if (name.equals("NavigateUrl")) {
				contentsNew.navigateURL = value;
			}
			else if (name.equals("SalesID")) {
				if (contentsNew.salesIDList == null) contentsNew.salesIDList = new ArrayList<String>();
				contentsNew.salesIDList.add(value);
			}
			else if (name.equals("ContentsURL")) {
				contentsNew.contentsURL = value;
			}
			else if (name.equals("ThumbURL")) {
				contentsNew.thumbURL = value;
			}
			else if (name.equals("ViewerType")) {
				contentsNew.viewerType = value;
			}
			else if (name.equals("Annotation")) {
				contentsNew.annotation = Integer.parseInt(value);
			}
			else if (name.equals("TitleKana")) {
				contentsNew.title_kana = value;
			}
			else if (name.equals("AuthorKana")) {
				contentsNew.author_kana = value;
			}
			else if (name.equals("Param1")) {
				contentsNew.param_1 = value;
			}
			else if (name.equals("Param2")) {
				contentsNew.param_2 = value;
			}
			else if (name.equals("Param3")) {
				contentsNew.param_3 = value;
			}
			else if (name.equals("Param4")) {
				contentsNew.param_4 = value;
			}
			else if (name.equals("Param5")) {
				contentsNew.param_5 = value;
			}
			else if (name.equals("LoggingTag")) {
				contentsNew.loggingTag = value;
			}
		}
		return contentsNew;
	}
	
	/**
	 * Same scheme as getContentsNewFromNameValueList over the update field set; file-detail names
	 * such as FileSize or PageCount match nothing here and are dropped.
	 */
	private static ContentsUpdate getContentsUpdateFromNameValueList(ArrayList<NameValuePair> nameValuePairList) {
		ContentsUpdate contentsUpdate = new ContentsUpdate();
		for (NameValuePair nameValuePair: nameValuePairList) {
			String name = StringUtil.removeParentTagName(nameValuePair.getName());
			String value = nameValuePair.getValue();
			if (name.equals("DownloadID")) {
				contentsUpdate.downloadID = value;
			}
			else if (name.equals("ContentsID")) {
				contentsUpdate.contentsID = value;
			}
			else if (name.equals("FileType")) {
				contentsUpdate.fileType = Integer.parseInt(value);
			}
			else if (name.equals("Product")) {
				contentsUpdate.product = Boolean.valueOf(value);
			}
			else if (name.equals("Title")) {
				contentsUpdate.title = value;
			}
			else if (name.equals("Author")) {
				contentsUpdate.author = value;
			}
			else if (name.equals("Keywords")) {
				contentsUpdate.keywords = value;
			}
			else if (name.equals("DistributorName")) {
				contentsUpdate.distributorName = value;
			}
			else if (name.equals("DistributorURL")) {
				contentsUpdate.distributorURL = value;
			}
			else if (name.equals("LastAccessDate")) {
				contentsUpdate.lastAccessDate = value;
			}
			else if (name.equals("LastModify")) {
				contentsUpdate.lastModify = value;
			}
			else if (name.equals("DeleteFlag")) {
				contentsUpdate.deleteFlag = Boolean.valueOf(value);
			}
			else if (name.equals("LabelID")) {
				contentsUpdate.labelID = value;
			}
			else if (name.equals("NavigateMessage")) {
				contentsUpdate.navigateMessage = value;
			}
			else if (name.equals("NavigateUrl")) {
				contentsUpdate.navigateURL = value;
			}
			else if (name.equals("SalesID")) {
				if (contentsUpdate.salesIDList == null) contentsUpdate.salesIDList = new ArrayList<String>();
				contentsUpdate.salesIDList.add(value);
			}
			else if (name.equals("ContentsURL")) {
				contentsUpdate.contentsURL = value;
			}
			else if (name.equals("ThumbURL")) {
				contentsUpdate.thumbURL = value;
			}
			else if (name.equals("ViewerType")) {
				contentsUpdate.viewerType = value;
			}
			else if (name.equals("Annotation")) {
				contentsUpdate.annotation = Integer.parseInt(value);
			}
			else if (name.equals("TitleKana")) {
				contentsUpdate.title_kana = value;
			}
			else if (name.equals("AuthorKana")) {
				contentsUpdate.author_kana = value;
			}
			else if (name.equals("Param1")) {
				contentsUpdate.param_1 = value;
			}
			else if (name.equals("Param2")) {
				contentsUpdate.param_2 = value;
			}
			else if (name.equals("Param3")) {
				contentsUpdate.param_3 = value;
			}
			else if (name.equals("Param4")) {
				contentsUpdate.param_4 = value;
			}
			else if (name.equals("Param5")) {
				contentsUpdate.param_5 = value;
			}
			else if (name.equals("LoggingTag")) {
				contentsUpdate.loggingTag = value;
			}
		}
		return contentsUpdate;
	}
	
	/**
	 * Maps a License group the same way: exact names after removeParentTagName, unknown names
	 * skipped, and a later duplicate overwriting the earlier value.
	 */
	private static License getLicenseFromNameValueList(ArrayList<NameValuePair> nameValuePairList) {
		License license = new License();
		for (NameValuePair nameValuePair: nameValuePairList) {
			String name = StringUtil.removeParentTagName(nameValuePair.getName());
			String value = nameValuePair.getValue();
			if (name.equals("Key")) {
				license.key = value;
			}
			else if (name.equals("DownloadID")) {
				license.downloadID = value;
			}
			else if (name.equals("SharedDevice")) {
				// SharedDevice, Browse and Print text is each passed unchanged to
				// CountData.parseString.
				license.sharedDevice = CountData.parseString(value);
			}
			else if (name.equals("Browse")) {
				license.browse = CountData.parseString(value);
			}
			else if (name.equals("Print")) {
				license.print = CountData.parseString(value);
			}
			else if (name.equals("InvalidPlatform")) {
				license.invalidPlatform = value;
			}
			else if (name.equals("ExpiryDate")) {
				license.expiryDate = value;
			}
			else if (name.equals("DecryptFileAllow")) {
				license.decryptFileAllow = Boolean.valueOf(value);
			}
			else if (name.equals("DecryptFileEmbedData")) {
				license.decryptEmbedData = value;
			}
		}
		return license;
	}
	
	/**
	 * Runs after parsing, so a rejected reply has already been logged in full.
	 */
	private static void checkStatus(net.calmera.bookend.sdk.server.api.GetContents.Response response) throws ApiErrorException {
		// 11000 and 11001 are the accepted status codes
		if (response.status != 11000 &&
				response.status != 11001) {
			// Any other code throws, carrying the API name, the code and the server's description
			// for the caller to report.
			throw new ApiErrorException(apiName, response.status, response.statusDescription);
		}
	}
}
