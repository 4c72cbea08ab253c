/*
 * Registers a code with the owner/redeem/v1/register endpoint and returns the reply, read as JSON.
 * exec runs getParam, BookendServerRequest.exec, getResponse and checkStatus in that order,
 * logging the parameters and the parsed Response along the way. Unlike the XML-based calls beside
 * it, this one reads the reply body whole, decodes it as UTF-8 and parses it with org.json.
 * Success means a Status of 0.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRedeemCode {
    /**
     * Path-like endpoint name handed to BookendServerRequest.exec and reported in
     * ApiErrorException.
     */
    private static final String apiName = "owner/redeem/v1/register";

    public static Response exec(Param param, int serverId,
                                NetworkSetting setting) throws IOException,
            JSONException, ApiErrorException, HttpErrorException {
        ArrayList<NameValuePair> paramList = getParam(param);

        Logput.d("Parameters: " + paramList.toString());

        HttpRequest request = BookendServerRequest.exec(apiName, serverId,
                setting, paramList);

        Response response = getResponse(request);

        Logput.d(response.toString());

        checkStatus(response);

        return response;
    }

    /**
     * Each of the five string fields is sent only when StringUtil.isNotEmpty accepts it, so an
     * unset field is left out rather than sent empty.
     */
    private static ArrayList<NameValuePair> getParam(Param param) {
        ArrayList<NameValuePair> paramList = new ArrayList<>();

        if (StringUtil.isNotEmpty(param.libraryID))
            paramList.add(new NameValuePair("LibraryID", param.libraryID));
        if (StringUtil.isNotEmpty(param.userID))
            paramList.add(new NameValuePair("UserID", param.userID));
        if (StringUtil.isNotEmpty(param.accessCode))
            paramList.add(new NameValuePair("AccessCode", param.accessCode));
        if (StringUtil.isNotEmpty(param.code))
            paramList.add(new NameValuePair("Code", param.code));
        if (StringUtil.isNotEmpty(param.name))
            paramList.add(new NameValuePair("Name", param.name));

        return paramList;
    }

    private static Response getResponse(HttpRequest request)
            throws IOException, JSONException {
        byte[] data = request.readResponseData();

        // The bytes are decoded as UTF-8 explicitly, so the result does not depend on the platform
        // charset. Malformed JSON raises JSONException from the constructor.
        JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));

        Response response = new Response();
        // optInt and optString supply defaults when a key is missing. A reply without Status
        // yields -1, which checkStatus then rejects.
        response.status = jsonObject.optInt("Status", -1);
        response.statusDescription = jsonObject.optString("StatusDescription", "");
        // type and subscriptionName are filled only when their wrapper object is present. Without
        // Redeem, type keeps the int default 0; with Redeem but no type key, it becomes -1.
        // getJSONObject throws JSONException if the key holds something other than an object.
        if(jsonObject.has("Redeem")){
            response.type = jsonObject.getJSONObject("Redeem").optInt("type", -1);
        }
        if(jsonObject.has("SubscriptionGroup")){
            response.subscriptionName = jsonObject.getJSONObject("SubscriptionGroup").optString("subscriptionName");
        }

        return response;
    }

    /**
     * Only status 0 passes. Any other value, including the -1 default, throws with the server's
     * description.
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        int expectedCode = 0;
        if (response.status != expectedCode)
            throw new ApiErrorException(apiName, response.status,
                    response.statusDescription);
    }

    public static class Param {
        public String libraryID;
        public String userID;
        public String accessCode;
        public String code;
        public String name;


        @Override
        public String toString() {
            return "Param{" +
                    "libraryID='" + libraryID + '\'' +
                    ", userID='" + userID + '\'' +
                    ", accessCode='" + accessCode + '\'' +
                    ", code='" + code + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Response {

        public Integer status;
        public String statusDescription;
        public int type;
        public String subscriptionName;

        @Override
        public String toString() {
            return "Response{" +
                    "status=" + status +
                    ", statusDescription='" + statusDescription + '\'' +
                    ", type=" + type +
                    ", subscriptionName='" + subscriptionName + '\'' +
                    '}';
        }
    }
}
