/*
 * Checked exception that EpubFileHeader throws when the first bytes of a stream match neither of
 * its known signatures.
 */
package net.calmera.bookend.epubviewer.decryptor;

/**
 * InputStreamは暗号化されたものではない場合のExceptionクラス
 *
 */
public class NoEncryptedFileException extends Exception {
    public NoEncryptedFileException(String detailMessage) {
        super(detailMessage);
    }

    public NoEncryptedFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoEncryptedFileException(Throwable throwable) {
        super(throwable);
    }
}
