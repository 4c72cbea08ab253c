/*
 * Asks the Bookend server for the newest version of a program. It sends program type, OS, device
 * OS version, current version, library ID and token. The first exec fills a Param from Android
 * Build values and delegates to the second. That one builds request pairs, sends them, maps the
 * flat reply into a Response and runs checkStatus, throwing ApiErrorException unless the status is
 * 40000. Fields are read as plain strings except status and forceUpdate.
 */
package net.calmera.bookend.sdk.server.api;

import android.os.Build;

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
 * プログラム種別、OS、バージョン等を送信し、<br>
 * サーバから最新のバージョン情報を取得します。
 *
 */
public class GetVersion {
    /** BookendAPI名 */
    private static final String apiName = "GetVersion";

    /**
     * バージョンを取得する
     *
     * @param program       プログラム種別
     * @param version       プログラムのバージョン
     * @param libraryID     ライブラリID
     * @param token         トークン
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                              Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(String program, String version, String libraryID, String token, int userID,
            NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        Param param = new Param();

        param.program = program;
        // OS is fixed to "ANDROID" on this path.
        param.os = "ANDROID";
        // Joins the device name and Android release with a comma, e.g. device "generic" and
        // release "13" give "generic,13".
        param.osVersion = Build.DEVICE + "," + Build.VERSION.RELEASE;
        param.version = version;
        param.libraryID = libraryID;
        param.token = token;

        return exec(param, userID, networkSetting);
    }

    /**
     * バージョンを取得する
     *
     * @param param         パラメータ                  Param
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                              Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(Param param, int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // パラメータの設定
        final ArrayList<NameValuePair> aParam = getParam(param);
        // Empty fields are dropped by getParam, so a null token or library ID simply does not
        // appear in the request.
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
        /** プログラム種別 */
        public String program;

        /** OS種別 */
        public String os;

        /** OSバージョン */
        public String osVersion;

        /** プログラムバージョン */
        public String version;

        /** ライブラリID */
        public String libraryID;

        /** トークン */
        public String token;

        @Override
        public String toString() {
            return "Param{" +
                    "program='" + program + '\'' +
                    ", os='" + os + '\'' +
                    ", osVersion='" + osVersion + '\'' +
                    ", version='" + version + '\'' +
                    ", libraryID='" + libraryID + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    /** レスポンス */
    public static class Response {
        /**
         * レスポンスステータス<br>
         * <br>
         * 正常の場合は以下のステータスが返ります。<br>
         * 40000: OK<br>
         */
        public Integer status;

        /** ステータス説明 */
        public String statusDescription;

        /** バージョン */
        public String version;

        /** 参照先URL */
        public String referURL;

        /** ダウンロード URL */
        public String downloadURL;

        /** 強制アップデート true は強制アップデートを意味します。 */
        public Boolean forceUpdate;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription + ", version=" + version
                    + ", referURL=" + referURL + ", downloadURL=" + downloadURL + ", forceUpdate=" + forceUpdate + "]";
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

        // Pairs are added in a fixed order, Program, OS, OSVersion, Version, LibraryID, Token, and
        // each only when StringUtil.isNotEmpty holds for it.
        ArrayList<NameValuePair> aParam = new ArrayList<NameValuePair>();

        if (StringUtil.isNotEmpty(parameter.program)) {
            aParam.add(new NameValuePair(ParamName.PROGRAM, parameter.program));
        }
        if (StringUtil.isNotEmpty(parameter.os)) {
            aParam.add(new NameValuePair(ParamName.OS, parameter.os));
        }
        if (StringUtil.isNotEmpty(parameter.osVersion)) {
            aParam.add(new NameValuePair(ParamName.OS_VERSION, parameter.osVersion));
        }
        if (StringUtil.isNotEmpty(parameter.version)) {
            aParam.add(new NameValuePair(ParamName.VERSION, parameter.version));
        }
        if (StringUtil.isNotEmpty(parameter.libraryID)) {
            aParam.add(new NameValuePair(ParamName.LIBRARY_ID, parameter.libraryID));
        }
        if (StringUtil.isNotEmpty(parameter.token)) {
            aParam.add(new NameValuePair(ParamName.TOKEN, parameter.token));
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

        final HashMap<String, String> hashResponse = BookendServerResponse.getResponseHashMap(request.getXmlPullParser());

        final Response response = new Response();

        // Throws NumberFormatException if Status is missing or non-numeric, before any status
        // check.
        response.status = Integer.parseInt(hashResponse.get("Status"));
        response.statusDescription = hashResponse.get("StatusDescription");
        // Version, ReferURL and DownloadURL are null when the server leaves them out.
        response.version = hashResponse.get("Version");
        response.referURL = hashResponse.get("ReferURL");
        response.downloadURL = hashResponse.get("DownloadURL");
        // Boolean.parseBoolean yields true only for "true" in any letter case and false for null
        // or anything else, so forceUpdate is never null after parsing.
        response.forceUpdate = Boolean.parseBoolean(hashResponse.get("ForceUpdate"));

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
        // Only 40000 is treated as success.
        if (response.status.intValue() == 40000) {
            // status = 40000 success
        } else {
            throw new ApiErrorException(apiName, response.status.intValue(), response.statusDescription);
        }
    }

}
