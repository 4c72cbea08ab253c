/*
 * Fetches label records from the server and returns them together with the reply status. exec
 * turns Param into request pairs and sends them as GetLabel. Each reply group with a name starting
 * with Label becomes one Label object; apart from those groups, only Status and StatusDescription
 * are read. The Response is logged before checkStatus requires the status 12000.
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

public class GetLabel {
    private static final String apiName = "GetLabel";

    /**
     * ラベル取得リクエストを実行します。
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
            throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException {
        ArrayList<NameValuePair> paramList = getParam(param);
        Logput.d("Parameters: " + paramList.toString());
        HttpRequest response = BookendServerRequest.exec(apiName, bookshelfVersion, networkSetting, paramList);
        Response ret = getResponse(response);
        Logput.d(ret.toString());
        // The check comes after logging, so rejected replies are logged as well.
        checkStatus(ret);
        return ret;
    }

    /**
     * リクエストに必要な情報をセットします。
     * @param param パラメータ
     * @return NameValuePair のリスト
     */
    private static ArrayList<NameValuePair> getParam(Param param) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        // Text fields are sent only when StringUtil.isNotEmpty accepts them.
        if (StringUtil.isNotEmpty(param.libraryID))list.add(new NameValuePair("LibraryID", param.libraryID));
        if (StringUtil.isNotEmpty(param.accessCode))list.add(new NameValuePair("AccessCode", param.accessCode));
        if (StringUtil.isNotEmpty(param.userID))list.add(new NameValuePair("UserID", param.userID));
        if (StringUtil.isNotEmpty(param.lastSyncDate))list.add(new NameValuePair("LastSyncDate", param.lastSyncDate));
        // compress is sent whenever it is non-null, as true or false from Boolean.toString, so an
        // explicit false reaches the server rather than being left out.
        if (param.compress != null)list.add(new NameValuePair("Compress", Boolean.toString(param.compress)));

        return list;
    }

    private static Response getResponse(HttpRequest httpRequest)
            throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = httpRequest.getXmlPullParser();
        // Advances the parser one event before getResponseListRecursive takes over.
        xmlPullParser.next();

        ArrayList<ArrayList<NameValuePair>> list = new ArrayList<ArrayList<NameValuePair>>();
        BookendServerResponse.getResponseListRecursive(xmlPullParser, list, "");

        Response ret = new Response();
        for (int i = 0; i < list.size(); ++i) {
            ArrayList<NameValuePair> sub = list.get(i);
            for (NameValuePair pair : sub) {
                String name = pair.getName();
                String value = pair.getValue();

                // The whole group, including pairs seen before this one, goes to
                // getLabelFromNameValueList, and break ends the scan of that group, so each group
                // yields at most one Label. labelList is created only here, so it stays null when
                // no group matches.
                if (name.startsWith("Label")) {

                    if (ret.labelList == null) {
                        ret.labelList = new ArrayList<Label>();
                    }

                    Label label = getLabelFromNameValueList(sub);
                    ret.labelList.add(label);

                    break;
                } else if (name.equals("Status")) {
                    ret.status = Integer.parseInt(value);
                } else if (name.equals("StatusDescription")) {
                    ret.statusDescription = value;
                }
            }
        }

        return ret;
    }

    /**
     * Builds one Label by matching each name after StringUtil.removeParentTagName. Unmatched keys
     * are skipped, and a repeated key keeps its last value.
     */
    private static Label getLabelFromNameValueList(ArrayList<NameValuePair> list) {
        Label label = new Label();

        for (NameValuePair pair : list) {
            String name = pair.getName();
            String value = pair.getValue();

            String key = StringUtil.removeParentTagName(name);

            if (key.equals("LabelID")) {
                label.labelID = value;
            } else if (key.equals("Name")) {
                label.name = value;
            } else if (key.equals("LastModify")) {
                label.lastModify = value;
            } else if (key.equals("DeleteFlag")) {
                // compareToIgnoreCase lets TRUE or True count as true and any other text gives
                // false. A null value throws NullPointerException here.
                label.deleteFlag = (value.compareToIgnoreCase("true") == 0);
            }
        }

        return label;
    }

    private static void checkStatus(Response response) throws ApiErrorException {
        // status is unboxed, so it must have been set by getResponse. Any code other than 12000
        // becomes an ApiErrorException carrying the code and the description.
        if (response.status != 12000) {
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
        }
    }

    /**
     * ラベル取得リクエストのパラメータ用クラスです。
     */
    public static class Param {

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
         * ラベル情報の同期実施最終日時
         */
        public String lastSyncDate;

        /**
         * 圧縮して返すか否か
         */
        public Boolean compress;

        @Override
        public String toString() {
            return "Param [libraryID=" + libraryID
                + ", accessCode=" + accessCode + ", userID=" + userID
                + ", lastSyncDate=" + lastSyncDate + ", compress=" + compress + "]";
        }
    }


    /**
     * ラベル取得リクエストのレスポンス用クラスです。
     *
     */
    public static class Response {
        /**
         * ステータスコード
         */
        public Integer status;

        /**
         * ステータス表記
         */
        public String statusDescription;

        /**
         * ラベル情報のリスト
         */
        public ArrayList<Label> labelList;

        @Override
        public String toString() {
            // labelList is printed with ArrayList.toString, which calls Label.toString for each
            // element.
            return "Response "
                + "[status="
                + status
                + ", statusDescription="
                + statusDescription
                + ", labelList="
                + labelList
                + "]";
        }
    }


    /**
     * ラベル情報用のクラスです。
     *
     */
    public static class Label {
        /**
         * ラベルID
         */
        public String labelID;

        /**
         * ラベル名
         */
        public String name;

        /**
         * 最終更新日時
         */
        public String lastModify;

        /**
         * 削除フラグ
         */
        public Boolean deleteFlag;

        @Override
        public String toString() {
            return "Label "
                + "[labelID=" + labelID + ", name=" + name
                + ", lastModify=" + lastModify
                + ", deleteFlag=" + deleteFlag + "]";
        }
    }
}
