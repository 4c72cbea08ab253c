/*
 * Calls the Reset API on the chosen server with a library ID and an optional all-reset flag. exec
 * builds the pairs with getParam and sends them through BookendServerRequest.exec. getResponse
 * reads the XML reply into a map, and checkStatus throws ApiErrorException for any status other
 * than 22000. Only Status and StatusDescription are read from the reply.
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

public class Reset {
    private static final String apiName = "Reset";

    public static Response exec(Param param, int serverId,
                                NetworkSetting setting) throws IOException,
            XmlPullParserException, ApiErrorException, HttpErrorException {
        ArrayList<NameValuePair> paramList = getParam(param);

        // Logged before the request, so the parameters show up even when the call later fails.
        Logput.d("Parameters: " + paramList.toString());

        HttpRequest request = BookendServerRequest.exec(apiName, serverId,
                setting, paramList);

        Response response = getResponse(request);

        Logput.d(response.toString());

        checkStatus(response);

        return response;
    }

    private static ArrayList<NameValuePair> getParam(Param param) {
        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

        // LibraryID is dropped when StringUtil.isNotEmpty rejects it. AllReset is dropped when
        // null; otherwise String.valueOf sends it as "true" or "false".
        if (StringUtil.isNotEmpty(param.libraryID))
            paramList.add(new NameValuePair("LibraryID", param.libraryID));
        if (param.allReset != null)
            paramList.add(new NameValuePair("AllReset", String
                    .valueOf(param.allReset)));

        return paramList;
    }

    private static Response getResponse(HttpRequest request)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = request.getXmlPullParser();

        HashMap<String, String> responseMap = BookendServerResponse
                .getResponseHashMap(parser);

        Response response = new Response();
        // A reply with no Status entry makes Integer.parseInt throw NumberFormatException before
        // checkStatus runs.
        response.status = Integer.parseInt(responseMap.get("Status"));
        response.statusDescription = responseMap.get("StatusDescription");

        return response;
    }

    private static void checkStatus(Response response) throws ApiErrorException {
        // 22000 is the only status this call accepts. exec still logs the reply fields before this
        // check throws.
        int expectedCode = 22000;
        if (response.status != expectedCode)
            throw new ApiErrorException(apiName, response.status,
                    response.statusDescription);
    }

    public static class Param {
        public String libraryID;
        /**
         * Boxed so that null means "do not send", which is distinct from false.
         */
        public Boolean allReset;


        @Override
        public String toString() {
            return "Param [libraryID=" + libraryID + ", allReset=" + allReset
                    + "]";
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
}
