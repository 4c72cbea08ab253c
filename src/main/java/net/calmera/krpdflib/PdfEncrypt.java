package net.calmera.krpdflib;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.calmera.bookend.sdk.util.HashUtil;
import net.calmera.cipher.ARCFour;
import net.calmera.cipher.CipherException;
import net.calmera.util.Base16Encode;
import net.calmera.util.ByteUtil;

/**
 * 暗号化データ
 */
public class PdfEncrypt {

	/** 暗号化アルゴリズム (RC4-40bit) **/
	public static final int ALG_RC4_40     = 1;
	/** 暗号化アルゴリズム (RC4-128bit) **/
	public static final int ALG_RC4_128    = 2;
	/** 暗号化アルゴリズム (AES-128bit) **/
	public static final int ALG_AES_128    = 3;
	/** 暗号化アルゴリズム (AES-256bit) **/
	public static final int ALG_AES_256    = 4;

	/** パディングデータ **/
	private static byte[] _pad_data = {
	    0x28, (byte)0xbf, 0x4e, 0x5e, 0x4e, 0x75, (byte)0x8a, 0x41,
	    0x64, 0x00, 0x4e, 0x56, (byte)0xff, (byte)0xfa, 0x01, 0x08,
	    0x2e, 0x2e, 0x00, (byte)0xb6, (byte)0xd0, 0x68, 0x3e, (byte)0x80, 
	    0x2f, 0x0c, (byte)0xa9, (byte)0xfe, 0x64, 0x53, 0x69, 0x7a};

	/**
	 * (暗号化アルゴリズムに従って)文字列を復号化します。
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param encData 暗号化文字列
	 * @return 復号化文字列
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 */
	public static byte[] decryptData(byte[] fileKey, int algorithm, byte[] encData)
		throws UnsupportedPdfException, CipherException {
		// The RC4 path works in place, so encData itself ends up holding the plaintext.
		return encryptDecryptData(false, fileKey, algorithm, encData);
	}
	
	/**
	 * (暗号化アルゴリズムに従って)ファイルを復号化します。
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param src 暗号化ファイル
	 * @param dst 復号化後ファイル
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 * @throws IOException 入出力例外
	 */
	public static void decryptDataByFile(byte[] fileKey, int algorithm, File src, File dst)
		throws UnsupportedPdfException, CipherException, IOException {
		encryptDecryptDataByFile(false, fileKey, algorithm, src, dst);
	}
	
	/**
	 * (暗号化アルゴリズムに従って)オブジェクトを復号化します。<br>
	 * 暗号化された文字列型は上書きされます。
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param encObj 復号化オブジェクト
	 * @throws InvalidPdfException 無効PDF例外
	 * @throws IOException 入出力例外
	 * @throws CipherException 暗号化例外
	 * @throws UnsupportedPdfException 未サポート例外
	 */
	public static void decryptObj(byte[] fileKey, int algorithm, PdfObj encObj)
		throws InvalidPdfException, IOException, CipherException, UnsupportedPdfException {
		encryptDecryptObj(false, fileKey, algorithm, encObj);
	}

	/**
	 * (暗号化アルゴリズムに従って)文字列を暗号化します。
	 * @param fileKey 暗号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param plainData プレーン文字列
	 * @return 暗号化文字列
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 */
	public static byte[] encryptData(byte[] fileKey, int algorithm, byte[] plainData)
		throws UnsupportedPdfException, CipherException {
		return encryptDecryptData(true, fileKey, algorithm, plainData);
	}

	/**
	 * (暗号化アルゴリズムに従って)ファイルを暗号化します。
	 * @param fileKey 暗号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param src ファイル
	 * @param dst 暗号化後ファイル
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 * @throws IOException 入出力例外
	 */
	public static void encryptDataByFile(byte[] fileKey, int algorithm, File src, File dst)
		throws UnsupportedPdfException, CipherException, IOException {
		encryptDecryptDataByFile(true, fileKey, algorithm, src, dst);
	}

