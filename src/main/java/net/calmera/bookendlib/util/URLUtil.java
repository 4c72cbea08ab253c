package net.calmera.bookendlib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import net.calmera.bookendlib.Logput;

/**
 * Utility class for URL
 */
public class URLUtil {

	/**
	 * 読み込み結果を返します。<br>
	 * HTTPの301/302リダイレクトを辿ります。
	 * @param strUrl URL
	 * @return 読み込み結果
	 * @throws MalformedURLException URLが不正
	 * @throws IOException 読み込みエラー
	 */
	public static InputStream openStream(String strUrl) throws MalformedURLException, IOException {
		// Only 301 and 302 are followed. Any other non-200 HTTP status throws, and non-HTTP URLs
		// are read directly without a status check.
		URL url = new URL(strUrl);
		URLConnection urlConn = url.openConnection();
		if (urlConn instanceof HttpURLConnection) {
			HttpURLConnection con = (HttpURLConnection)urlConn;
			int result = con.getResponseCode();
			if (result == HttpURLConnection.HTTP_OK) {
				return con.getInputStream();
			} else if (result == HttpURLConnection.HTTP_MOVED_PERM
					|| result == HttpURLConnection.HTTP_MOVED_TEMP) {
				// リダイレクト先を元のURLからの相対で解決する
				String gotoUrl = con.getHeaderField("Location");
				// Location is used as sent and resolved against strUrl, so relative
				// targets such as "../x" still work.
				URL redirectUrl = new URL(new URL(strUrl), gotoUrl);

				Logput.v("redirectUrl=" + redirectUrl + ", url=" + strUrl);
				return openStream(redirectUrl.toExternalForm());
			} else {
				throw new IOException("Error: HTTP " + result + ": " + strUrl); 
			}
		}
		return urlConn.getInputStream();
	}

	/**
	 * 末尾に/がなかった場合には付けて返します。
	 * @param url URL
	 * @return 加工後のURL
	 */
	public static String endWithSlash(String url) {
		// 入力値チェック
		if (url == null || url.isEmpty()) {
			// Null and empty input pass through unchanged, so "" never becomes "/".
			return url;
		}
		
		// すでに/で終了している場合はそのまま返す
		char lastCh = url.charAt(url.length() - 1);
		if (lastCh == '/') {
			return url;
		}
		
		// /を付ける
		StringBuilder builder = new StringBuilder();
		builder.append(url).append('/');
		return builder.toString();
	}
	
	/**
	 * 先頭に/が付いていた場合には削除して返します。
	 * @param url URL
	 * @return 加工後のURL
	 */
	public static String beginWithNoSlash(String url) {
		// 入力値チェック
		if (url == null || url.isEmpty()) {
			return url;
		}
		
		// 先頭が/ではない場合はそのまま返す
		char firstCh = url.charAt(0);
		// Only one leading slash is removed, so "//a" becomes "/a".
		if (firstCh != '/') {
			return url;
		}
		
		// 先頭の/を削除する
		return url.substring(1);
	}
	
	/**
	 * 親ディレクトリurlを("/"で終わる形で)返します。
	 *  "/"がない場合はそのまま返します。 
	 * @param url URL
	 * @return 親ディレクトリURL
	 */
	public static String getParentDirUrl(String url) {
		int idx = url.lastIndexOf("/");
		if (idx == -1) {
			return url;
		}
		
		return url.substring(0, idx + 1);
	}
	
	/**
	 * クエリ文字列を生成します。
	 * @param requestParam リクエストのパラメータ情報
	 * @return クエリ文字列
	 * @throws UnsupportedEncodingException URLエンコード例外
	 */
	public static String createQueryString(HashMap<String, String> requestParam) throws UnsupportedEncodingException {
		// requestParamを展開して"?param1=value1&param2=value2..."の形にする
		String queryString = "";
		for(String key : requestParam.keySet()) {
			// Parameter order follows HashMap iteration, not insertion, and an empty map yields
			// "". Keys are appended as they are; only values are UTF-8 encoded.
			queryString += (queryString.length() == 0 ? "?" : "&");
			queryString += key + "=" + URLEncoder.encode(requestParam.get(key), "UTF-8") ;
		}
		return queryString;
	}
}
