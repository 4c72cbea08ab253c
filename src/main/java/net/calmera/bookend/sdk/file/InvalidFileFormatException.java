package net.calmera.bookend.sdk.file;

/**
 * 不正なファイルフォーマットであることを示す例外
 */
public class InvalidFileFormatException extends Exception {
    /**
     * コンストラクタ
     */
    public InvalidFileFormatException() {
        super();
    }

    /**
     * コンストラクタ
     * @param message 詳細なメッセージ
     */
    public InvalidFileFormatException(String message) {
        // Thrown by VideoAudioFile when the signature matches neither known signature, an element
        // size is negative, or element data ends early.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause 例外の原因
     */
    public InvalidFileFormatException(Throwable cause) {
        super(cause);
    }

    /**
     * コンストラクタ
     * @param message 詳細なメッセージ
     * @param cause 例外の原因
     */
    public InvalidFileFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
