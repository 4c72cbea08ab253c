package net.calmera.bookend.sdk.db;

/**
 * 共通のカラム名
 */
public class ColumnName {

    // ===============================================
    // contents table
    // ===============================================

    /** 識別ID */
    public static final String ID = "_id";
    /** 書籍ID */
    public static final String CONTENTS_ID = "contents_id";
    /** ダウンロードID */
    public static final String DOWNLOAD_ID = "download_id";
    /** タイトル */
    public static final String TITLE = "title";
    /** 著者名 */
    public static final String AUTHOR = "author";
    /** キーワード */
    public static final String KEYWORDS = "keywords";
    /** 配刊元名 */
    public static final String DISTRIBUTOR_NAME = "distributor_name";
    /** 配刊元URL */
    public static final String DISTRIBUTOR_URL = "distributor_url";
    /** ファイルパス */
    public static final String FILE_PATH = "file_path";
    /** ★暗号化キー */
    public static final String ENCRYPTION_KEY = "EncryptionKey";
    /** ファイル構成バージョン */
    public static final String KRPDF_FORMAT_VER = "krpdf_format_ver";
    /** ★書籍ダウンロード先URL */
    public static final String CONTENTS_DL_URL = "contents_dl_url";
    /** ★画像ファイルのパス */
    public static final String THUMB_PATH = "thumb_path";
    /** ★サムネイルダウンロード先URL */
    public static final String THUMB_DL_URL = "thumb_dl_url";
    /** ダウンロード日時 */
    public static final String DOWNLOAD_DATE = "download_date";
    /** 前回アクセス日時 */
    public static final String LAST_ACCESS_DATE = "last_access_date";
    /** 有効期限 */
    public static final String EXPIRY_DATE = "expiry_date";
    /** 動作不可プラットフォーム */
    public static final String INVALID_PLATFORM = "invalid_platform";
    /** ファイルサイズ */
    public static final String FILE_SIZE = "file_size";
    /** 元ファイル名 */
    public static final String ORIGINAL_FILE_NAME = "original_file_name";
    /** ページ数 */
    public static final String PAGE_COUNT = "page_count";
    /** データ最終更新日時 */
    public static final String LAST_MODIFY = "last_modify";
    /** ★ラベルID */
    public static final String LABEL_ID = "label_id";
    /** ★販売データID */
    public static final String SALES_ID = "sales_id";
    /** ★同時共有デバイス数（MAX） */
    public static final String SHARED_DEVICE_M = "shared_device_m";
    /** ★同時共有デバイス数 */
    public static final String SHARED_DEVICE_D = "shared_device_d";
    /** 同時閲覧デバイス（MAX） */
    public static final String BROWSE_M = "browse_m";
    /** 同時閲覧デバイス */
    public static final String BROWSE_D = "browse_d";
    /** 合計印刷可能部数 */
    public static final String PRINT_M = "print_m";
    /** 残印刷可能部数 */
    public static final String PRINT_D = "print_d";
    /** タイプ */
    public static final String TYPE = "type";
    /** ★オーナーパスワード */
    public static final String OWNER_PASSWORD = "owner_password";
    /** ★CRC32 */
    public static final String CRC32 = "crc32";
    /** ★MainViewに表示するか */
    public static final String MAIN_VIEW = "main_view";
    /** ★ダウンロードステータス */
    public static final String DL_STATUS = "dl_status";
    /** ★ダウンロード進捗 */
    public static final String DL_PROGRESS = "dl_progress";
    /** 削除フラグ */
    public static final String DELETE_FLAG = "delete_flag";
    /** viewertype */
    public static final String VIEWER_TYPE = "viewer_type";
    /** アノテーション有無 */
    public static final String ANNOTATION = "annotation";
    /** タイトルカナ別名称 */
    public static final String TITLE_KANA = "title_kana";
    /** 著者カナ別名称 */
    public static final String AUTHOR_KANA = "author_kana";
    /** 付加情報(1つ目) */
    public static final String PARAM_1 = "param_1";
    /** 付加情報(2つ目) */
    public static final String PARAM_2 = "param_2";
    /** 付加情報(3つ目) */
    public static final String PARAM_3 = "param_3";
    /** 付加情報(4つ目) */
    public static final String PARAM_4 = "param_4";
    /** 付加情報(5つ目) */
    public static final String PARAM_5 = "param_5";
    /** 操作ログ用タグ */
    public static final String LOGGING_TAG = "logging_tag";

    // ===============================================
    // update_contents table
    // ===============================================

    // 識別ID(ID)
    // ダウンロードID(DOWNLOAD_ID)
    // 前回閲覧日時(LAST_ACCESS_DATE)
    // 削除フラグ(DELETE_FLAG)
    // 更新日時(LAST_MODIFY)

    // ===============================================
    // update_license table
    // ===============================================

    // 識別ID(=contents._id:ID)
    // ダウンロードID(=contents.download_id:DOWNLOAD_ID)

    /** 同時共有デバイス */
    public static final String SHARED_DEVICE = "shared_device";
    /** 同時閲覧デバイス */
    public static final String BROWSE = "browse";

