package net.calmera.bookend.epubviewer.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * デフォルトはAES/CBC/PKCS5Padding<br/>
 * 他の暗号化方式が必要な場合はprocessFileDataAESを利用して下さい。
 *
 */
public class CryptUtil {

	/**
	 * Used by the overloads that take no buff_size.
	 */
	private static final int DEFAULT_BUFF_SIZE = 4096;


	/**
	 * AESファイル暗号化(buff_size=4KByte)
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化対象のデータストリーム
	 * @param output 暗号化データの出力ストリーム
	 * @throws Exception
	 */
	public static void encryptFileDataAES(byte[] key, byte[] iv, InputStream input, OutputStream output) throws Exception {
		processFileDataAES(true, key, iv, input, output, null, DEFAULT_BUFF_SIZE);
	}

	/**
	 * AESファイル暗号化
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化対象のデータストリーム
	 * @param output 暗号化データの出力ストリーム
	 * @param buff_size 暗号化実行のワークバッファサイズ
	 * @throws Exception
	 */
	public static void encryptFileDataAES(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size) throws Exception {
		processFileDataAES(true, key, iv, input, output, null, buff_size);
	}

	/**
	 * AESファイル暗号化(CTR MODE)
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化対象のデータストリーム
	 * @param output 暗号化データの出力ストリーム
	 * @param buff_size 暗号化実行のワークバッファサイズ
	 * @throws Exception
	 */
	public static void encryptFileDataAES_CTR(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size) throws Exception {
		// CTR without padding keeps the output length equal to the input length.
		processFileDataAES(true, key, iv, input, output, "AES/CTR/NoPadding", buff_size);
	}

	/**
	 * AESファイル復号化(buff_size=4KByte)
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化されているデータストリーム
	 * @param output 復号化されたデータの出力ストリーム
	 * @throws Exception
	 */
	public static void decryptFileDataAES(byte[] key, byte[] iv, InputStream input, OutputStream output) throws Exception {
		processFileDataAES(false, key, iv, input, output, null, DEFAULT_BUFF_SIZE);	// decryptの場合は、trueをfalseにかえるだけ
	}

	/**
	 * AESファイル復号化
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化されているデータストリーム
	 * @param output 復号化されたデータの出力ストリーム
	 * @param buff_size 復号化実行のワークバッファサイズ
	 * @throws Exception
	 */
	public static void decryptFileDataAES(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size) throws Exception {
		processFileDataAES(false, key, iv, input, output, null, buff_size);	// decryptの場合は、trueをfalseにかえるだけ
	}

	/**
	 * AESファイル復号化(CTR Mode)
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化されているデータストリーム
	 * @param output 復号化されたデータの出力ストリーム
	 * @param buff_size 復号化実行のワークバッファサイズ
	 * @throws Exception
	 */
	public static void decryptFileDataAES_CTR(byte[] key, byte[] iv, InputStream input, OutputStream output, int buff_size) throws Exception {
		processFileDataAES(false, key, iv, input, output, "AES/CTR/NoPadding", buff_size);
	}

	/**
	 * 指定されたbuff_size単位でのデータ暗号化/復号
	 * @param isEncrypt 暗号化はtrue 復号化はfalse
	 * @param key 暗号化キー
	 * @param iv 初期化ベクトル
	 * @param input 暗号化対象/暗号化されているデータストリーム
	 * @param output 暗号化されたデータ/復号化されたデータの出力ストリーム
	 * @param transformation 暗号化方式 nullはデフォルトの"AES/CBC/PKCS5Padding"が適用。
	 * @param buff_size 暗号化/復号化実行のワークバッファサイズ
	 * @throws Exception
	 */
    private static void processFileDataAES(final boolean isEncrypt, byte[] key, byte[] iv, InputStream input, OutputStream output, String transformation, int buff_size) throws Exception {
    	// A null transformation means CBC with PKCS5 padding. Both directions must use the same
    	// key, iv and transformation.
    	String _t = ((null == transformation) ? "AES/CBC/PKCS5Padding" : transformation);

    	SecretKeySpec sksSpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);	// 初期化ベクトル
        Cipher c = Cipher.getInstance(_t);
        c.init((isEncrypt) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, sksSpec, ivParamSpec);

        for (;;) {
            byte[] b = new byte[buff_size];
            int available = input.read(b);
            // A read of 0 counts as end of input, just like -1. doFinal then adds the padding when
            // encrypting or strips it when decrypting. For example, 5000 plain bytes encrypt to
            // 5008 bytes, which is 313 blocks of 16.
            if (available <= 0) {
            	// EOF
            	// バッファをクリア
            	byte[] bf = c.doFinal();
            	if (0 < bf.length) output.write(bf);
            	return;
            }
            // Trims the buffer so that the unused tail is not processed as zero bytes.
            if (available < buff_size) {
            	// 読込み量にあわせてbyte配列をcut
                b = Arrays.copyOf(b, available);
            }
            // write out the next block
            byte[] processed = c.update(b);
            // update can return nothing while it holds back a partial or final block.
            if (0 < processed.length) output.write(processed);
        }
    }


    public enum RandomGeneratorType {
    	SECURE_RANDOM,
    	RANDOM
    }

    // IVブロックの作成
    public static byte[] getIVBytes(int length, RandomGeneratorType randomGeneratorType) throws NoSuchAlgorithmException {
        byte[] bytes = new byte[length]; // 初期化ベクトル

        switch (randomGeneratorType) {
        case SECURE_RANDOM:
        	SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        	random.nextBytes(bytes);
        	break;
        case RANDOM:
        	Random r = new Random();
            r.nextBytes(bytes);
            break;
        default:
            break;
        }

        return bytes;
    }

}
