/*
 * Holds the metadata of one downloaded content item as a mutable bean: identifiers, descriptive
 * text, file and thumbnail locations, download state, viewer settings and five spare params.
 * Values are kept mostly as raw strings and ints, and typed accessors convert them on each call:
 * dates through DateUtil to Calendar, the file size through Integer, the content type through
 * ContentType, the delete flag through BoolUtil and the viewer type through BookendUtil. Shared
 * devices, browsing and printing are each stored as a remaining count (_m) and an upper limit
 * (_d), all defaulting to -1 and exposed as CountData. The decrement and increment methods skip a
 * negative remaining count, and they clamp at zero and at the limit.
 */
package net.calmera.bookend.sdk.db.table;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import net.calmera.bookend.sdk.ContentType;
import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.InvalidContentTypeException;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.BoolUtil;
import net.calmera.bookend.sdk.util.DateUtil;

/**
 * 内容情報を扱うレコード
 *
 */
public class ContentsRecord
{
  // ダウンロードの状態
  public static final int DL_STATUS_INIT = 0; // 初期値
  /**
   * Codes stored in dl_status; a new record starts at DL_STATUS_INIT, which is 0.
   */
  public static final int DL_STATUS_COMPLETED = 1;
  public static final int DL_STATUS_WAITING = 2;
  public static final int DL_STATUS_DOWNLOADING = 3;
  public static final int DL_STATUS_ERROR = 4;

  /**
   * Text forms of the delete flag. The record keeps delete_flag as a string and converts it to and
   * from Boolean through BoolUtil in getDeleteFlag and setDeleteFlag.
   */
  public static final String DELETE_FLAG_TRUE = "true"; //削除済みダウンロード
  public static final String DELETE_FLAG_FALSE = "false"; //ダウンロード済みコンテンツ


  /**
   * Values for main_view; a new record starts at MAIN_VIEW_HIDE until it is set to MAIN_VIEW_SHOW.
   */
  public static final int MAIN_VIEW_SHOW = 0; //一覧表示
  public static final int MAIN_VIEW_HIDE = 1; //非表示

  /**
   * SQLite上のrowid
   * デフォルト値：-1
   **/
  private long rowId = -1;

  /**
   * 内容ID
   **/
  private String contents_id = null;

  /**
   * ダウンロードID
   **/
  private String download_id = null;

  /**
   * タイトル
   **/
  private String title = null;

  /**
   * 作者
   **/
  private String author = null;

  /**
   * キーワード
   **/
  private String keywords = null;

  /**
   * サービス提供会社
   **/
  private String distributor_name = null;

  /**
   * サービスサイトURL
   **/
  private String distributor_url = null;

  /**
   * ローカルのファイルパス
   **/
  private String file_path = null;

  /**
   * 暗号化key
   **/
  private String encryption_key = null;

  /**
   * Krpdfフォーマットバージョン
   * デフォルト値：0
   **/
  private int krpdf_format_ver = 0;

  /**
   * コンテンツのダウンロードURL
   **/
  private String contents_dl_url = null;

  /**
   * サムネイル画像のローカルパス
   **/
  private String thumb_path = null;

  /**
   * サムネイル画像のダウンロードURL
   **/
  private String thumb_dl_url = null;

  /**
   * ダウンロードした日時
   **/
  private String download_date = null;

  /**
   * 最終アクセス日時
   **/
  private String last_access_date = null;

  /**
   * 有効期日
   **/
  private String expiry_date = null;

  /**
   * 利用禁止端末OSタイプ
   **/
  private String invalid_platform = null;

  /**
   * ファイルサイズ
   * 本クラスでは文字列であることに注意
   **/
  private String fileSize = null;

  /**
   * 元ファイル名
   **/
  private String original_file_name = null;

  /**
   * ページ数
   **/
  private int page_count = 0;

  /**
   * コンテンツ情報の最終更新日時
   **/
  private String last_modify = null;

  /**
   * ラベルID
   **/
  private String label_id = null;

  /**
   * sales_id
   **/
  private String sales_id = null;

  /**
   * 共有機器台数（残り）
   * 負の値のときは増減しない
   **/
  private int shared_device_m = -1;

  /**
   * 共有機器台数（上限）
   **/
  private int shared_device_d = -1;

  /**
   * 回数制限：ブラウズ（残り）
   * 負の値のときは減らさない
   **/
  private int browse_m = -1;

  /**
   * 回数制限：ブラウズ（上限）
   **/
  private int browse_d = -1;

  /**
   * 回数制限：印刷（残り）
   **/
  private int print_m = -1;

  /**
   * 回数制限：印刷（上限）
   **/
  private int print_d = -1;

