package net.calmera.bookend.sdk.db;

/**
 * 共通のテーブル名
 */
public class TableName {

    /** コンテンツテーブル名 */
    public static final String CONTENTS = "contents";
    /** 更新コンテンツテーブル名 */
    public static final String UPDATE_CONTENTS = "update_contents";
    /** 更新ライセンステーブル名 */
    public static final String UPDATE_LICENSE = "update_license";
    /** navi_salesテーブル名 */
    public static final String NAVI_SALES = "navi_sales";
    /** 購読プランテーブル名 */
    public static final String PURCHASED = "purchased";

    /** annotationテーブル名 */
    public static final String ANNOTATION = "annotation";

    /** ラベルテーブル名 */
    public static final String LABEL = "label";
    /** 販売データテーブル名 */
    public static final String SALES = "sales";
    /** ダウンロードIDとラベルIDの関連テーブル */
    public static final String REF_CONTENTS_LABEL = "ref_contents_label";
    /** ダウンロードIDと販売データテーブルの関連テーブル */
    public static final String REF_CONTENTS_SALES = "ref_contents_sales";
    /** 運営メッセージテーブル */
    public static final String MESSAGE = "message";
}