	/**
	 * (暗号化アルゴリズムに従って)文字列を暗号化/復号化します。
	 * @param isEnc 暗号化フラグ (true:暗号化/false:復号化)
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param data データ
	 * @return 暗号化/復号化後データ
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 */
	private static byte[] encryptDecryptData(boolean isEnc, byte[] fileKey, int algorithm, byte[] data)
		throws UnsupportedPdfException, CipherException {
		byte[] ret = null;
		// (暗号化アルゴリズム)
		switch (algorithm) {
		// RC4-40 and RC4-128 share one path; the effective key length is simply fileKey's length.
		case ALG_RC4_40:
		case ALG_RC4_128:
			if (isEnc) {
				// The overwrite variants change data in place and return that same array, so
				// callers of encryptData lose their plain input.
				ret = ARCFour.encryptOverWrite(data, fileKey);
			} else {
				ret = ARCFour.decryptOverWrite(data, fileKey);
			}
			break;
		case ALG_AES_128:
		case ALG_AES_256:
			// AES is reported by getEncryptAlgorithm but rejected here, for both data and files.
			throw new UnsupportedPdfException("AES encryption is not supported.");
		default:
			throw new UnsupportedPdfException(algorithm + " is unknown encryption algorithm.");
		}
		return ret;
	}

	/**
	 * (暗号化アルゴリズムに従って)ファイルを暗号化/復号化します。
	 * @param isEnc 暗号化フラグ (true:暗号化/false:復号化)
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param src ファイル
	 * @param dst 復号化後ファイル
	 * @throws UnsupportedPdfException 未サポート例外
	 * @throws CipherException 暗号化例外
	 * @throws IOException 入出力例外
	 */
	private static void encryptDecryptDataByFile(boolean isEnc, byte[] fileKey, int algorithm, File src, File dst)
		throws UnsupportedPdfException, CipherException, IOException {
		// (暗号化アルゴリズム)
		switch (algorithm) {
		case ALG_RC4_40:
		case ALG_RC4_128:
			if (isEnc) {
				ARCFour.encrypt(src, dst, fileKey);
			} else {
				ARCFour.decrypt(src, dst, fileKey);
			}
			break;
		case ALG_AES_128:
		case ALG_AES_256:
			throw new UnsupportedPdfException("AES encryption is not supported.");
		default:
			throw new UnsupportedPdfException(algorithm + " is unknown encryption algorithm.");
		}
	}

	/**
	 * (暗号化アルゴリズムに従って)オブジェクトを暗号化/復号化します。<br>
	 * 暗号化/復号化された文字列型はそれぞれ上書きされます。
	 * @param isEnc 暗号化フラグ (true:暗号化/false:復号化)
	 * @param fileKey 復号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param encObj 復号化オブジェクト
	 * @throws IOException 入出力例外
	 * @throws InvalidPdfException 無効PDF例外
	 * @throws CipherException 暗号化例外
	 * @throws UnsupportedPdfException 未サポート例外
	 */
	private static void encryptDecryptObj(boolean isEnc, byte[] fileKey, int algorithm, PdfObj encObj)
		throws InvalidPdfException, IOException, CipherException, UnsupportedPdfException {
		// (decrypt obj type)
		if (encObj.get_type() == 6) {
		// (decrypt Dictionary)
			PdfObjDict encObjDict = (PdfObjDict)encObj;
			// The recursion reaches nested dictionaries and arrays. Only type 3 strings are
			// rewritten, all other types are left as they are, and every string uses the same
			// fileKey.
			for(String key : encObjDict.get_all_names()) {
				encryptDecryptObj(isEnc, fileKey, algorithm, encObjDict.get_obj(key));
			}
		} else if (encObj.get_type() == 5) {
		// (decrypt Array)
			PdfObjArray encObjArray = (PdfObjArray)encObj;
			for(int i=0; i<encObjArray.get_size(); i++) {
				encryptDecryptObj(isEnc, fileKey, algorithm, encObjArray.get_obj(i));
			}
		} else if (encObj.get_type() == 3) {
		// (decrypt String)
			PdfObjString encObjString = (PdfObjString)encObj;
			byte[] strData = encryptDecryptData(isEnc, fileKey, algorithm, encObjString.get_data());
			encObjString.set_data(strData);
		}
	}
	
