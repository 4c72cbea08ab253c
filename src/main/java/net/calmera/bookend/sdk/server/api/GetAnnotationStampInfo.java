/*
 * Requests annotation stamp information and returns a download URL from the server's XML reply.
 * exec follows the same steps as the other calls. Param fields become form pairs, and
 * BookendServerRequest.exec sends them under the path-like name api/v1.0/GetAnnotationStampInfo.
 * The reply is flattened into a map, and a status other than 19400 raises ApiErrorException. The
 * Java field names use Id, but the names sent are LibraryID and UserID.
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

public class GetAnnotationStampInfo {

    /**
     * Unlike the plain names in the other calls, this value carries a path prefix and is passed to
     * BookendServerRequest.exec unchanged.
     */
    private static final String apiName = "api/v1.0/GetAnnotationStampInfo";

    public static class Param {
        public String libraryId;
        public String accessCode;
        public String userId;
        public String lastSyncDate;

        @Override
        public String toString() {
            return "Param{" +
                    "libraryId='" + libraryId + '\'' +
                    ", accessCode='" + accessCode + '\'' +
                    ", userId='" + userId + '\'' +
                    ", lastSyncDate='" + lastSyncDate + '\'' +
                    '}';
        }
    }

    public static class Response {
        public Integer status;
        public String statusDescription;
        /**
         * Copied from the DownloadURL key, and null when the reply has none. This call only
         * returns the URL and does not fetch it.
         */
        public String downloadUrl;

        @Override
        public String toString() {
            return "Response{" +
                    "status=" + status +
                    ", statusDescription='" + statusDescription + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    '}';
        }
    }

    public static Response exec(Param prm, int version, NetworkSetting settings) throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
        ArrayList<NameValuePair> param = getParam(prm);
        Logput.d("Parameters: " + param.toString());
        HttpRequest request = BookendServerRequest.exec(apiName, version, settings, param);
        Response response = getResponse(request);
        Logput.d(response.toString());
        checkStatus(response);
        return response;
    }

    private static ArrayList<NameValuePair> getParam(Param prm) {
        // Pairs are appended in the order LibraryID, AccessCode, UserID, LastSyncDate, each only
        // when StringUtil.isNotEmpty accepts its value.
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        if (StringUtil.isNotEmpty(prm.libraryId)) {
            param.add(new NameValuePair("LibraryID", prm.libraryId));
        }
        if (StringUtil.isNotEmpty(prm.accessCode)) {
            param.add(new NameValuePair("AccessCode", prm.accessCode));
        }
        if (StringUtil.isNotEmpty(prm.userId)) {
            param.add(new NameValuePair("UserID", prm.userId));
        }
        if (StringUtil.isNotEmpty(prm.lastSyncDate)) {
            param.add(new NameValuePair("LastSyncDate", prm.lastSyncDate));
        }
        return param;
    }

    private static Response getResponse(HttpRequest request) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = request.getXmlPullParser();
        HashMap<String, String> hashMap = BookendServerResponse.getResponseHashMap(xmlPullParser);
        Response response = new Response();
        // Status must be present and numeric, or parseInt throws NumberFormatException before
        // checkStatus is reached.
        response.status = Integer.parseInt(hashMap.get("Status"));
        response.statusDescription = hashMap.get("StatusDescription");
        response.downloadUrl = hashMap.get("DownloadURL");
        return response;
    }

    private static void checkStatus(Response response) throws ApiErrorException {
        // Only 19400 is accepted, so a caller that receives a Response can rely on its status
        // being 19400. downloadUrl itself is not checked and may still be null.
        if (response.status.intValue() != 19400) {
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
        }
    }
}
