/*
 * Decrypts an encrypted EPUB stream as it is read. The constructor parses the header from the
 * wrapped stream, which leaves that stream positioned at the ciphertext, and then sets up an
 * AES/CBC/PKCS5Padding cipher from the caller's key and the header's IV. Each read() returns bytes
 * from a plaintext buffer. When that buffer runs dry, read() decrypts the next chunk of ciphertext
 * through Cipher.update, or calls doFinal once the source has ended. The stream only moves
 * forward: mark and reset do nothing, and skip works by reading one byte at a time.
 */
package net.calmera.bookend.epubviewer.decryptor;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化EPUBファイルを復号化するInputStream
 * 
 * read()の対象のInputStreamが、暗号化されているEPUBファイルであることを前提にしています。
 *
 */
public class DecryptEpubFileInputStream extends InputStream{

    EpubFileHeader fileHeader = null;
    InputStream inputStream = null;
    Cipher cipher = null;

    /**
     * Allocated at full length for each chunk, then trimmed to the number of bytes actually read,
     * so that update never sees the unused tail.
     */
    byte[] inputBuff = null;
    int inputBuffLength = 0;
    boolean inputReachEnd = false;  // 暗号化されたinputが最後まで読み込まれたか
    IOException finalError = null;  // doFinal's failure, thrown again by every later read

	byte[] decryptBuff = null;
	int decryptBuffIndex = 0;

	public DecryptEpubFileInputStream(InputStream is, byte[] key) throws IOException, NoEncryptedFileException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		init(is, key, 4096);	// 暗号化されたデータを読み込むバッファは４K
	}

	public DecryptEpubFileInputStream(InputStream is, byte[] key, int buffer_length) throws IOException, NoEncryptedFileException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		init(is, key, buffer_length);	// 暗号化されたデータを読み込むバッファ長を任意で指定
	}

	private void init(InputStream is, byte[] key, int length) throws IOException, NoEncryptedFileException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		inputStream = is;
		inputBuffLength = length;
		// Must run before the cipher is built, both to obtain the IV and to consume the header
		// bytes. A stream whose signature is not recognised fails here with
		// NoEncryptedFileException.
		fileHeader = new EpubFileHeader(is);	// EPUBファイルのヘッダ部分を取得

		// EpubFileHeaderから初期化ベクトルを取得
		SecretKeySpec sksSpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParamSpec = new IvParameterSpec(fileHeader.getIv());
        // An AES key that is not 16, 24 or 32 bytes long makes cipher.init below throw
        // InvalidKeyException.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sksSpec, ivParamSpec);
	}


	@Override
	public int read() throws IOException {
		// 復号バッファにまだデータが残っている場合はそのまま読み出す
		if (decryptBuff == null || decryptBuff.length <= decryptBuffIndex) {
			// 復号バッファの読み込み完了後、さらにデータを読み込もうとしている場合は-1
			if (inputReachEnd) {
				if (finalError != null) throw finalError;
				return -1;
			}

			// 暗号化バッファにデータを読み込む
			inputBuff = new byte[inputBuffLength];
            // A return of 0 or -1 is treated as the end of input. A short read is handled by
            // trimming. Example with 4096-byte chunks over 10000 bytes of ciphertext: reads of
            // 4096, 4096 and 1808 bytes, then -1, which triggers doFinal.
            int available = inputStream.read(inputBuff);

            if (0 < available && available < inputBuffLength) {
            	// 暗号化バッファの読込み量にあわせてbyte配列をcut
            	inputBuff = Arrays.copyOf(inputBuff, available);
            }

            // 暗号化バッファを読み込めた場合は復号して復号バッファに保持
            if (0 < available) {
                // When decrypting with padding, update may hold back trailing bytes, so its output
                // can be shorter than its input. doFinal later returns the held bytes with the
                // padding removed.
                decryptBuff = cipher.update(inputBuff);
                // update returns null when it produces no output. The null is replaced by an empty
                // array so the length check below still works. An empty buffer makes read() call
                // itself, and because both index and length are 0, the refill branch runs again to
                // fetch the next chunk, or returns -1 after doFinal.
                if (decryptBuff == null) decryptBuff = new byte[0];
                decryptBuffIndex = 0;
            } else {
            	// inputバッファの読み込みが最後まで読み込めた場合
            	// バッファをクリア
            	try {
                	// This is set before doFinal, so once this buffer is drained the next call
                	// returns -1, or throws doFinal's failure again.
                	inputReachEnd = true;
                    decryptBuff = cipher.doFinal();
                    decryptBuffIndex = 0;
            	} catch(Exception e) {
            		finalError = new IOException(e);
            		throw finalError;
            	}
            }
		}

		// 復号バッファからデータを返却
		if (decryptBuff.length == 0) return read();	// 復号結果が空の場合は次を読み込む
		int ret = decryptBuff[decryptBuffIndex] & 0xFF; // byteは負数値も含むため、0xFFと論理積を取る
		decryptBuffIndex++;

		return ret;
	}


	/**
	 * Consumes bytes through read() because the plaintext length is only known as bytes are
	 * decrypted. Returns fewer than n only when the stream ends first, and returns 0 when n is 0
	 * or negative.
	 */
	@Override
	public long skip(long n) throws IOException {
		long s =0;
		while (s < n) {
			int i = read();
			if (i==-1) return s;
			s++;
		}
		return n;
	}


	@Override
	public int available() throws IOException {
		// Reports the count from the encrypted source, not the number of decrypted bytes waiting
		// in decryptBuff.
		return inputStream.available();
	}

	@Override
	public void close() throws IOException {
		// Closes the wrapped stream, which was handed in by the caller.
		inputStream.close();
	}

	@Override
	public synchronized void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;	// resetに非対応
	}

	@Override
	public synchronized void reset() throws IOException {
	}

}