	/**
	 * (暗号化アルゴリズムに従って)オブジェクトを暗号化します。<br>
	 * 暗号化された文字列型は上書きされます。
	 * @param fileKey 暗号化キー
	 * @param algorithm 暗号化アルゴリズム
	 * @param encObj 暗号化オブジェクト
	 * @throws InvalidPdfException 無効PDF例外
	 * @throws IOException 入出力例外
	 * @throws CipherException 暗号化例外
	 * @throws UnsupportedPdfException 未サポート例外
	 */
	public static void encryptObj(byte[] fileKey, int algorithm, PdfObj encObj)
		throws InvalidPdfException, IOException, CipherException, UnsupportedPdfException {
		encryptDecryptObj(true, fileKey, algorithm, encObj);
	}

	/**
	 * O暗号化辞書を生成します。
	 * @param userPw ユーザーパスワード (byte[32])
	 * @param ownerPw 管理者パスワード (byte[32])
	 * @param R Revision
	 * @param addPerm 暗号化追加権限ビット情報
	 * @return O暗号化辞書
	 * @throws NoSuchAlgorithmException 無アルゴリズム例外
	 * @throws IOException 入出力例外
	 * @throws CipherException 暗号化例外
	 */
	protected static byte[] generateEncryptDictO(byte[] userPw, byte[] ownerPw, int R, int addPerm)
		throws NoSuchAlgorithmException, IOException, CipherException {
		// (userPwが空の場合はownerPwを使用)
		byte[] padData = paddingPassword((userPw.length > 0)? userPw : ownerPw);

		//--------------------------------------------------
		// STEP.1 ユーザーパスワードのパディング
		// STEP.2 パディングされたパスワードのMD5ハッシュの計算
		// STEP.3 R >= 3場合、50回 MD5ハッシュの計算をくり返し。ユーザーパスワードのキーが生成。
		// STEP.4 ownerパスワードのパディング
		// STEP.5 ユーザーパスワードのキーでownerパスワードのパディングを暗号化
		// STEP.6 R >= 3場合、19回 STEP.5をくり返し。
		//--------------------------------------------------
		// MD5: STEP.2
		byte[] hash = HashUtil.getMD5(padData);
		// STEP.3
		if (R >= 3) {
			// MD5: STEP.3
			for (int i=0; i<50; i++) {
				// Each of the 50 rounds rehashes the full 16-byte digest.
				hash = HashUtil.getMD5(hash);
			}
		}
		// R < 3 takes 5 bytes; otherwise the length is addPerm / 8, so Length 128 gives 16 bytes
		// and Length 40 gives 5.
		byte[] rc4key = ByteUtil.subByteArray(
			hash, 0, (R < 3)? 5 : addPerm / 8);
		// STEP.4;
		padData = paddingPassword(ownerPw);
		// STEP.5
		byte[] retData = ARCFour.encrypt(padData, rc4key);
		// (if Revision >= 3, ARCFour.encrypt(retData, rc4key*) : 20回)
		if (R >= 3) {
			// Passes 1 to 19 XOR every key byte with the pass number; with STEP.5 that makes 20
			// RC4 passes in total.
			for (int i=0; i<19; i++) {
				byte[] key = ByteUtil.copyByteArray(rc4key);
				// STEP.6
				for (int j=0; j<key.length; j++) {
					key[j] = (byte)(key[j] ^ (i + 1));
				}
				retData = ARCFour.encrypt(retData, key);
			}
		}
		// padData is always 32 bytes, so the O value is 32 bytes.
		return retData;
	}

