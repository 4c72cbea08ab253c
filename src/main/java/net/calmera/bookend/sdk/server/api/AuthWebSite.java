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

import org.xmlpull.v1.XmlPullParserException;

/**
 * AuthWebSiteAPI
 */
public class AuthWebSite {

    /**
     * Appended to the base URL as the API path, and also used as the ApiErrorException message.
     */
    private final static String apiName = "AuthWebSite";

    /**
     * Execute AuthWebSiteAPI. Status 75000 means success.
     * @param authKey authentication key
     * @param authKeyID authentication key ID
     * @param webSiteHost IP address, domain/subdomain name
     * @param contentsID content id
     * @param downloadID download id
     * @param environment environment value
     * @param networkSetting network setting or null
     * @return response object
     * @throws IOException IO error occurred
     * @throws XmlPullParserException
     * @throws ApiErrorException thrown when API returns error status
     * @throws HttpErrorException http error occurred
     */
    public static Response exec(String authKey, String authKeyID, String webSiteHost, String contentsID,
                              String downloadID, int environment, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // Set Param
        final Param param = new Param();
        // authKey and authKeyID are sent only when they are non-empty, like the other fields.
        param.authKey = authKey;
        param.authKeyID = authKeyID;
        param.webSiteHost = webSiteHost;
        // ipAddress is derived from webSiteHost here, before the request. Callers of the Param
        // overload must fill ipAddress themselves or it is not sent.
        param.ipAddress = Util.getIPAddressFromHost(webSiteHost);
        param.contentsID = contentsID;
        param.downloadID = downloadID;

        // execute api
        return exec(param, environment, networkSetting);
    }

    /**
     * Execute AuthWebSiteAPI. Status 75000 means success.
     * @param param parameter object or null
     * @param environment environment value
     * @param networkSetting network setting or null
     * @return response object
     * @throws IOException IO error occurred
     * @throws XmlPullParserException
     * @throws ApiErrorException thrown when API returns error status
     * @throws HttpErrorException http error occurred
     */
    public static Response exec(Param param, int environment, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // Get post parameters
        ArrayList<NameValuePair> params = getParam(param);
        // Logs every posted pair, including AuthKey, as it is.
        Logput.d("Parameters: " + params.toString());

        // Request
        HttpRequest httpRequest = BookendServerRequest.exec(apiName, environment, networkSetting, params);

        // Get response
        Response response = getResponse(httpRequest);
        // The response is logged before the status check, so failed responses are logged too.
        Logput.d(response.toString());

        // Check status
        checkStatus(response);

        return response;
    }

    /**
     * Build post data from parameter object.
     * @param param parameter object or null
     * @return post data parameter as pairs
     */
    private static ArrayList<NameValuePair> getParam(Param param) {
        // Fields that are null or empty are left out of the post, not sent as blank values.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Set AuthKey
        if (StringUtil.isNotEmpty(param.authKey)) {
            params.add(new NameValuePair("AuthKey", param.authKey));
        }
        // Set AuthKeyID
        if (StringUtil.isNotEmpty(param.authKeyID)) {
            params.add(new NameValuePair("AuthKeyID", param.authKeyID));
        }
        // Website Host
        if (StringUtil.isNotEmpty(param.webSiteHost)) {
            params.add(new NameValuePair("WebSiteHost", param.webSiteHost));
        }
        // IP address
        if (StringUtil.isNotEmpty(param.ipAddress)) {
            // This is sent only when the host lookup or the caller supplied a non-empty value.
            params.add(new NameValuePair("IPAddress", param.ipAddress));
        }
        // Content ID
        if (StringUtil.isNotEmpty(param.contentsID)) {
            params.add(new NameValuePair("ContentsID", param.contentsID));
        }
        // Download ID
        if (StringUtil.isNotEmpty(param.downloadID)) {
            params.add(new NameValuePair("DownloadID", param.downloadID));
        }

        return params;
    }

    /**
     * Build response object as analyzed from Http response.
     * @param httpRequest HttpRequest object as a response of AuthWebSiteAPI
     * @return response object
     * @throws IOException throw when parsing xml pull parser is failed
     * @throws XmlPullParserException
     */
    private static Response getResponse(HttpRequest httpRequest) throws IOException, XmlPullParserException {
        // Keys are the XML tag names. A tag missing from the response gives null for that field.
        HashMap<String, String> responseList = BookendServerResponse.getResponseHashMap(httpRequest.getXmlPullParser());
        Response response = new Response();

        // Status
        response.status = Integer.parseInt(responseList.get("Status"));
        // Status Description
        response.statusDescription = responseList.get("StatusDescription");

        return response;
    }

    /**
     * Check status value and throw exception if fail status is returned from API.
     * @param response response object
     * @throws ApiErrorException throw when fail status is returned
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        // 75000 is the only status that is accepted; any other status, including another
        // 2xxxx-style code, throws.
        if (response.status != 75000)
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
    }

    //==============================================================================================================
    /**
     * Parameter objects for request.
     */
    public static class Param {

        /**
         * Authentication key.
         */
        public String authKey;

        /**
         * Authentication key ID.
         */
        public String authKeyID;

        /**
         * IP address, domain/subdomain name. (Optional)
         */
        public String webSiteHost;

        /**
         * IP address. (Optional)
         */
        public String ipAddress;

        /**
         * Content ID. (Optional)
         */
        public String contentsID;

        /**
         * Download ID. (Optional)
         */
        public String downloadID;

        @Override
        public String toString() {
            return "Param [authKey=" + authKey + ", authKeyID=" + authKeyID + ", webSiteHost=" + webSiteHost
                    + ", ipAddress=" + ipAddress + ", contentsID=" + contentsID
                    + ", downloadID=" + downloadID + "]";
        }
    }

    /**
     * Response object to return.
     */
    public static class Response {
        /**
         * Status
         */
        public Integer status;

        /**
         * Status description
         */
        public String statusDescription;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription + "]";
        }
    }
}
