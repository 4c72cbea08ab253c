/*
 * Requests a content licence from the server and copies the reply's values into a Response. exec
 * builds request pairs from Param and sends them as GetLicense. The reply is read as one flat map
 * from names to values, and the result is logged before the status is checked. Unless the status
 * is 19000, checkStatus throws GetLicenseApiErrorException with the whole parsed Response
 * attached, not just the code and description.
 */
package net.calmera.bookend.sdk.server.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.http.HttpRequest;
import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.server.BookendServerRequest;
import net.calmera.bookend.sdk.server.BookendServerResponse;
import net.calmera.bookend.sdk.server.api.exception.GetLicenseApiErrorException;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

public class GetLicense
{
    private static final String apiName = "GetLicense";


    /**
     * ライセンス取得リクエストを実行します。
     *
     * @param param パラメータ
     * @param bookshelfVersion 本棚バージョン
     * @param networkSetting ネットワーク設定
     * @return レスポンス
     * @throws IOException I/O 例外が発生した場合
     * @throws XmlPullParserException XML 解析例外が発生した場合
     * @throws ApiErrorException ステータスコードが OK 以外だった場合
     * @throws HttpErrorException レスポンスステータスコードが OK 以外だった場合
     */
    public static Response exec(Param param, int bookshelfVersion, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException
    {
        ArrayList<NameValuePair> paramList = getParam(param);
        Logput.d("Parameters: " + paramList.toString());
        HttpRequest response = BookendServerRequest.exec(apiName, bookshelfVersion, networkSetting, paramList);
        Response ret = getResponse(response);
        Logput.d(ret.toString());
        checkStatus(ret);
        return ret;
    }


    /**
     * リクエストに必要な情報をセットします。
     *
     * @param param パラメータ
     * @return NameValuePair のリスト
     */
    private static ArrayList<NameValuePair> getParam(Param param)
    {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        // Each identifier is sent only when StringUtil.isNotEmpty accepts it.
        if (StringUtil.isNotEmpty(param.libraryID)) list.add(new NameValuePair("LibraryID", param.libraryID));
        if (StringUtil.isNotEmpty(param.accessCode)) list.add(new NameValuePair("AccessCode", param.accessCode));
        if (StringUtil.isNotEmpty(param.downloadID)) list.add(new NameValuePair("DownloadID", param.downloadID));
        if (StringUtil.isNotEmpty(param.contentsID)) list.add(new NameValuePair("ContentsID", param.contentsID));

        // Device details are sent only while checkViewer is true. When it is false, fileType,
        // appVersion and viewerVersion are ignored even if they are set.
        if (param.checkViewer)
        {
            // OS is the fixed text ANDROID whenever checkViewer is on; no Param field changes it.
            list.add(new NameValuePair("OS", "ANDROID"));
            // fileType is sent as decimal text from String.valueOf and only when it is non-null.
            if (param.fileType != null) list.add(new NameValuePair("FileType", String.valueOf(param.fileType)));
            if (StringUtil.isNotEmpty(param.appVersion)) list.add(new NameValuePair("AppVersion", param.appVersion));
            if (StringUtil.isNotEmpty(param.viewerVersion)) list.add(new NameValuePair("ViewerVersion", param.viewerVersion));
        }

        return list;
    }

    private static Response getResponse(HttpRequest httpRequest)
            throws IOException, XmlPullParserException
    {
        // Every value below is looked up by name in the map from getResponseHashMap. A name
        // missing from the reply gives null.
        HashMap<String, String> hashMap = BookendServerResponse.getResponseHashMap(httpRequest.getXmlPullParser());

        Response ret = new Response();
        // Integer.parseInt(null) throws NumberFormatException, so a reply without Status fails
        // here before checkStatus runs.
        ret.status = Integer.parseInt(hashMap.get("Status"));
        ret.statusDescription = hashMap.get("StatusDescription");
        ret.key = hashMap.get("Key");
        // The three counters go to CountData.parseString even when the name is absent, in which
        // case it receives null.
        ret.sharedDevice = CountData.parseString(hashMap.get("SharedDevice"));
        ret.browse = CountData.parseString(hashMap.get("Browse"));
        ret.print = CountData.parseString(hashMap.get("Print"));
        ret.invalidPlatform = hashMap.get("InvalidPlatform");
        ret.expiryDate = hashMap.get("ExpiryDate");

        // Boolean.parseBoolean returns false for null or for any text other than true in any case,
        // so this flag and deleteFlag are never null after parsing.
        ret.decryptFileAllow = Boolean.parseBoolean(hashMap.get("DecryptFileAllow"));
        // The reply name DecryptFileEmbedData fills the field decryptEmbedData.
        ret.decryptEmbedData = hashMap.get("DecryptFileEmbedData");
        ret.deleteFlag = Boolean.parseBoolean(hashMap.get("DeleteFlag"));
        ret.newContentsID = hashMap.get("NewContentsID");

        return ret;
    }

    private static void checkStatus(Response response) throws ApiErrorException
    {
        // Any status other than 19000 is treated as an error. The full Response is passed along,
        // so the exception also holds fields such as deleteFlag and newContentsID.
        if (response.status != 19000)
        {
            throw new GetLicenseApiErrorException(apiName, response.status, response.statusDescription, response);
        }
    }


    /**
     * ライセンス取得リクエストのパラメータ用クラスです。
     */
    public static class Param
    {
        /**
         * ライブラリID
         */
        public String libraryID;

        /**
         * アクセスコード
         */
        public String accessCode;

        /**
         * ダウンロードID
         */
        public String downloadID;

        /**
         * コンテンツID
         */
        public String contentsID;

        /**
         * 端末情報をサーバーに渡してライセンスを取得するか否か
         */
        public boolean checkViewer = false;

        /**
         * ファイルタイプ
         */
        public Integer fileType;

        /**
         * アプリケーションバージョン
         */
        public String appVersion;

        /**
         * ビューアーバージョン
         */
        public String viewerVersion;

        @Override
        public String toString()
        {
            return "Param{"
                    + "libraryID='" + libraryID + '\''
                    + ", accessCode='" + accessCode + '\''
                    + ", downloadID='" + downloadID + '\''
                    + ", contentsID='" + contentsID + '\''
                    + ", checkViewer=" + checkViewer
                    + ", fileType=" + fileType
                    + ", appVersion='" + appVersion + '\''
                    + ", viewerVersion='" + viewerVersion + '\''
                    + '}';
        }
    }


    /**
     * ライセンス取得リクエストのレスポンス用クラスです。
     */
    public static class Response
    {
        /**
         * ステータスコード
         */
        public Integer status;

        /**
         * ステータス表記
         */
        public String statusDescription;

        /**
         * キー
         */
        public String key;

        /**
         * 共有端末
         */
        public CountData sharedDevice;

        /**
         * ブラウズ数
         */
        public CountData browse;

        /**
         * 印刷数
         */
        public CountData print;

        /**
         * 無効プラットフォーム
         */
        public String invalidPlatform;

        /**
         * 有効期限
         */
        public String expiryDate;

        /**
         * 復号ファイルを許可するか否か
         */
        public Boolean decryptFileAllow;

        /**
         * 復号ファイルの埋め込みデータ
         */
        public String decryptEmbedData;

        /**
         * ライセンスを削除すべきか否か
         */
        public Boolean deleteFlag;

        /**
         * 新しいコンテンツID
         */
        public String newContentsID;

        @Override
        public String toString()
        {
            // exec writes this string to the debug log, so key and decryptEmbedData appear in that
            // log as well.
            return "Response{"
                    + "status=" + status
                    + ", statusDescription='" + statusDescription + '\''
                    + ", key='" + key + '\''
                    + ", sharedDevice=" + sharedDevice
                    + ", browse=" + browse
                    + ", print=" + print
                    + ", invalidPlatform='" + invalidPlatform + '\''
                    + ", expiryDate='" + expiryDate + '\''
                    + ", decryptFileAllow=" + decryptFileAllow
                    + ", decryptEmbedData='" + decryptEmbedData + '\''
                    + ", deleteFlag=" + deleteFlag
                    + ", newContentsID='" + newContentsID + '\''
                    + '}';
        }
    }
}