	/**
	 * U暗号化辞書を生成します。<br>
	 * 暗号化辞書のEncryptMetadataの設定は、Revision 4 (R >= 4)の場合に利用されます。
	 * @param userPw ユーザーパスワード (byte[32])
	 * @param ownerKey O暗号化辞書
	 * @param P 権限
	 * @param R Revision
	 * @param addPerm 暗号化追加権限ビット情報
	 * @param fileId ファイルID
	 * @param isEncryptMetadata 暗号化メタデータ辞書がContentで参照されているかのフラグ
	 * @return U暗号化辞書
	 * @throws IOException 入出力例外
	 * @throws NoSuchAlgorithmException 無アルゴリズム例外
	 */
	protected static byte[] generateEncryptDictU(
			byte[] userPw, byte[] ownerKey, int P, int R, int addPerm, byte[] fileId, boolean isEncryptMetadata)
		throws IOException, NoSuchAlgorithmException {
		
		// ファイル鍵を生成
		byte[] rc4key = generateFileKeyForRevision4(
			userPw, ownerKey, P, R, addPerm, fileId, isEncryptMetadata);
		// MD5
		MessageDigest md = MessageDigest.getInstance("MD5");
		// MD5 covers the whole 32-byte _pad_data, then fileId, in that order.
		md.update(_pad_data);
		md.update(fileId);
		byte[] retData = md.digest();
		retData = ARCFour.encrypt(retData, rc4key);
		// (other 20回)
		for (int i=0; i<19; i++) {
			// These 19 extra passes run whatever R is, each XORing the key with 1 to 19 in turn.
			byte[] key = ByteUtil.copyByteArray(rc4key);
			for (int j=0; j<key.length; j++) {
				key[j] = (byte)(key[j] ^ (i + 1));
			}
			retData = ARCFour.encrypt(retData, key);
		}
		// The 16-byte encrypted digest is lengthened by the decoded block appended here.
		retData = ByteUtil.concatByteArray(retData, Base16Encode.dec("00000000000000000000000000000000"));
		return retData;
	}

	/**
	 * Revision 4用のファイル鍵を生成します。
	 * @param userPw ユーザーパスワード (byte[32])
	 * @param ownerKey O暗号化辞書
	 * @param P 権限
	 * @param R Revision
	 * @param addPerm 暗号化追加権限ビット情報
	 * @param fileId ファイルID
	 * @param isEncryptMetadata 暗号化メタデータ辞書がContentで参照されているかのフラグ
	 * @return ファイル鍵
	 * @throws NoSuchAlgorithmException 無アルゴリズム例外
	 * @throws IOException 入出力例外
	 */
	protected static byte[] generateFileKeyForRevision4(byte[] userPw, byte[] ownerKey, int P, int R, int addPerm, byte[] fileId, boolean isEncryptMetadata)
		throws NoSuchAlgorithmException, IOException {
		byte[] padData = paddingPassword(userPw);

		// MD5: STEP.2
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The hash input order is fixed: padded password, O, the P bytes, fileId, then the
		// optional four 0xff bytes. Reordering changes the key.
		md.update(padData);
		md.update(ownerKey);
		md.update(ByteUtil.intToByteArray(P));
		md.update(fileId);
		// The extra bytes are hashed only for R >= 4 with unencrypted metadata.
		if (R >= 4 && !isEncryptMetadata) {
			md.update(Base16Encode.dec("ffffffff"));
		}
		// STEP.3
		byte[] hash = md.digest();
		if (R >= 3) {
			// MD5: STEP.3
			for (int i=0; i<50; i++) {
				// Unlike generateEncryptDictO, each round hashes only the first addPerm / 8 bytes;
				// Length 128 keeps all 16.
				hash = HashUtil.getMD5(ByteUtil.subByteArray(hash, 0, addPerm/8));
			}
		}
		// R == 2 always uses 5 bytes, and other revisions take addPerm / 8: Length 40 gives 5 and
		// 128 gives 16. A Length not divisible by 8 is rounded down, so 44 gives 5.
		byte[] rc4key = (R == 2)? ByteUtil.subByteArray(hash, 0, 5) : ByteUtil.subByteArray(hash, 0, addPerm / 8);
		return rc4key;
	}

