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
 * ChangeUserIdAPI
 */
public class ChangeUserId {

    /**
     * Appended to the base URL as the API path, and also used as the ApiErrorException message.
     */
    private final static String apiName = "ChangeUserId";

    /**
     * Execute ChangeUserIdAPI. Status 26000 means success.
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
        // Logs every posted pair, including both user IDs, as it is.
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
        // Fields that are null or empty are left out of the post. A call with all fields empty
        // still posts an empty request.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Library ID
        if (StringUtil.isNotEmpty(param.libraryID)){
            params.add(new NameValuePair("LibraryID", param.libraryID));
        }

        // User ID before change
        if (StringUtil.isNotEmpty(param.orgUserID)){
            // OrgUserID and NewUserID are independent here; either one can be sent without the
            // other.
            params.add(new NameValuePair("OrgUserID", param.orgUserID));
        }

        // User ID after change
        if (StringUtil.isNotEmpty(param.newUserID)){
            params.add(new NameValuePair("NewUserID", param.newUserID));
        }

        return params;
    }

    /**
     * Build response object as analyzed from Http response.
     * @param httpRequest HttpRequest object as a response of ChangeUserIdAPI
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
        // Access Code
        response.accessCode = responseList.get("AccessCode");

        return response;
    }

    /**
     * Check status value and throw exception if fail status is returned from API.
     * @param response response object
     * @throws ApiErrorException throw when fail status is returned
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        // 26000 is the only status that is accepted; any other status throws with the API name as
        // the message.
        if (response.status != 26000)
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
    }

    //==============================================================================================================
    /**
     * Parameter objects for request.
     */
    public static class Param {

        /**
         * Library ID. (Optional)
         */
        public String libraryID;

        /**
         * User ID before change. (Optional)
         */
        public String orgUserID;

        /**
         * User ID after change. (Optional)
         */
        public String newUserID;

        @Override
        public String toString() {
            return "Param [libraryID=" + libraryID + ", orgUserID=" + orgUserID
                    + ", newUserID=" + newUserID + "]";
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
         * Access code
         */
        public String accessCode;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription
                    + ", accessCode=" + accessCode + "]";
        }
    }
}
