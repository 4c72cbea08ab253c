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
 * BookendMailAPI
 */
public class BookendMail {

    /**
     * Appended to the base URL as the API path, and also used as the ApiErrorException message.
     */
    private final static String apiName = "BookendMail";

    /**
     * Execute BookendMailAPI. Status 73000 means success.
     * @param mailAddress mail address string
     * @param pin PIN flag
     * @param ownerID owner id
     * @param environment environment value
     * @param networkSetting network setting or null
     * @return response object
     * @throws IOException IO error occurred
     * @throws XmlPullParserException
     * @throws ApiErrorException thrown when API returns error status
     * @throws HttpErrorException http error occurred
     */
    public static Response exec(String mailAddress, Boolean pin, int ownerID, int environment, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // Set Param
        final Param param = new Param();
        // An empty mailAddress is not sent at all, because getParam skips empty strings.
        param.mailAddress = mailAddress;
        param.pin = pin;
        // Language is always taken from Util.getLanguage, not from the caller. It is omitted only
        // when that call returns null or an empty string.
        param.language = Util.getLanguage();
        // The int parameter is boxed, so it is never null, and this overload always sends OwnerID.
        param.ownerID = ownerID;

        // execute api
        return exec(param, environment, networkSetting);
    }

    /**
     * Execute BookendMailAPI. Status 73000 means success.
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
        // Logs every posted pair, including MailAddress, as it is.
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

        // Set Mail Address
        if (StringUtil.isNotEmpty(param.mailAddress)) {
            params.add(new NameValuePair("MailAddress", param.mailAddress));
        }
        // Set PIN
        if (param.pin != null) {
            // Sent as "true" or "false". A null pin leaves PIN out entirely.
            params.add(new NameValuePair("PIN", Boolean.toString(param.pin)));
        }
        // Set Language
        if (StringUtil.isNotEmpty(param.language)) {
            params.add(new NameValuePair("Language", param.language));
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
     * @param httpRequest HttpRequest object as a response of BookendMailAPI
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
        // Check Code
        response.checkCode = responseList.get("CheckCode");

        return response;
    }

    /**
     * Check status value and throw exception if fail status is returned from API.
     * @param response response object
     * @throws ApiErrorException throw when fail status is returned
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        // 73000 is the only status that is accepted; any other status throws with the API name as
        // the message.
        if (response.status != 73000)
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
    }

    //==============================================================================================================
    /**
     * Parameter objects for request.
     */
    public static class Param {

        /**
         * Mail address.
         */
        public String mailAddress;

        /**
         * PIN flag. (Optional)
         */
        public Boolean pin;

        /**
         * Requested language string. (Optional)
         */
        public String language;

        /**
         * Owner ID. (Optional)
         */
        public Integer ownerID;

        @Override
        public String toString() {
            return "Param [mailAddress=" + mailAddress + ", pin=" + pin
                    + ", language=" + language + ", ownerID=" + ownerID + "]";
        }
    }

    /**
     * Response object to return.
     */
    public static class Response {

        /**
         * Status.
         */
        public Integer status;

        /**
         * Status description.
         */
        public String statusDescription;

        /**
         * Check Code.
         */
        public String checkCode;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription
                    + ", checkCode=" + checkCode + "]";
        }
    }
}
