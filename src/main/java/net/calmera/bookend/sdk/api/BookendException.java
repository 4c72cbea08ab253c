package net.calmera.bookend.sdk.api;

/**
 * ライブラリ例外クラス<br>
 * エラー情報やリザルトコードを取得可能
 * @hide
 */
public class BookendException extends Exception {

    private static final long serialVersionUID = -7833083116299708977L;

    /**
     * Codes raised in this package: 1 unknown, 2 parameter, 4 S3 info fetch failure, 5 canceled,
     * 100 and 101 per-API conditions.
     */
    private int return_code;                    // result
    private String error_message;               // 文字列形式のエラーコード

    /**
     * コンストラクタ
     * @param result リザルトコード
     * @param error_message 文字列形式のエラーコード
     */
    public BookendException(int result, String error_message) {
        super(error_message);
        this.return_code = result;
        // Holds the same text that getMessage() returns.
        this.error_message = error_message;
    }

    /**
     * コンストラクタ
     * @param result リザルトコード
     * @param error_message 文字列形式のエラーコード
     * @param cause 例外
     */
    public BookendException(int result, String error_message, Throwable cause) {
        super(error_message, cause);
        this.return_code = result;
        this.error_message = error_message;
    }

    /**
     * キャンセルされたことを表す例外を生成
     * @return BookendException
     */
    public static BookendException cancelException() {
        // A cancel always uses code 5 with the fixed message "canceled.".
        return new BookendException(5, "canceled.");
    }

    /**
     * キャンセルされたことを表す例外を生成
     * @param cause 基になった例外
     * @return BookendException
     */
    public static BookendException cancelException(Throwable cause) {
        return new BookendException(5, "canceled.", cause);
    }

    /**
     * リザルトコードを返す
     * @return リザルトコード
     */
    public int getReturnCode() {
        return return_code;
    }

    /**
     * 発生した例外メッセージを文字列で返す
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        return error_message;
    }
}
