/*
 * Fetches sales records from the server. exec builds request pairs from Param and sends them as
 * GetSales. Each reply group with a name starting with Sales becomes a Sales object through
 * Sales.createFromNameValueList. The Response is logged, and then checkStatus requires the status
 * 13000.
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
import net.calmera.bookend.sdk.server.api.data.Sales;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSales
{
    private static final String apiName = "GetSales";


    /**
     * 売上情報取得リクエストを実行します。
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
        // The reply is logged before this check, so a failing status is logged too.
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
        // Each of the four fields is sent only when StringUtil.isNotEmpty accepts it, so a Param
        // with nothing set sends no pairs.
        if (StringUtil.isNotEmpty(param.libraryID)) list.add(new NameValuePair("LibraryID", param.libraryID));
        if (StringUtil.isNotEmpty(param.accessCode)) list.add(new NameValuePair("AccessCode", param.accessCode));
        if (StringUtil.isNotEmpty(param.userID)) list.add(new NameValuePair("UserID", param.userID));
        if (StringUtil.isNotEmpty(param.lastSyncDate)) list.add(new NameValuePair("LastSyncDate", param.lastSyncDate));

        return list;
    }

    private static Response getResponse(HttpRequest httpRequest)
            throws IOException, XmlPullParserException
    {
        XmlPullParser xmlPullParser = httpRequest.getXmlPullParser();
        // Moves the parser past its current event so the recursive walk starts from the next one.
        xmlPullParser.next();

        ArrayList<ArrayList<NameValuePair>> list = new ArrayList<ArrayList<NameValuePair>>();
        BookendServerResponse.getResponseListRecursive(xmlPullParser, list, "");

        Response ret = new Response();
        for (int i = 0; i < list.size(); ++i)
        {
            ArrayList<NameValuePair> sub = list.get(i);
            for (NameValuePair pair : sub)
            {
                String name = pair.getName();
                String value = pair.getValue();

                // The whole group, including pairs before this one, is handed to
                // Sales.createFromNameValueList, and break ends the group, so each group gives at
                // most one Sales. A Status that comes after the Sales name in the same group is
                // not read.
                if (name.startsWith("Sales"))
                {
                    // salesList is created only when the first Sales group is seen, so it stays
                    // null when the reply has none.
                    if (ret.salesList == null)
                    {
                        ret.salesList = new ArrayList<Sales>();
                    }

                    Sales sales = Sales.createFromNameValueList(sub);
                    ret.salesList.add(sales);

                    break;
                }

                else if (name.equals("Status"))
                {
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // value.
                    ret.status = Integer.parseInt(value);
                }

                else if (name.equals("StatusDescription"))
                {
                    ret.statusDescription = value;
                }
            }
        }

        return ret;
    }

    private static void checkStatus(Response response) throws ApiErrorException
    {
        // status is unboxed, so getResponse must have set it. Any code other than 13000 becomes an
        // ApiErrorException with the code and the description.
        if (response.status != 13000)
        {
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
        }
    }


    /**
     * 売上情報取得リクエストのパラメータ用クラスです。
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
         * ユーザID
         */
        public String userID;

        /**
         * 売上情報の同期実施最終日時
         */
        public String lastSyncDate;

        @Override
        public String toString()
        {
            return "Param [libraryID=" + libraryID + ", accessCode="
                    + accessCode + ", userID=" + userID + ", lastSyncDate="
                    + lastSyncDate + "]";
        }
    }


    /**
     * 売上情報取得リクエストのレスポンス用クラスです。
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
         * 売上情報
         */
        public ArrayList<Sales> salesList;

        @Override
        public String toString()
        {
            // salesList is printed with ArrayList.toString, which calls each element's toString.
            return "Response "
                    + "[status=" + status
                    + ", statusDescription=" + statusDescription
                    + ", salesList=" + salesList + "]";
        }
    }
}
