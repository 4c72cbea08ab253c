/*
 * Obtains a user ID from the Bookend server, optionally asking it to create one. exec builds
 * request pairs from Param and sends them under a path-style API name. It reads Status,
 * StatusDescription and UserID from the flat response map and accepts either 82000 or 82001 as
 * success. Any other status raises ApiErrorException after the response has been logged.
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

import org.xmlpull.v1.XmlPullParserException;

/**
 * ユーザーID を取得する
 *
 */
public class GetUserID {
    /** BookendAPI名 */
    private static final String apiName = "client/api/v1.0/GetUserID";

    /**
     * ユーザーIDを取得
     *
     * @param param         パラメータ                  Param
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス　 Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(Param param, int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // パラメータの設定
        final ArrayList<NameValuePair> aParam = getParam(param);
        // Only non-empty string fields appear here, plus Create when it was requested.
        Logput.d("Parameters: " + aParam.toString());

        // BookendServerAPIへリクエストを送信
        final HttpRequest request = BookendServerRequest.exec(apiName, userID, networkSetting, aParam);

        // HTTPリクエストの結果より、レスポンスを取得
        final Response aResp = getResponse(request);
        Logput.d(aResp.toString());

        // レスポンスステータスが正常か否かの判定
        checkStatus(aResp);

        // レスポンスを返す
        return aResp;
    }

    /** パラメータ */
    public static class Param {
        /** ライブラリID */
        public String libraryID;

        /** アクセスコード */
        public String accessCode;

        /** メールアドレス */
        public String mailAddress;

        /** true の場合のみ「Create」パラメータを送信する */
        public boolean create;

        @Override
        public String toString() {
            return "Param [libraryID=" + libraryID + ", accessCode=" + accessCode + ", mailAddress=" + mailAddress
                    + ", create=" + create + "]";
        }
    }

    /** レスポンス */
    public static class Response {
        /**
         * レスポンスステータス<br>
         * <br>
         * 正常の場合は以下のいずれかのステータスが返ります。<br>
         * 82000<br>
         * 82001<br>
         */
        public Integer status;

        /** ステータス説明 */
        public String statusDescription;

        /** ユーザーID */
        public String userID;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription + ", userID=" + userID
                    + "]";
        }
    }

    // Private Methods -----------------------------------------------------------------------------------------------
    /**
     * パラメータ部を取得する
     *
     * @param parameter パラメータ
     * @return リクエストパラメータ ArrayList<NameValuePair>
     */
    private static ArrayList<NameValuePair> getParam(Param parameter) {
        ArrayList<NameValuePair> aParam = new ArrayList<NameValuePair>();

        if (StringUtil.isNotEmpty(parameter.libraryID)) {
            aParam.add(new NameValuePair(ParamName.LIBRARY_ID, parameter.libraryID));
        }
        if (StringUtil.isNotEmpty(parameter.accessCode)) {
            aParam.add(new NameValuePair(ParamName.ACCESS_CODE, parameter.accessCode));
        }
        if (StringUtil.isNotEmpty(parameter.mailAddress)) {
            aParam.add(new NameValuePair(ParamName.MAIL_ADDRESS, parameter.mailAddress));
        }
        // The pair is added only when create is true, so the value sent is always "true"; false
        // means Create is left out rather than sent as "false".
        if (parameter.create) {
            aParam.add(new NameValuePair(ParamName.CREATE, parameter.create ? "true" : "false"));
        }
        return aParam;
    }

    /**
     * HTTPリクエストの結果を取得する
     *
     * @param request HTTPリクエスト
     * @return レスポンス Response
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static Response getResponse(HttpRequest request) throws IOException, XmlPullParserException {

        // The map holds one value per key, which suits this reply's single UserID field.
        final HashMap<String, String> hashResponse = BookendServerResponse.getResponseHashMap(request.getXmlPullParser());

        final Response response = new Response();

        // Throws NumberFormatException if Status is missing or non-numeric.
        response.status = Integer.parseInt(hashResponse.get("Status"));
        response.statusDescription = hashResponse.get("StatusDescription");
        // Kept as a String even though exec takes the caller's user ID as an int; a missing
        // element leaves it null.
        response.userID = hashResponse.get("UserID");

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
        // Two codes count as success, 82000 and 82001, and both simply return the response, so a
        // caller who needs to tell them apart must read status itself.
        if (response.status.intValue() == 82000) {
            // status = 82000 success
        } else if (response.status.intValue() == 82001) {
            // status = 82001 success
        } else {
            throw new ApiErrorException(apiName, response.status.intValue(), response.statusDescription);
        }
    }
}
