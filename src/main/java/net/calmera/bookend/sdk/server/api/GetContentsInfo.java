/*
 * Asks the server for one content item's details and copies the XML reply onto a flat Response
 * object. exec builds request pairs from Param with getParam and sends them through
 * BookendServerRequest under the name GetContentsInfo. getResponse maps the parsed groups of
 * name/value pairs onto fields, then exec logs the result and calls checkStatus last, which throws
 * unless the status is 11100. All members are static and nothing is kept between calls, so each
 * exec stands alone.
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

public class GetContentsInfo
{
    /**
     * Passed to BookendServerRequest as the call name and into ApiErrorException, so a failure
     * names the call that produced it.
     */
    private  static final String apiName = "GetContentsInfo";


    /**
     * 書籍情報取得リクエストを実行します。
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
        // param must not be null, because getParam reads its fields without a check.
        ArrayList<NameValuePair> paramList = getParam(param);
        Logput.d("Parameters: " + paramList.toString());
        // The returned HttpRequest is not read here; getResponse takes its XML parser and builds
        // the Response from it.
        HttpRequest response = BookendServerRequest.exec(apiName, bookshelfVersion, networkSetting, paramList);
        Response ret = getResponse(response);
        Logput.d(ret.toString());
        // The reply is parsed and logged before this check, so a rejected reply still appears in
        // the log and its description reaches the exception.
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
        // A field is added only when StringUtil.isNotEmpty accepts it, so an unset Param sends no
        // pairs at all. Pairs are added in the order LibraryID, AccessCode, ContentsID.
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        if (StringUtil.isNotEmpty(param.libraryID)) list.add(new NameValuePair("LibraryID", param.libraryID));
        if (StringUtil.isNotEmpty(param.accessCode)) list.add(new NameValuePair("AccessCode", param.accessCode));
        if (StringUtil.isNotEmpty(param.contentsID)) list.add(new NameValuePair("ContentsID", param.contentsID));

        return list;
    }

    /**
     * Walks every group of name/value pairs and copies the names it recognises onto a new
     * Response. Names that match no branch are ignored, and any field whose name never appears
     * stays null.
     */
    private static Response getResponse(HttpRequest httpRequest)
            throws IOException, XmlPullParserException
    {
        XmlPullParser xmlPullParser = httpRequest.getXmlPullParser();
        // Moves the parser past its current event, so getResponseListRecursive starts its walk
        // from the next one.
        xmlPullParser.next();

        // Filled by getResponseListRecursive with one inner list per group of pairs, called with
        // an empty string as its third argument.
        ArrayList<ArrayList<NameValuePair>> list = new ArrayList<ArrayList<NameValuePair>>();
        BookendServerResponse.getResponseListRecursive(xmlPullParser, list, "");

        Response ret = new Response();
        // Groups are visited in order and each match overwrites the field, so if a name occurs in
        // two groups the later value is kept.
        for (int i = 0; i < list.size(); ++i)
        {
            ArrayList<NameValuePair> sub = list.get(i);
            for (NameValuePair pair : sub)
            {
                String name = pair.getName();
                String value = pair.getValue();

                // When a name starting with Sales is reached, break skips the rest of that group.
                // Pairs earlier in the same group have already been applied, and the outer loop
                // still moves on to the next group.
                if (name.startsWith("Sales"))
                {
                    break;
                }

                else if (name.equals("FileType"))
                {
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // value, and that exception leaves getResponse unchecked. The same holds for
                    // FileSize, PageCount, Annotation and Status.
                    ret.fileType = Integer.parseInt(value);
                }

                else if (name.equals("Product"))
                {
                    // Boolean.parseBoolean gives true only for the text true in any letter case,
                    // so values such as 1 or yes become false.
                    ret.product = Boolean.parseBoolean(value);
                }

                else if (name.equals("Title"))
                {
                    ret.title = value;
                }

                else if (name.equals("Author"))
                {
                    ret.author = value;
                }

                else if (name.equals("Keywords"))
                {
                    ret.keywords = value;
                }

                else if (name.equals("DistributorName"))
                {
                    ret.distributorName = value;
                }

                else if (name.equals("DistributorURL"))
                {
                    ret.distributorURL = value;
                }

                else if (name.equals("FileSize"))
                {
                    // fileSize is an Integer, so any value above 2147483647 makes parseInt throw
                    // instead of storing the size.
                    ret.fileSize = Integer.parseInt(value);
                }

                else if (name.equals("OriginalFileName"))
                {
                    ret.originalFileName = value;
                }

                else if (name.equals("PageCount"))
                {
                    ret.pageCount = Integer.parseInt(value);
                }

                else if (name.equals("CRC32"))
                {
                    // The checksum is stored as the text the server sent; nothing here parses or
                    // verifies it.
                    ret.crc32 = value;
                }

                else if (name.equals("ContentsURL"))
                {
                    ret.contentsURL = value;
                }

                else if (name.equals("ThumbURL"))
                {
                    ret.thumbURL = value;
                }

                else if (name.equals("ViewerType"))
                {
                    ret.viewerType = value;
                }

                else if (name.equals("Annotation"))
                {
                    ret.annotation = Integer.parseInt(value);
                }

                else if (name.equals("Status"))
                {
                    // checkStatus unboxes this value, so a reply without a Status element leaves
                    // it null and the later comparison cannot succeed.
                    ret.status = Integer.parseInt(value);
                }

                else if (name.equals("StatusDescription"))
                {
                    ret.statusDescription = value;
                }

                else if (name.equals("TitleKana"))
                {
                    ret.title_kana = value;
                }

                else if (name.equals("AuthorKana"))
                {
                    ret.author_kana = value;
                }

                else if (name.equals("Param1"))
                {
                    ret.param_1 = value;
                }

                else if (name.equals("Param2"))
                {
                    ret.param_2 = value;
                }

                else if (name.equals("Param3"))
                {
                    ret.param_3 = value;
                }

                else if (name.equals("Param4"))
                {
                    ret.param_4 = value;
                }

                else if (name.equals("Param5"))
                {
                    ret.param_5 = value;
                }
            }
        }

        return ret;
    }

    private static void checkStatus(Response response) throws ApiErrorException
    {
        // status is unboxed for the comparison, so getResponse must have set it. Any code other
        // than 11100 becomes an ApiErrorException that carries the code and the description.
        if (response.status != 11100)
        {
            throw new ApiErrorException(apiName, response.status, response.statusDescription);
        }
    }


    /**
     * 書籍情報取得リクエストのパラメータ用クラスです。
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
         * コンテンツID
         */
        public String contentsID;

        @Override
        public String toString()
        {
            return "Param [libraryID=" + libraryID + ", accessCode="
                    + accessCode + ", contentsID=" + contentsID + "]";
        }
    }


    /**
     * 書籍情報取得リクエストのレスポンス用クラスです。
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
         * ファイルタイプ
         */
        public Integer fileType;

        /**
         * 製品版か体験版か
         */
        public Boolean product;

        /**
         * タイトル
         */
        public String title;

        /**
         * 著者
         */
        public String author;

        /**
         * キーワード
         */
        public String keywords;

        /**
         * 出版社
         */
        public String distributorName;

        /**
         * 出版社のURL
         */
        public String distributorURL;

        /**
         * ファイルサイズ
         */
        public Integer fileSize;

        /**
         * CRC 32
         */
        public String crc32;

        /**
         * 元のファイル名
         */
        public String originalFileName;

        /**
         * ページ数
         */
        public Integer pageCount;

        /**
         * コンテンツダウンロードURL
         */
        public String contentsURL;

        /**
         * サムネイルダウンロードURL
         */
        public String thumbURL;

        /**
         * ビューアタイプ
         */
        public String viewerType;

        /**
         * 注釈
         */
        public Integer annotation;

        /**
         * よみがな付きタイトル
         */
        public String title_kana;

        /**
         * よみがな付き著者
         */
        public String author_kana;

        /**
         * 任意のパラメータ 1
         */
        public String param_1;

        /**
         * 任意のパラメータ 2
         */
        public String param_2;

        /**
         * 任意のパラメータ 3
         */
        public String param_3;

        /**
         * 任意のパラメータ 4
         */
        public String param_4;

        /**
         * 任意のパラメータ 5
         */
        public String param_5;

        /**
         * exec writes this string to the debug log. It lists every field, with strings in single
         * quotes and unset values printed as null.
         */
        @Override
        public String toString()
        {
            String ret = "Response{"
                    + "status=" + status
                    + ", statusDescription='" + statusDescription + '\''
                    + ", fileType=" + fileType
                    + ", product=" + product
                    + ", title='" + title + '\''
                    + ", author='" + author + '\''
                    + ", keywords='" + keywords + '\''
                    + ", distributorName='" + distributorName + '\''
                    + ", distributorURL='" + distributorURL + '\''
                    + ", fileSize=" + fileSize
                    + ", crc32='" + crc32 + '\''
                    + ", originalFileName='" + originalFileName + '\''
                    + ", pageCount=" + pageCount
                    + ", contentsURL='" + contentsURL + '\''
                    + ", thumbURL='" + thumbURL + '\''
                    + ", viewerType='" + viewerType + '\''
                    + ", annotation=" + annotation
                    + ", title_kana='" + title_kana + '\''
                    + ", author_kana='" + author_kana + '\''
                    + ", param_1='" + param_1 + '\''
                    + ", param_2='" + param_2 + '\''
                    + ", param_3='" + param_3 + '\''
                    + ", param_4='" + param_4 + '\''
                    + ", param_5='" + param_5 + '\''
                    + '}';
            return ret;
        }
    }
}