    // ===============================================
    // purchased
    // ===============================================

    // id
    /** ★注文ID */
    public static final String PURCHASED_ORDER_ID = "purchased_order_id";
    /** ★購読プラン商品ID */
    public static final String PURCHASED_PRODUCT_ID = "purchased_product_id";
    /** ★対応ダウンロードID */
    public static final String PURCHASED_DOWNLOAD_ID = "purchased_download_id";

    // ===============================================
    // navi_sales
    // ===============================================

    // id(ID)
    // ダウンロードID(=contents.download_id:DOWNLOAD_ID)
    /** ★ナビゲートURL */
    public static final String NAVIGATE_URL = "navi_url";
    /** ★ナビゲートメッセージ */
    public static final String NAVIGATE_MESSAGE = "navi_message";
    // ===============================================
    // annotation
    // ===============================================
    // ダウンロードID(DOWNLOAD_ID)
    /** 注釈データ本体 */
    public static final String ANNOTATION_DATA = "data";
    /** 注釈データ更新フラグ */
    public static final String ANNOTATION_UPDATED = "updated";
    /** 更新日時 */
    public static final String ANNOTATION_LAST_MODIFY = "last_modify";

    // ===============================================
    // label
    // ===============================================
    /** ★ラベル名 */
    public static final String LABEL_NAME = "name";
    /** ★ラベルID */
    public static final String LABEL_LABEL_ID = "label_id";
    /** 削除フラグ */
    public static final String LABEL_DELETE_FLAG = "delete_flag";
    /** 更新日時 */
    public static final String LABEL_LAST_MODIFY = "last_modify";

    // ===============================================
    // sales
    // ===============================================
    /** ★販売データID */
    public static final String SALES_SALES_ID = "sales_id";
    /** ★販売データタイトル */
    public static final String SALES_SALES_TITLE = "sales_title";
    /** ★ナビゲートURL */
    public static final String SALES_SALES_URL = "sales_url";
    /** ★アイコン保持ファイル名 */
    public static final String SALES_ICON_NAME = "icon_name";
    /** ★アイコンURL */
    public static final String SALES_ICON_URL = "icon_url";
    /** ★タイプ */
    public static final String SALES_TYPE = "type";
    // ===============================================
    // ref_contents_label
    // ===============================================
    /** ★ダウンロードID */
    public static final String REF_CONTENTS_LABEL_DOWNLOAD_ID = "download_id";
    /** ★ラベルID */
    public static final String REF_CONTENTS_LABEL_LABEL_ID = "label_id";

    // ===============================================
    // ref_contents_sales
    // ===============================================
    /** ★ダウンロードID */
    public static final String REF_CONTENTS_SALES_DOWNLOAD_ID = "download_id";
    /** ★販売データID */
    public static final String REF_CONTENTS_SALES_SALES_ID = "sales_id";

    // ===============================================
    // message
    // ===============================================
    /** ★メッセージID */
    public static final String MESSAGE_MESSAGE_ID = "message_id";
    /** ★メッセージ標題 */
    public static final String MESSAGE_TITLE = "title";
    /** ★メッセージ本文 */
    public static final String MESSAGE_MESSAGE_TEXT = "message_text";
    /** ★遷移先URL */
    public static final String MESSAGE_NAVIGATION_URL = "navigation_url";
    /** ★遷移ボタンタイトル */
    public static final String MESSAGE_NAVIGATION_TITLE = "navigation_title";
    /** ★画像1URL */
    public static final String MESSAGE_IMAGE1_URL = "image1_url";
    /** ★画像1遷移リンク先URL */
    public static final String MESSAGE_IMAGE1_LINK = "image1_link";
    /** ★画像2URL */
    public static final String MESSAGE_IMAGE2_URL = "image2_url";
    /** ★画像2遷移リンク先URL */
    public static final String MESSAGE_IMAGE2_LINK = "image2_link";
    /** ★画像3URL */
    public static final String MESSAGE_IMAGE3_URL = "image3_url";
    /** ★画像3遷移リンク先URL */
    public static final String MESSAGE_IMAGE3_LINK = "image3_link";
    /** ★画像4URL */
    public static final String MESSAGE_IMAGE4_URL = "image4_url";
    /** ★画像4遷移リンク先URL */
    public static final String MESSAGE_IMAGE4_LINK = "image4_link";
    /** ★画像5URL */
    public static final String MESSAGE_IMAGE5_URL = "image5_url";
    /** ★画像5遷移リンク先URL */
    public static final String MESSAGE_IMAGE5_LINK = "image5_link";
    /** ★通知日時 */
    public static final String MESSAGE_NOTICE_DATE = "notice_date";
    /** ★優先順位 */
    public static final String MESSAGE_PRIORITY = "priority";
    /** ★閲覧日時 */
    public static final String MESSAGE_VIEW_DATE = "view_date";
    /** 作成日時 */
    public static final String MESSAGE_CREATED = "created";
    /** 更新日時 */
    public static final String MESSAGE_UPDATED = "updated";

}