  /**
   * コンテンツタイプ
   **/
  private String type = null;

  /**
   * PDFのオーナーパスワード
   **/
  private String owner_password = null;

  /**
   * PDFファイルのCRC-32による整合性チェック値
   **/
  private String crc32 = null;

  /**
   * 一覧表示 / 非表示のフラグ
   **/
  private int main_view = MAIN_VIEW_HIDE;

  /**
   * ダウンロードの状態
   **/
  private int dl_status = DL_STATUS_INIT;

  /**
   * ダウンロードのパーセンテージ
   **/
  private int dl_progress = 0;

  /**
   * 削除済みコンテンツフラグ
   **/
  private String delete_flag = null;

  /**
   * ContentsのViewer種別
   */
  private String viewer_type = null;

  /**
   * アノテーションの保存件数
   */
  private int annotation = 0;

  /**
   * タイトルフリガナ
   */
  private String title_kana = null;

  /**
   * 著者フリガナ
   */
  private String author_kana = null;

  /**
   * 予約カラム１
   */
  private String param_1 = null;

  /**
   * 予約カラム２
   */
  private String param_2 = null;

  /**
   * 予約カラム３
   */
  private String param_3 = null;

  /**
   * 予約カラム４
   */
  private String param_4 = null;

  /**
   * 予約カラム５
   */
  private String param_5 = null;

  /**
   * ロギングタグ
   */
  private String logging_tag = null;

  /**
   * コンストラクタ
   */
  public ContentsRecord()
  {

  }

  /**
   * Stays -1 until a row ID is set.
   */
  public long getRowId()
  {
    return rowId;
  }

  public void setRowId(long rowId)
  {
    this.rowId = rowId;
  }

  public String getContents_id()
  {
    return contents_id;
  }

  public void setContents_id(String contents_id)
  {
    this.contents_id = contents_id;
  }

  public String getDownload_id()
  {
    return download_id;
  }

