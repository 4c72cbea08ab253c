/*
 * Asks the Bookend server for its current time. exec sends a GetTime request with no extra
 * parameters, and getResponse reads Status, StatusDescription and Time from the flat map that
 * BookendServerResponse builds from the XML. checkStatus then throws ApiErrorException unless the
 * status is 30000.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.HashMap;

import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.BookendServerResponse;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバ時間を取得します。
 *
 */
public class GetTime {
    /** BookendAPI名 */
    private static final String apiName = "GetTime";

    /**
     * サーバ時間を取得します。
     *
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                              Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // BookendServerAPIへリクエストを送信
        final HttpRequest request = BookendServerRequest.exec(apiName, userID, networkSetting);

        // HTTPリクエストの結果より、レスポンスを取得
        final Response aResp = getResponse(request);
        // Logged before the status check, so failing replies are recorded too.
        Logput.d(aResp.toString());

        // レスポンスステータスが正常か否かの判定
        checkStatus(aResp);

        // レスポンスを返す
        return aResp;
    }

    /** レスポンス */
    public static class Response {
        public Integer status;
        public String statusDescription;
        /**
         * Kept as the raw server string; no date parsing is done here.
         */
        public String time;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription + ", time=" + time + "]";
        }
    }

    // Private Methods -----------------------------------------------------------------------------------------------
    /**
     * HTTPリクエストの結果を取得する
     *
     * @param request HTTPリクエスト
     * @return レスポンス Response
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static Response getResponse(HttpRequest request) throws IOException, XmlPullParserException {

        // A HashMap keeps one value per key, so the reply is read as single fields rather than
        // repeated groups.
        final HashMap<String, String> hashResponse = BookendServerResponse.getResponseHashMap(request.getXmlPullParser());

        final Response response = new Response();

        // Integer.parseInt throws NumberFormatException if Status is absent or non-numeric, so
        // exec fails before checkStatus runs.
        response.status = Integer.parseInt(hashResponse.get("Status"));
        response.statusDescription = hashResponse.get("StatusDescription");
        response.time = hashResponse.get("Time");

        return response;
    }

    /**
     * レスポンスステータスが正常か否かの判定を行う。
     * 正常ならなにもせず、異常の場合は<br>
     * ApiErrorException をスローする。
     *
     * @param response
     *            レスポンス　{@link Response}
     * @throws ApiErrorException
     */
    private static void checkStatus(Response response) throws ApiErrorException {
        // Only 30000 counts as success for this API.
        if (response.status.intValue() == 30000) {
            // status = 30000 success
        } else {
            throw new ApiErrorException(apiName, response.status.intValue(), response.statusDescription);
        }
    }
}
