package net.calmera.bookend.sdk;

/**
 * BookEndサーバのURLクエリ属性　定義
 *
 */
public class QueryName {

	/** AuthName：ユーザー名など */
	public static final String AUTH_NAME = "AuthName";

	/** AuthID：認証ID */
	public static final String AUTH_ID = "AuthID";

	/** AuthKey：パスワードなど */
	public static final String AUTH_KEY = "AuthKey";

	/** AuthKeyID：認証キーID */
	public static final String AUTH_KEY_ID = "AuthKeyID";

	/** ContentsURL：コンテンツURL */
	public static final String CONTENTS_URL = "ContentsURL";

	/** MaxSharedDevice：最大利用端末数 */
	public static final String MAX_SHARED_DEVICE = "MaxSharedDevice";

	/** ValidTerm：期限 */
	public static final String VALID_TERM = "ValidTerm";

	/** GlobalDownloadID：グローバルダウンロードID */
	public static final String GLOBAL_DOWNLOAD_ID = "GlobalDownloadID";

	/** Title：コンテンツ名 */
	public static final String TITLE = "Title";

	/** Author：著者名 */
	public static final String AUTHOR = "Author";

	/** Keywords：検索キーワード */
	public static final String KEYWORDS = "Keywords";

	/** SiteHost：サイトのホスト */
	public static final String SITE_HOST = "SiteHost";

	/** DistributorName：配信元の名称 */
	public static final String DISTRIBUTOR_NAME = "DistributorName";

	/** DistributorURL：配信元の URL */
	public static final String DISTRIBUTOR_URL = "DistributorURL";

	/** ThumbURL：表紙画像を取得するための URL */
	public static final String THUMB_URL = "ThumbURL";

	/** NavigateMessage：ナビゲータに表示する文字 */
	public static final String NAVIGATE_MESSAGE = "NavigateMessage";

	/** NavigateURL：ナビゲータの URL */
	public static final String NAVIGATE_URL = "NavigateURL";

	/** Open：コンテンツを直接開く場合 */
	public static final String OPEN = "Open";

	/** Trial：トライアルダウンロードの場合 */
	public static final String TRIAL = "Trial";

	/** Temporary：一時利用の場合 */
	public static final String TEMPORARY = "Temporary";

	/** Tag：タグ */
	public static final String TAG = "Tag";

	/** DownloadID：ダウンロードID */
	public static final String DOWNLOAD_ID = "DownloadID";

	/** LoggingTag：ログ用タグ */
	public static final String LOGGING_TAG = "LoggingTag";

	/** ProductID：商品 ID */
	public static final String PRODUCT_ID = "ProductID";

	/** NumberOfBrowsing：閲覧可能回数 */
	public static final String NUMBER_OF_BROWSING = "NumberOfBrowsing";

	/** NumberOfPrinting：印刷可能回数 */
	public static final String NUMBER_OF_PRINTING = "NumberOfPrinting";

	/** ContentsType：コンテンツタイプ */
	public static final String CONTENTS_TYPE = "ContentsType";

	/** MinClientVerAndroid：動作必要最低バージョン */
	public static final String MIN_CLIENT_VER_ANDROID = "MinClientVerAndroid";

	/** InvalidPlatform：動作禁止プラットフォーム */
	public static final String INVALID_PLATFORM = "InvalidPlatform";
}
