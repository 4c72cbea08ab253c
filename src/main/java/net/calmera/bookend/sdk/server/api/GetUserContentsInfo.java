/*
 * Looks up one user's content record on the Bookend server by library ID, access code and download
 * ID. exec turns Param into request pairs and sends them. getResponse then walks every parsed
 * group of name-value pairs and copies recognised keys into a flat Response. checkStatus rejects
 * anything but status 19000 with ApiErrorException. Response keys are matched against the same
 * ParamName constants used for request names, so editing a constant there changes both sides.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;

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

/**
 * ユーザーのコンテンツ情報を取得する
 *
 */
public class GetUserContentsInfo {
    /** BookendAPI名 */
    private static final String apiName = "GetUserContentsInfo";

    /**
     * ユーザーのコンテンツ情報を取得する
     *
     * @param param         パラメータ                  Param
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                            Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(Param param, int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // パラメータの設定
        final ArrayList<NameValuePair> aParam = getParam(param);
        // Null or empty Param fields are dropped, so the logged list shows exactly the pairs
        // passed on to the request.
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
        /**
         * All three fields are optional here; each is sent only when StringUtil.isNotEmpty holds
         * for it.
         */
        public String libraryID;
        public String accessCode;
        public String downloadID;

        @Override
        public String toString() {
            return "Param [libraryID=" + libraryID + ", accessCode=" + accessCode + ", downloadID=" + downloadID + "]";
        }
    }

    /** レスポンス */
    public static class Response {
        /**
         * レスポンスステータス<br>
         * <br>
         * 正常の場合は以下のステータスが返ります。<br>
         * 19000: OK<br>
         */
        public Integer status;

        /** ステータス説明 */
        public String statusDescription;

        /**
         * These date fields hold the server's strings as sent, with no parsing.
         */
        public String downloadDate;
        public String lastAccessDate;
        public String lastModify;
        public String labelID;
        public String navigateMessage;
        public String navigateUrl;
        public String loggingTag;

        @Override
        public String toString() {
            return "Response{" +
                    "status=" + status +
                    ", statusDescription='" + statusDescription + '\'' +
                    ", downloadDate='" + downloadDate + '\'' +
                    ", lastAccessDate='" + lastAccessDate + '\'' +
                    ", lastModify='" + lastModify + '\'' +
                    ", labelID='" + labelID + '\'' +
                    ", navigateMessage='" + navigateMessage + '\'' +
                    ", navigateUrl='" + navigateUrl + '\'' +
                    ", loggingTag='" + loggingTag + '\'' +
                    '}';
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
        if (StringUtil.isNotEmpty(parameter.downloadID)) {
            aParam.add(new NameValuePair(ParamName.DOWNLOAD_ID, parameter.downloadID));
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
        // XMLの解析を行う
        XmlPullParser xmlP = request.getXmlPullParser();
        // Advances past START_DOCUMENT so the recursive reader begins at the first element.
        xmlP.next();
        ArrayList<ArrayList<NameValuePair>> aResponseList = new ArrayList<ArrayList<NameValuePair>>();
        BookendServerResponse.getResponseListRecursive(xmlP, aResponseList, "");

        // パラメータの取得と設定を行う
        Response response = new Response();

        // Groups are flattened: every pair in every group is checked, and when a key appears in
        // several groups the last one read wins.
        for (ArrayList<NameValuePair> aResponse : aResponseList) {
            for (NameValuePair pair : aResponse) {
                // Raw names are compared with no parent-tag stripping, so only names that equal a
                // constant exactly are kept; unknown keys are ignored.
                final String key = pair.getName();
                final String val = pair.getValue();

                if (key.equals("Status")) {
                    // A non-numeric Status throws NumberFormatException; a reply with no Status
                    // leaves status null.
                    response.status = Integer.parseInt(val);
                } else if (key.equals("StatusDescription")) {
                    response.statusDescription = val;
                } else if (key.equals(ParamName.DOWNLOAD_DATE)) {
                    response.downloadDate = val;
                } else if (key.equals(ParamName.LAST_ACCESS_DATE)) {
                    response.lastAccessDate = val;
                } else if (key.equals(ParamName.LAST_MODIFY)) {
                    response.lastModify = val;
                } else if (key.equals(ParamName.LABEL_ID)) {
                    response.labelID = val;
                } else if (key.equals(ParamName.NAVIGATE_MESSAGE)) {
                    response.navigateMessage = val;
                } else if (key.equals(ParamName.NAVIGATE_URL)) {
                    response.navigateUrl = val;
                } else if (key.equals(ParamName.LOGGING_TAG)) {
                    response.loggingTag = val;
                }
            }
        }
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
        // Only 19000 passes; other codes raise ApiErrorException with the parsed description.
        if (response.status.intValue() == 19000) {
            // status = 19000 success
        } else {
            throw new ApiErrorException(apiName, response.status.intValue(), response.statusDescription);
        }
    }
}
