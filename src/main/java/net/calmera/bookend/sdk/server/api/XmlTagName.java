package net.calmera.bookend.sdk.server.api;

/* XMLタグ名を定数として定義 */

public class XmlTagName {
	/** Status */
	public static final String STATUS = "Status";
	/** Status Description */
	public static final String STATUS_DESCRIPTION = "StatusDescription";
	/** Total */
	public static final String TOTAL = "Total";
	/** Page count */
	public static final String PAGE_COUNT = "PageCount";
	/** Offset */
	public static final String OFFSET = "Offset";
	/** Time */
	public static final String TIME = "Time";

	/** キー */
	public static final String KEY = "Key";
	/** PIN */
	public static final String PIN = "PIN";
	/** User ID */
	public static final String USER_ID = "UserID";
	/** メールアドレス */
	public static final String MAIL_ADDRESS = "MailAddress";

	/** LoggingTag */
	public static final String LOGGING_TAG = "LoggingTag";
	/** 配信元URL */
	public static final String REFER_URL = "ReferURL";
	/** 同期日時 */
	public static final String LAST_SYNC_DATE = "LastSyncDate";

	/** 認証ID */
	public static final String AUTH_ID = "AuthID";
	/** 認証名 */
	public static final String AUTH_NAME = "AuthName";

	/** 確認コード */
	public static final String CHECK_CODE = "CheckCode";

	/** Error */
	public static final String ERROR = "Error";

	/** アクセスコード */
	public static final String ACCESS_CODE = "AccessCode";
	/** アクセスID */
	public static final String ACCESS_ID = "AccessID";
	/** ダウンロードID */
	public static final String DOWNLOAD_ID = "DownloadID";
	/** 最終アクセス日時 */
	public static final String LAST_ACCESS_DATE = "LastAccessDate";
	/** 閲覧ビューワータイプ */
	public static final String VIEWER_TYPE = "ViewerType";
	/** 有効期限 */
	public static final String EXPIRY_DATE = "ExpiryDate";

	/** デバイス管理可否 */
	public static final String SHARED_DEVICE = "SharedDevice";
	/** 閲覧可否 */
	public static final String BROWSE = "Browse";
	/** 印刷可能ページ */
	public static final String PRINT = "Print";

	/** ファイルサイズ */
	public static final String FILE_SIZE = "FileSize";
	/** ファイル種類 */
	public static final String FILE_TYPE = "FileType";

	/** アノテーション */
	public static final String ANNOTATION = "Annotation";

	/** 無効プラットフォーム */
	public static final String INVALID_PLATFORM = "InvalidPlatform";

	/** Name */
	public static final String NAME = "Name";
	/** タイトル */
	public static final String TITLE = "Title";
	/** 著者 */
	public static final String AUTHOR = "Author";

	/** ハッシュ */
	public static final String HMAC = "HMAC";
	/** CRC32ハッシュ */
	public static final String CRC32 = "CRC32";

	/** Param1 */
	public static final String PARAM_1 = "Param1";
	/** Param2 */
	public static final String PARAM_2 = "Param2";
	/** Param3 */
	public static final String PARAM_3 = "Param3";
	/** Param4 */
	public static final String PARAM_4 = "Param4";
	/** Param5 */
	public static final String PARAM_5 = "Param5";

	/** タイトル読み仮名 */
	public static final String TITLE_KANA = "TitleKana";
	/** 著者読み仮名 */
	public static final String AUTHOR_KANA = "AuthorKana";

	/** キーワード */
	public static final String KEYWORDS = "Keywords";

	/** コンテンツID */
	public static final String CONTENTS_ID = "ContentsID";

	/** コンテンツURL */
	public static final String CONTENTS_URL = "ContentsURL";

	/** 新コンテンツID */
	public static final String NEW_CONTENTS_ID = "NewContentsID";

	/** ラベルID */
	public static final String LABEL_ID = "LabelID";

	/** ライセンス */
	public static final String LICENSE = "License";

	/** IconURL */
	public static final String ICON_URL = "IconURL";
	/** ThumbURL */
	public static final String THUMB_URL = "ThumbURL";

	/** contents new */
	public static final String CONTENTS_NEW = "ContentsNew";
	/** contents update */
	public static final String CONTENTS_UPDATE = "ContentsUpdate";

