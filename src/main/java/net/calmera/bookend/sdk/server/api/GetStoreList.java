/*
 * Fetches the store list for an owner from the Bookend server and returns it as a Response holding
 * Store entries. exec builds request pairs from Param in getParam and sends them through
 * BookendServerRequest. getResponse then parses the XML reply into groups of name-value pairs, and
 * only after that does checkStatus run. A bad status therefore still yields a logged, fully parsed
 * Response before ApiErrorException is thrown. Store groups are recognised by key prefix and
 * turned into Store objects one group at a time.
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
 * ストア一覧情報を取得する
 *
 */
public class GetStoreList {
    /** BookendAPI名 */
    private static final String apiName = "GetStoreList";

    /**
     * ストア一覧情報を取得する
     *
     * @param ownerID       所有者ID
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                           Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(int ownerID, int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // Paramを生成
        Param param = new Param();
        // This overload always sends OS as "ANDROID"; a caller needing another OS value must fill
        // a Param and call the other exec.
        param.ownerID = ownerID;
        param.os = "ANDROID";

        return exec(param, userID, networkSetting);
    }

    /**
     * ストア一覧情報を取得する
     *
     * @param param         パラメータ                  Param
     * @param userID        既存のユーザーID
     * @param networkSetting
     * @return レスポンス                           Response
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    public static Response exec(Param param, int userID, NetworkSetting networkSetting)
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {

        // パラメータの設定
        final ArrayList<NameValuePair> aParam = getParam(param);
        // Null or empty Param fields are dropped by getParam, so an empty list here means no field
        // was set.
        Logput.d("Parameters: " + aParam.toString());

        // BookendServerAPIへリクエストを送信
        final HttpRequest request = BookendServerRequest.exec(apiName, userID, networkSetting, aParam);

        // HTTPリクエストの結果より、レスポンスを取得
        final Response aResp = getResponse(request);
        // Logging comes before checkStatus, so replies with a failing status are written to the
        // debug log too.
        Logput.d(aResp.toString());

        // レスポンスステータスが正常か否かの判定
        checkStatus(aResp);

        // レスポンスを返す
        return aResp;
    }

    /** パラメータ */
    public static class Param {
        /**
         * Boxed so that null means the pair is omitted; when set, it is sent under the key
         * "owner_id" (ParamName._OWNER_ID).
         */
        public Integer ownerID;
        /**
         * Omitted from the request when null or empty, as judged by StringUtil.isNotEmpty.
         */
        public String os;

        @Override
        public String toString() {
            return "Param [ownerID=" + ownerID + ", os=" + os + "]";
        }
    }

    /** レスポンス */
    public static class Response {
        /**
         * Parsed from the Status element; checkStatus accepts only 92000.
         */
        public Integer status;
        public String statusDescription;
        /**
         * Stays null, not empty, when no group in the reply has a key starting with "store", so
         * readers must null-check it.
         */
        public ArrayList<Store> storeList;

        @Override
        public String toString() {
            return "Response [status=" + status + ", statusDescription=" + statusDescription + ", storeList=" + storeList
                    + "]";
        }
    }

    /** ストア情報 */
    public static class Store {
        public String storeName;
        public String storeURL;
        public String storeImageURL;
        /**
         * Parsed with Integer.parseInt, so a non-numeric StoreType value throws
         * NumberFormatException out of exec.
         */
        public Integer storeType;

        @Override
        public String toString() {
            return "Store [storeName=" + storeName + ", storeURL=" + storeURL + ", storeImageURL=" + storeImageURL
                    + ", storeType=" + storeType + "]";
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

        if (parameter.ownerID != null) {
            // String.valueOf writes the boxed ID as decimal text, e.g. 15 becomes "15".
            aParam.add(new NameValuePair(ParamName._OWNER_ID, String.valueOf(parameter.ownerID)));
        }
        if (StringUtil.isNotEmpty(parameter.os)) {
            aParam.add(new NameValuePair(ParamName.OS, parameter.os));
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
        // xmlの解析を行う
        XmlPullParser xmlP = request.getXmlPullParser();
        // The parser starts at START_DOCUMENT; this single next() moves it to the first element
        // before the recursive walk collects groups.
        xmlP.next();
        ArrayList<ArrayList<NameValuePair>> aResponseList = new ArrayList<ArrayList<NameValuePair>>();
        // Each inner list is one group of pairs gathered by getResponseListRecursive, which is
        // started with an empty string as its third argument.
        BookendServerResponse.getResponseListRecursive(xmlP, aResponseList, "");

        // パラメータの取得と設定を行う
        Response response = new Response();

        for (int i = 0; i < aResponseList.size(); ++i) {
            ArrayList<NameValuePair> aResponse = aResponseList.get(i);
            for (NameValuePair pair : aResponse) {
                final String key = pair.getName();
                final String val = pair.getValue();

                // The prefix test is case-sensitive on lowercase "store". The first such key marks
                // the whole group as one Store, the group is handed over in full, and break skips
                // its remaining pairs. Pairs that come before that key in the same group are still
                // checked for Status.
                if (key.startsWith("store")) {
                    if (response.storeList == null) {
                        response.storeList = new ArrayList<Store>();
                    }
                    Store aStore = getStoreFromNameValueList(aResponse);
                    response.storeList.add(aStore);
                    break;
                } else if (key.equals("Status")) {
                    // A later Status overwrites an earlier one; a non-numeric value throws
                    // NumberFormatException here.
                    response.status = Integer.parseInt(val);
                } else if (key.equals("StatusDescription")) {
                    response.statusDescription = val;
                }
            }
        }
        return response;
    }

    /**
     * 名前と値の一覧からストア情報を生成する
     *
     * @param pairList 名前と値の一覧
     * @return ストア情報 Store
     */
    private static Store getStoreFromNameValueList(ArrayList<NameValuePair> pairList) {
        Store aStore = new Store();

        for (NameValuePair pair : pairList) {
            // Names pass through StringUtil.removeParentTagName before comparison, unlike the
            // prefix test in getResponse, which sees raw names.
            final String key = StringUtil.removeParentTagName(pair.getName());
            final String value = pair.getValue();

            if (key.equals("StoreName")) {
                aStore.storeName = value;
            } else if (key.equals("StoreName")) {
                aStore.storeName = value;
            } else if (key.equals("StoreURL")) {
                aStore.storeURL = value;
            } else if (key.equals("StoreImageURL")) {
                aStore.storeImageURL = value;
            } else if (key.equals("StoreType")) {
                aStore.storeType = Integer.parseInt(value);
            }
        }
        return aStore;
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
        // Only 92000 passes; any other code becomes an ApiErrorException carrying the API name,
        // that code and the server's description.
        if (response.status.intValue() == 92000) {
            // status = 92000 success
        } else {
            throw new ApiErrorException(apiName, response.status.intValue(), response.statusDescription);
        }
    }
}