	/**
	 * 暗号化アルゴリズムを取得します。<br>
	 * @param encDict 暗号化辞書
	 * @return 暗号化アルゴリズム (ALG_xxx)
	 * @throws IOException 入出力例外
	 * @throws InvalidPdfException 無効PDF例外
	 */
	protected static int getEncryptAlgorithm(PdfObjDict encDict)
		throws IOException, InvalidPdfException {
		// The result starts at RC4_40, and any Length other than 128 keeps it. A CFM of AESV2 or
		// AESV3 overrides whatever Length chose.
		int algorithm = ALG_RC4_40;
		PdfObjNumeric objLength = encDict.get_objNumeric("Length");
		if (objLength != null && objLength.get_dataByInt() == 128) {
			algorithm = ALG_RC4_128;
		}
		// (if 'CF/CFM == AESV2')
		if (encDict.is_exist_obj("CF")) {
			PdfObjDict objCF = encDict.get_objDict("CF");
			if (objCF.is_exist_obj("CFM")) {
				PdfObjString objCFM = objCF.get_objString("CFM");
				String cfm = objCFM.get_dataByStr();
				if (cfm.equalsIgnoreCase("AESV2")) {
					algorithm = ALG_AES_128;
				} else if (cfm.equalsIgnoreCase("AESV3")) {
					algorithm = ALG_AES_256;
				}
			}
			for (String name : objCF.get_all_names()) {
				PdfObj objFilter = objCF.get_obj(name);
				if (objFilter.get_type() == 6 && ((PdfObjDict)objFilter).is_exist_obj("CFM")) {
					String cfm = ((PdfObjDict)objFilter).get_objName("CFM").get_data();
					if (cfm.equalsIgnoreCase("AESV2")) {
						algorithm = ALG_AES_128;
					} else if (cfm.equalsIgnoreCase("AESV3")) {
						algorithm = ALG_AES_256;
					}
				}
			}
		}
		return algorithm;
	}

	/**
	 * ファイル鍵を取得します。<br>
	 * @param userPw ユーザーパスワード
	 * @param encDict 暗号化辞書
	 * @param fileId ファイルID
	 * @return ファイル鍵
	 * @throws IOException 入出力例外
	 * @throws InvalidPdfException 無効PDF例外
	 * @throws NoSuchAlgorithmException 無アルゴリズム例外
	 * @throws UnsupportedPdfException 未サポート例外
	 */
	protected static byte[] getFileKey(byte[] userPw, PdfObjDict encDict, byte[] fileId)
		throws IOException, InvalidPdfException, NoSuchAlgorithmException, UnsupportedPdfException {
		// (O)O暗号化辞書
		byte[] oKey = encDict.get_objString("O").get_data();
		// (P)権限
		int P = encDict.get_objNumeric("P").get_dataByInt();
		// (R)Revision
		int R = encDict.get_objNumeric("R").get_dataByInt();
		// (Length)暗号化追加権限ビット情報 (128ビット = 128 ／ 40ビット(ﾃﾞﾌｫ) = 40)
		PdfObjNumeric objLength = encDict.get_objNumeric("Length");
		int addPerm = (objLength != null)? objLength.get_dataByInt() : 40;
		// (EncryptMetadata)暗号化メタデータ辞書がContentで参照されている (=true)
		boolean isEncryptMetadata = true;
		// When the entry is absent the flag stays true (the PDF default, as in isEncryptMetaData),
		// so the four 0xff bytes are hashed only for an explicit false.
		if (encDict.is_exist_obj("EncryptMetadata")) {
			isEncryptMetadata = encDict.get_objBoolean("EncryptMetadata").get_data();
		}

		// (R>=5は未サポート)
		if (R >= 5) {
			// This is checked before key derivation, so R >= 5 never reaches the MD5 steps.
			throw new UnsupportedPdfException("R >= 5 is not supported.");
		}
		byte[] rc4key = generateFileKeyForRevision4(userPw, oKey, P, R, addPerm, fileId, isEncryptMetadata);
		return rc4key;
	}
	
