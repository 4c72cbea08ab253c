package net.calmera.bookend.sdk.file;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.calmera.bookend.sdk.util.CryptUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.sdk.util.XmlUtil;
import net.calmera.krpdflib.InvalidPdfException;
import net.calmera.krpdflib.PdfFile;
import net.calmera.krpdflib.UnsupportedPdfException;

/**
 *bookend専用PDFのクラス。
 *
 *
PDFファイルの場合、コンテンツID（ContentsID）は xml 内で
PDFファイルの Metadata に
    <krns:cid>
    {暗号化されたコンテンツID}
    </krns:cid>
のように記述されています。
 */
public class KRPdfFile
{
	/**
	 * PDFファイルからコンテンツIDを取得
	 * @param  file PDFファイル
	 * @return 暗号化されていないコンテンツID
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidPdfException
	 * @throws UnsupportedPdfException
	 * @throws IOException
	 */
	public static String getContentsID(File file)
	        throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException,
            UnsupportedPdfException, InvalidPdfException {
		// The krns:cid value must hold at least 4 characters, because decryptXMPData splits it
		// there. Only the first file ID element feeds the key.
		PdfFile pdffile = new PdfFile();
		pdffile.open(file);

		//コンテンツIDはmetadataネームスペースから取得。
		byte[] temp = pdffile.getMetaDataStream().get_data();
		// Metadata bytes become text with the platform default charset.
		String xmp = new String(temp);

		//ドキュメントIDを取得、暗号化鍵の生成に使用。
		String[] docids=pdffile.getFileID();

		//PDF metadataから暗号化されたコンテンツID抽出。
		String enc_contentsID = XmlUtil.getXmpData(xmp, "krns:cid");

		//暗号化されたコンテンツID復号
		return decryptXMPData(enc_contentsID, docids[0]);
	}

	/**
	 * 暗号化されたXMPデータを復号
	 * @param data 暗号化されたデータ（先頭4文字がsalt）
	 * @param documentId ドキュメントID
	 * @return 復号したデータ
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	private static String decryptXMPData(String data, String documentId)
	        throws NoSuchAlgorithmException, NoSuchPaddingException,
            BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		//先頭4文字をsaltとする。
		String salt = data.substring(0, 4);
		//続く文字列をbase64と仮定。
		String base64 = data.substring(4, data.length());
		//base64 decode
		byte[] encStr = Util.base64dec(base64);
		//saltをbinary化
		byte[] salt_bin = Util.base64dec(salt);
		//decrypt
		byte[] key = makeKey(salt_bin, documentId);
		// Plain bytes become text with the platform default charset.
		return new String(CryptUtil.decrypt(encStr, key));
	}

	/**
	 * saltとドキュメントIDからMD5で鍵を生成
	 * @param salt salt
	 * @param id ドキュメントID（16進文字列）
	 * @return 鍵
	 * @throws NoSuchAlgorithmException
	 */
	private static byte[] makeKey(byte[] salt, String id)
	        throws NoSuchAlgorithmException {
		// Key = MD5(salt bytes then document ID bytes), always 16 bytes. A 4-character Base64 salt
		// decodes to 3 bytes. A 32-character hex ID gives 16 bytes, so 19 bytes are hashed.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(salt);
		md.update(Util.base16dec(id));
		return md.digest();
	}
}
