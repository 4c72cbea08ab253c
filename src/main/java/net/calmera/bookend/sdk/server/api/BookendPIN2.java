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
 * BookendPIN2API
 */
public class BookendPIN2 {

    /**
     * Appended to the base URL as the API path, and also used as the ApiErrorException message.
     */
    private final static String apiName = "BookendPIN2";

    /**
     * Execute BookendPIN2API. Status 60000 means success.
     * @param param parameter object or null
     * @param environment environment value
     * @param networkSetting network setting or null
     * @return response object
     * @throws IOException IO error occurred
     * @throws XmlPullParserException
     * @throws ApiErrorException thrown when API returns error status
     * @throws HttpErrorException http error occurred
     */
    public static Response exec(Param param, int environment, NetworkSetting networkSetting) throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // Get post parameters
        ArrayList<NameValuePair> params = getParam(param);
        // Logs every posted pair, including PIN and CheckCode, as it is.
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

        // Set PIN
        if (StringUtil.isNotEmpty(param.pin)) {
            // PIN is posted as the string given, without conversion.
            params.add(new NameValuePair("PIN", param.pin));
        }

        // Set User ID
        if (StringUtil.isNotEmpty(param.userID)) {
            params.add(new NameValuePair("UserID", param.userID));
        }

        // Set Check Code
        if (StringUtil.isNotEmpty(param.checkCode)) {
            params.add(new NameValuePair("CheckCode", param.checkCode));
        }

        // Set Owner ID
        if (param.ownerID != null){
            // Only null is skipped here, so an ownerID of 0 is still sent.
            params.add(new NameValuePair("OwnerID", String.valueOf(param.ownerID)));
        }

        return params;
    }

    /**
     * Build response object as analyzed from Http response.
     * @param httpRequest HttpRequest object as a response of BookendPIN2API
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
        // User ID
        response.userID = responseList.get("UserID");
        // PIN
        response.pin = responseList.get("PIN");

        return response;
    }

    /**
     * Check status value and throw exception if fail status is returned from API.
     * @param response response object
     * @throws ApiErrorException throw when fail status is returned
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        // 60000 is the only status that is accepted; any other status throws with the API name as
        // the message.
        if (response.status != 60000)
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
    }

    //==============================================================================================================
    /**
     * Parameter objects for request.
     */
    public static class Param {

        /**
         * PIN.
         */
        public String pin;

        /**
         * User ID. (Optional)
         */
        public String userID;

        /**
         * Check Code. (Optional)
         */
        public String checkCode;

        /**
         * Owner ID. (Optional)
         */
        public Integer ownerID;

        @Override
        public String toString() {
            return "Param [pin=" + pin + ", userID=" + userID
                    + ", checkCode=" + checkCode + ", ownerID=" + ownerID + "]";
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

        /**
         * User ID
         */
        public String userID;

        /**
         * PIN
         */
        public String pin;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription
                    + ", pin=" + pin + ", userID=" + userID + "]";
        }
    }

}