	/**
	 * 暗号化に用いるキーを取得します。
	 * @param encryptionKey 暗号化キー
	 * @param encryptAlgorithm 暗号化アルゴリズム (ALG_xxx)
	 * @param num オブジェクト番号
	 * @param rev リビジョン番号
	 * @return 暗号化キー
	 * @throws NoSuchAlgorithmException 無アルゴリズム例外
	 */
	protected static byte[] getObjectKey(byte[] encryptionKey, int encryptAlgorithm, int num, int rev)
			throws NoSuchAlgorithmException {
		// (if use AES-256bit. == ALG_AES_256)
		if (encryptAlgorithm == ALG_AES_256) {
			// AES-256 uses the file key directly, with no per-object hashing.
			return encryptionKey;
		}
		// (if use RC4 or AES-128bit)
		byte[] numBytes = ByteUtil.intToByteArray(num);
		byte[] revBytes = ByteUtil.intToByteArray(rev);
		// MD5
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(encryptionKey);
		// Only the first 3 bytes of num and the first 2 of rev are hashed.
		md.update(ByteUtil.subByteArray(numBytes, 0, 3));
		md.update(ByteUtil.subByteArray(revBytes, 0, 2));
		if (encryptAlgorithm == ALG_AES_128) {
			// These four fixed bytes are added only for AES-128, so RC4 and AES-128 yield
			// different keys for the same object.
			md.update(new byte[]{(byte)0x73, (byte)0x41, (byte)0x6c, (byte)0x54});
		}
		// Key length is min(file key length + 5, 16): a 5-byte key gives 10 and a 16-byte key
		// gives 16.
		int cipherKeySize = encryptionKey.length + 5;
		if (cipherKeySize > 16) {
			cipherKeySize = 16;
		}
		return ByteUtil.subByteArray(md.digest(), 0, cipherKeySize);
	}
	
	/**
	 * 暗号化辞書のメタデータが暗号化されているかを判断します。
	 * @param encDict 暗号化辞書
	 * @return (true:暗号化されている/false:暗号化されていない)
	 * @throws IOException 入出力例外
	 * @throws InvalidPdfException 無効PDF例外
	 */
	protected static boolean isEncryptMetaData(PdfObjDict encDict)
		throws IOException, InvalidPdfException {
		// (if not exist EncryptMetadata entry , return true)
		if (!encDict.is_exist_obj("EncryptMetadata")) {
			// A missing entry counts as encrypted metadata.
			return true;
		}
		return encDict.get_objBoolean("EncryptMetadata").get_data();
	}
	
	/**
	 * パディングされたパスワードを取得します。
	 * @param userPw ユーザー(オーナー)パスワード (byte[32])
	 * @return パディングされたパスワード
	 */
	protected static byte[] paddingPassword(byte[] userPw) {
		// The result is always 32 bytes. Longer passwords are cut at 32 and shorter ones are
		// filled from the start of _pad_data: 5 password bytes take the first 27 table bytes, and
		// an empty password yields the whole table.
		byte[] padData = new byte[32];
		for (int i=0, j=0; i<padData.length; i++) {
			if (i < userPw.length) {
				padData[i] = userPw[i];
			} else {
				padData[i] = _pad_data[j++];
			}
		}
		return padData;
	}
}