	/** ラベル */
	public static final String LABEL = "Label";
	/** 商品名 */
	public static final String PRODUCT = "Product";
	/** 販売 */
	public static final String SALES = "Sales";
	/** 商品URL */
	public static final String SALES_URL = "SalesURL";
	/** 販売ID */
	public static final String SALES_ID = "SalesID";

	/** バージョン */
	public static final String VERSION = "Version";

	/** NavigateUrl */
	public static final String NAVIGATE_URL = "NavigateUrl";
	/** NavigateMessage */
	public static final String NAVIGATE_MESSAGE = "NavigateMessage";

	/** store */
	public static final String _STORE = "store";

	/** リンク URL 1 */
	public static final String LINK_URL1 = "LinkURL1";
	/** リンク URL 2 */
	public static final String LINK_URL2 = "LinkURL2";
	/** リンク URL 3 */
	public static final String LINK_URL3 = "LinkURL3";
	/** リンク URL 4 */
	public static final String LINK_URL4 = "LinkURL4";
	/** リンク URL 5 */
	public static final String LINK_URL5 = "LinkURL5";

	/** Messages */
	public static final String MESSAGES = "Messages";

	/** 取扱い店種別 */
	public static final String STORE_TYPE = "StoreType";
	/** 取扱い店名 */
	public static final String DISTRIBUTOR_NAME = "DistributorName";
	/** 書店ロゴURL */
	public static final String STORE_IMAGE_URL = "StoreImageURL";
	/** 取扱い店名 */
	public static final String STORE_NAME = "StoreName";
	/** 取扱い店URL */
	public static final String DISTRIBUTOR_URL = "DistributorURL";
	/** 書店URL */
	public static final String STORE_URL = "StoreURL";

	/** S3ホスト */
	public static final String S3HOST = "S3Host";
	/** S3バケット名 */
	public static final String BUCKET_NAME = "BucketName";

	/** Message */
	public static final String MESSAGE = "Message";
	/** MessageID */
	public static final String MESSAGE_ID = "MessageID";
	/** Type */
	public static final String TYPE = "Type";
	/** Priority */
	public static final String PRIORITY = "Priority";
	/** NavigationTitle */
	public static final String NAVIGATION_TITLE = "NavigationTitle";
	/** NavigationURL */
	public static final String NAVIGATION_URL = "NavigationURL";
	/** NoticeDate */
	public static final String NOTICE_DATE = "NoticeDate";
	/** MessageText */
	public static final String MESSAGE_TEXT = "MessageText";

	/** カスタム認証ユーザ名 */
	public static final String CUSTOM_AUTH_USER_NAME = "CustomAuthUserName";
	/** カスタム認証ユーザ名 日本語 */
	public static final String CUSTOM_AUTH_USER_NAME_JA = "CustomAuthUserNameJA";
	/** カスタム認証URL */
	public static final String CUSTOM_AUTH_URL = "CustomAuthURL";
	/** カスタム認証テストURL */
	public static final String CUSTOM_AUTH_URL_TEST = "CustomAuthURLTest";

	/** 原文ファイル名 */
	public static final String ORIGINAL_FILE_NAME = "OriginalFileName";
	/** 復号ファイル許可 */
	public static final String DECRYPT_FILE_ALLOW = "DecryptFileAllow";
	/** 復号ファイル埋め込みデータ */
	public static final String DECRYPT_FILE_EMBED_DATA = "DecryptFileEmbedData";
	
	/** DownloadURL */
	public static final String DOWNLOAD_URL = "DownloadURL";
	/** DownloadDate */
	public static final String DOWNLOAD_DATE = "DownloadDate";
	/** DeleteFlag */
	public static final String DELETE_FLAG = "DeleteFlag";

	/** 最終更新日時 */
	public static final String LAST_MODIFY = "LastModify";
	
	/** 強制アップデート */
	public static final String FORCE_UPDATE = "ForceUpdate";
	
	/** 画像URL1 */
	public static final String IMAGE_URL1 = "ImageURL1";
	/** 画像URL2 */
	public static final String IMAGE_URL2 = "ImageURL2";
	/** 画像URL3 */
	public static final String IMAGE_URL3 = "ImageURL3";
	/** 画像URL4 */
	public static final String IMAGE_URL4 = "ImageURL4";
	/** 画像URL5 */
	public static final String IMAGE_URL5 = "ImageURL5";
}
