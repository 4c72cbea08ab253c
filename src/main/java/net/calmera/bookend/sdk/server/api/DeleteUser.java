/*
 * Calls the client/user/v1/delete endpoint and, unlike the XML-based calls beside it, reads a JSON
 * reply. exec builds form pairs from Param and sends them with BookendServerRequest.exec. It then
 * decodes the raw bytes as UTF-8 JSON and throws ApiErrorException unless Status is 0. Missing
 * JSON fields do not throw; they fall back to defaults, which then feed the status check.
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

public class DeleteUser {

    private static final String apiName = "client/user/v1/delete";

    public static class Param {
        public String userID;
        public String libraryID;
        public String accessCode;
        /**
         * Sent as OwnerID only when greater than zero, so the default 0 leaves it out.
         */
        public int ownerId;
        /**
         * Always sent, as the text true or false.
         */
        public boolean keepUserId;

        @Override
        public String toString() {
            return "Param{" +
                    "userID='" + userID + '\'' +
                    ", libraryID='" + libraryID + '\'' +
                    ", accessCode='" + accessCode + '\'' +
                    ", ownerId=" + ownerId +
                    ", keepUserId=" + keepUserId +
                    '}';
        }
    }

    public static class Response {
        public Integer status;
        public String statusDescription;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription="
                    + statusDescription + "]";
        }
    }

    public static Response exec(Param prm, int version, NetworkSetting settings) throws IOException, JSONException, ApiErrorException, HttpErrorException {
        ArrayList<NameValuePair> param = getParam(prm);
        Logput.d("Parameters: " + param.toString());
        HttpRequest httpRequest = BookendServerRequest.exec(apiName, version, settings, param);
        Response response = getResponse(httpRequest);
        Logput.d(response.toString());
        checkStatus(response);
        return response;
    }

    private static ArrayList<NameValuePair> getParam(Param prm) {
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        if (StringUtil.isNotEmpty(prm.libraryID)) {
            param.add(new NameValuePair("LibraryID", prm.libraryID));
        }
        if (StringUtil.isNotEmpty(prm.userID)) {
            param.add(new NameValuePair("UserID", prm.userID));
        }
        if (StringUtil.isNotEmpty(prm.accessCode)) {
            param.add(new NameValuePair("AccessCode", prm.accessCode));
        }
        if (prm.ownerId > 0) {
            param.add(new NameValuePair("OwnerID", String.valueOf(prm.ownerId)));
        }
        // Unlike the optional fields, KeepUserID is added unconditionally. A Param whose strings
        // are all rejected and whose ownerId is 0 still yields the pair KeepUserID=false.
        param.add(new NameValuePair("KeepUserID", prm.keepUserId ? "true" : "false"));
        return param;
    }

    private static Response getResponse(HttpRequest request) throws IOException, JSONException {
        byte data[] = request.readResponseData();
        // The whole body is read into memory and decoded as UTF-8. A body that is not a JSON
        // object makes the JSONObject constructor throw JSONException.
        JSONObject jsonObject = new JSONObject(new String(data, "UTF-8"));
        Response response = new Response();
        // A missing Status becomes -1 and a missing description becomes an empty string. A reply
        // without Status is therefore reported by checkStatus as error -1 rather than failing
        // during parsing.
        response.status = jsonObject.optInt("Status", -1);
        response.statusDescription = jsonObject.optString("StatusDescription", "");
        return response;
    }

    private static void checkStatus(Response resp) throws ApiErrorException {
        // 0 is the only accepted status here, so the -1 default always throws.
        if (resp.status.intValue() != 0) {
            throw new ApiErrorException(apiName, resp.status, resp.statusDescription);
        }
    }
}