  public void setDownload_id(String download_id)
  {
    this.download_id = download_id;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getAuthor()
  {
    return author;
  }

  public void setAuthor(String author)
  {
    this.author = author;
  }

  public String getKeywords()
  {
    return keywords;
  }

  public void setKeywords(String keywords)
  {
    this.keywords = keywords;
  }

  public String getDistributor_name()
  {
    return distributor_name;
  }

  public void setDistributor_name(String distributor_name)
  {
    this.distributor_name = distributor_name;
  }

  public String getDistributor_url()
  {
    return distributor_url;
  }

  public void setDistributor_url(String distributor_url)
  {
    this.distributor_url = distributor_url;
  }

  public String getFile_path()
  {
    return file_path;
  }

  public void setFile_path(String file_path)
  {
    this.file_path = file_path;
  }

  public String getEncryption_key()
  {
    return encryption_key;
  }

  public void setEncryption_key(String encryption_key)
  {
    this.encryption_key = encryption_key;
  }

  public int getKrpdf_format_ver()
  {
    return krpdf_format_ver;
  }

  public void setKrpdf_format_ver(int krpdf_format_ver)
  {
    this.krpdf_format_ver = krpdf_format_ver;
  }

  public String getContents_dl_url()
  {
    return contents_dl_url;
  }

  public void setContents_dl_url(String contents_dl_url)
  {
    this.contents_dl_url = contents_dl_url;
  }

  public String getThumb_path()
  {
    return thumb_path;
  }

  public void setThumb_path(String thumb_path)
  {
    this.thumb_path = thumb_path;
  }

  public String getThumb_dl_url()
  {
    return thumb_dl_url;
  }

  public void setThumb_dl_url(String thumb_dl_url)
  {
    this.thumb_dl_url = thumb_dl_url;
  }

  public String getDownload_date()
  {
    return download_date;
  }

  /**
   * ダウンロードした日時をCalendar型で取得
   * @return ダウンロードした日時をCalendar型で取得
   * @throws java.text.ParseException
   */
  public Calendar getDownloadDateByCalendar() throws ParseException
  {
    // A null field gives null without parsing; any other text is parsed by DateUtil and, if it
    // cannot be read, surfaces as ParseException. The other Calendar getters for dates follow the
    // same rule.
    return download_date != null ? DateUtil.stringToCalendar(download_date) : null;
  }

  public void setDownload_date(String download_date)
  {
    this.download_date = download_date;
  }

  public void setDownloadDate(Calendar download_date)
  {
    // Stores the Calendar in DateUtil's string form, which getDownloadDateByCalendar parses back;
    // the other Calendar setters for dates work the same way.
    this.download_date = DateUtil.calendarToString(download_date);
  }

  public String getLast_access_date()
  {
    return last_access_date;
  }

  /**
   * 最終アクセス日時をCalendar型で取得
   *
   * @return 最終アクセス日時をCalendar型で取得
   * @throws java.text.ParseException
   */
  public Calendar getLastAccessDateByCalendar() throws ParseException
  {
    return last_access_date != null ? DateUtil.stringToCalendar(last_access_date) : null;
  }

  public void setLast_access_date(String last_access_date)
  {
    this.last_access_date = last_access_date;
  }

  public void setLastAccessDate(Calendar last_access_date)
  {
    this.last_access_date = DateUtil.calendarToString(last_access_date);
  }

  public String getExpiry_date()
  {
    return expiry_date;
  }

  /**
   * 有効期日をCalendar型で取得
   *
   * @return 有効期日をCalendar型で取得
   * @throws java.text.ParseException
   */
  public Calendar getExpiryDateByCalendar() throws ParseException
  {
    return expiry_date != null ? DateUtil.stringToCalendar(expiry_date) : null;
  }

  public void setExpiry_date(String expiry_date)
  {
    this.expiry_date = expiry_date;
  }

  public void setExpiryDate(Calendar expiry_date)
  {
    this.expiry_date = DateUtil.calendarToString(expiry_date);
  }

  public String getInvalid_platform()
  {
    return invalid_platform;
  }

  public void setInvalid_platform(String invalid_platform)
  {
    this.invalid_platform = invalid_platform;
  }

  public String getFileSize()
  {
    return fileSize;
  }

  /**
   * ファイルサイズをInteger型で取得
   *
   * @return ファイルサイズをInteger型で取得
   */
  public Integer getFileSizeByInt()
  {
    // A null field gives null; otherwise Integer.valueOf parses the text and throws
    // NumberFormatException for text such as 12.5 or a value outside the int range.
    return fileSize != null ? Integer.valueOf(fileSize) : null;
  }

  public void setFileSize(String fileSize)
  {
    this.fileSize = fileSize;
  }

  public void setFileSize(Integer fileSize)
  {
    // Stores the number as decimal text, e.g. 2048 becomes "2048", which getFileSizeByInt reads
    // back.
    this.fileSize = String.valueOf(fileSize);
  }

  public String getOriginal_file_name()
  {
    return original_file_name;
  }

  public void setOriginal_file_name(String original_file_name)
  {
    this.original_file_name = original_file_name;
  }

  public int getPage_count()
  {
    return page_count;
  }

  public void setPage_count(int page_count)
  {
    this.page_count = page_count;
  }

  public String getLast_modify()
  {
    return last_modify;
  }

  /**
   * コンテンツの最終更新日時をCalendar型で取得
   *
   * @return コンテンツの最終更新日時をCalendar型で取得
   * @throws java.text.ParseException
   */
  public Calendar getLastModifyByCalendar() throws ParseException
  {
    return last_modify != null ? DateUtil.stringToCalendar(last_modify) : null;
  }

  public void setLast_modify(String last_modify)
  {
    this.last_modify = last_modify;
  }

  public void setLastModify(Calendar last_modify)
  {
    this.last_modify = DateUtil.calendarToString(last_modify);
  }

  public String getLabel_id()
  {
    return label_id;
  }

  public void setLabel_id(String label_id)
  {
    this.label_id = label_id;
  }

  public String getSales_id()
  {
    return sales_id;
  }

  public void setSales_id(String sales_id)
  {
    this.sales_id = sales_id;
  }

  public CountData getSharedDevice()
  {
    // Builds a new CountData on each call with the upper limit (_d) first and the remaining count
    // (_m) second; setSharedDevice maps getRemainingCount to _m and getMaxCount to _d, so both
    // directions must keep the same pairing.
    return new CountData(shared_device_d, shared_device_m);
  }

  public void setSharedDevice(CountData sharedDevice)
  {
    // Only the two counts are kept, not the CountData object itself.
    shared_device_m = sharedDevice.getRemainingCount();
    shared_device_d = sharedDevice.getMaxCount();
  }

  public String getTitle_kana()
  {
    return title_kana;
  }

  public void setTitle_kana(String title_kana)
  {
    this.title_kana = title_kana;
  }

  public String getAuthor_kana()
  {
    return author_kana;
  }

  public void setAuthor_kana(String author_kana)
  {
    this.author_kana = author_kana;
  }

  /**
   * 予約カラム１をString型で取得
   * @return 予約カラム１をString型で取得
   */
  public String getParam1()
  {
    return param_1;
  }

  /**
   * 予約カラム１を日時としてCalendar型で取得
   * @return 予約カラム１を日時としてCalendar型で取得
   * @throws java.text.ParseException
   */
  public Calendar getParam1DateByCalendar() throws ParseException
  {
    // param_1 can also hold a date in DateUtil's string form; null gives null, and unreadable text
    // throws ParseException.
    return param_1 != null ? DateUtil.stringToCalendar(param_1) : null;
  }

  public void setParam1(String param_1)
  {
    this.param_1 = param_1;
  }

  public void setParam1Date(Calendar param_1)
  {
    // Writes param_1 in the string form that getParam1DateByCalendar parses.
    this.param_1 = DateUtil.calendarToString(param_1);
  }

  public String getParam2()
  {
    return param_2;
  }

  public void setParam2(String param_2)
  {
    this.param_2 = param_2;
  }

  public String getParam3()
  {
    return param_3;
  }

  public void setParam3(String param_3)
  {
    this.param_3 = param_3;
  }

  public String getParam4()
  {
    return param_4;
  }

  public void setParam4(String param_4)
  {
    this.param_4 = param_4;
  }

  public String getParam5()
  {
    return param_5;
  }

  public void setParam5(String param_5)
  {
    this.param_5 = param_5;
  }

  public String getLoggingTag()
  {
    return logging_tag;
  }

  public void setLoggingTag(String loggingTag)
  {
    this.logging_tag = loggingTag;
  }

  /**
   * 共有機器台数を減らす
   * 負の値のときは減らさない
   * @param decrement 減らす値
   */
  public void decrementSharedDevice(int decrement)
  {
    // A negative remaining count means the limit is not tracked, so nothing changes; the default
    // of -1 takes this path.
    if (shared_device_m < 0) {
      return;
    }
    shared_device_m -= decrement;
    // Clamps at zero, e.g. 3 remaining minus 5 gives -2 and is stored as 0, which also keeps the
    // count from falling into the untracked negative range.
    if (shared_device_m < 0) {
      shared_device_m = 0;
    }
  }

  /**
   * 共有機器台数を増やす
   * 負の値のときは増やさない
   * @param increment 増やす値
   */
  public void incrementSharedDevice(int increment)
  {
    // The same untracked rule as in decrementSharedDevice: a negative remaining count is left
    // alone.
    if (shared_device_m < 0) {
      return;
    }
    shared_device_m += increment;
    // Caps at the upper limit, e.g. 2 remaining plus 5 with a limit of 3 is stored as 3.
    if (shared_device_m > shared_device_d) {
      shared_device_m = shared_device_d;
    }
  }

  public CountData getBrowse()
  {
    // The same argument order as getSharedDevice: limit first, then remaining.
    return new CountData(browse_d, browse_m);
  }

  public void setBrowse(CountData browse)
  {
    // Mirrors setSharedDevice: the remaining count goes into browse_m and the limit into browse_d.
    this.browse_m = browse.getRemainingCount();
    this.browse_d = browse.getMaxCount();
  }

  /**
   * ブラウズ回数を減らす
   * 負の値のときは減らさない
   * @param decrement 減らす値
   */
  public void decrementBrowse(int decrement)
  {
    // A negative browse_m means browsing is not counted, so the value stays as it is.
    if (browse_m < 0) {
      return;
    }
    browse_m -= decrement;
    // Clamps at zero, e.g. 1 remaining minus 2 is stored as 0.
    if (browse_m < 0) {
      browse_m = 0;
    }
  }

  public CountData getPrint()
  {
    // The limit comes first, then the remaining count, as with the other counters.
    return new CountData(print_d, print_m);
  }

  public void setPrint(CountData print)
  {
    // The remaining count goes into print_m and the limit into print_d, matching getPrint.
    this.print_m = print.getRemainingCount();
    this.print_d = print.getMaxCount();
  }

  /**
   * コンテンツタイプを文字列型で取得
   *
   * @return コンテンツタイプを文字列型で取得
   */
  public String getType()
  {
    return type;
  }

  /**
   * コンテンツタイプを整数型で取得
   *
   * @return コンテンツタイプを整数型で取得
   */
  public int getTypeByInt()
  {
    // Converts the stored type string through ContentType on every call; the string itself is what
    // the record keeps.
    return ContentType.getIntValueFromSring(this.type);
  }

  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * コンテンツタイプを整数型で登録
   *
   * @param iType コンテンツタイプ
   * @throws InvalidContentTypeException
   */
  public void setTypeByInt(int iType) throws InvalidContentTypeException
  {
    // The int is turned into ContentType's string form before it is stored; an int that
    // ContentType rejects throws InvalidContentTypeException, and type is then left unchanged.
    this.type = ContentType.getStringValueFromInt(iType);
  }

  public String getOwner_password()
  {
    return owner_password;
  }

  public void setOwner_password(String owner_password)
  {
    this.owner_password = owner_password;
  }

  public String getCrc32()
  {
    return crc32;
  }

  public void setCrc32(String crc32)
  {
    this.crc32 = crc32;
  }

  public int getMain_view()
  {
    return main_view;
  }

  public void setMain_view(int main_view)
  {
    // Any int is stored as given; MAIN_VIEW_SHOW and MAIN_VIEW_HIDE are the named values.
    this.main_view = main_view;
  }

  public int getDl_status()
  {
    return dl_status;
  }

  public void setDl_status(int dl_status)
  {
    // Any int is stored as given; the DL_STATUS_* constants are the named codes.
    this.dl_status = dl_status;
  }

  public int getDl_progress()
  {
    return dl_progress;
  }

  public void setDl_progress(int dl_progress)
  {
    this.dl_progress = dl_progress;
  }

  public Boolean getDeleteFlag()
  {
    // delete_flag is kept as a string and converted to Boolean through BoolUtil on each read.
    return BoolUtil.strToBool(delete_flag);
  }

  public void setDeleteFlag(Boolean deleteFlag)
  {
    // Stores the Boolean in BoolUtil's string form.
    this.delete_flag = BoolUtil.boolToStr(deleteFlag);
  }

  public String getViewerType()
  {
    return viewer_type;
  }

  public void setViewerType(String viewerType)
  {
    this.viewer_type = viewerType;
  }

  public int getViewerTypeByInt()
  {
    // Converts the stored viewer type string through BookendUtil on each call.
    return BookendUtil.getViewerTypeByInt(viewer_type);
  }

  public int getAnnotation()
  {
    return annotation;
  }

  public void setAnnotation(int annotation)
  {
    this.annotation = annotation;
  }

  @Override
  public String toString()
  {
    // One placeholder per field except logging_tag, in the same order as the arguments to
    // String.format below. Numeric fields use %d and text fields use '%s', so a new field needs
    // both its placeholder and its argument added at matching positions.
    String formatStr =
        "ContentsRecord{" +
        "rowId=%d" +
        ", contents_id='%s'" +
        ", download_id='%s'" +
        ", title='%s'" +
        ", author='%s'" +
        ", keywords='%s'" +
        ", distributor_name='%s'" +
        ", distributor_url='%s'" +
        ", file_path='%s'" +
        ", encryption_key='%s'" +
        ", krpdf_format_ver=%d" +
        ", contents_dl_url='%s'" +
        ", thumb_path='%s'" +
        ", thumb_dl_url='%s'" +
        ", download_date='%s'" +
        ", last_access_date='%s'" +
        ", expiry_date='%s'" +
        ", invalid_platform='%s'" +
        ", fileSize='%s'" +
        ", original_file_name='%s'" +
        ", page_count=%d" +
        ", last_modify='%s'" +
        ", label_id='%s'" +
        ", sales_id='%s'" +
        ", shared_device_m=%d" +
        ", shared_device_d=%d" +
        ", browse_m=%d" +
        ", browse_d=%d" +
        ", print_m=%d" +
        ", print_d=%d" +
        ", type='%s'" +
        ", owner_password='%s'" +
        ", crc32='%s'" +
        ", main_view=%d" +
        ", dl_status=%d" +
        ", dl_progress=%d" +
        ", delete_flag='%s'" +
        ", viewer_type='%s'" +
        ", annotation=%d" +
        ", title_kana='%s'" +
        ", author_kana='%s'" +
        ", param_1='%s'" +
        ", param_2='%s'" +
        ", param_3='%s'" +
        ", param_4='%s'" +
        ", param_5='%s'" +
        '}';

    // Locale.ROOT keeps the %d output independent of the device locale, so the text is the same on
    // every device.
    return String.format(Locale.ROOT, formatStr, rowId, contents_id, download_id,
                         title, author, keywords, distributor_name, distributor_url, file_path, encryption_key,
                         krpdf_format_ver, contents_dl_url, thumb_path, thumb_dl_url, download_date,
                         last_access_date, expiry_date, invalid_platform, fileSize, original_file_name,
                         page_count, last_modify, label_id, sales_id, shared_device_m, shared_device_d,
                         browse_m, browse_d, print_m, print_d, type, owner_password, crc32, main_view,
                         dl_status, dl_progress, delete_flag, viewer_type, annotation, title_kana,
                         author_kana, param_1, param_2, param_3, param_4, param_5);
  }
}
