/*
 * Reads a link file as UTF-8 text and copies its XML tag values into a LinkFileData.
 * getFileDataWithDecrypt first reads the hex IV tag. It then has decryptAllXmlTag replace URL,
 * Title, Author, DistributorName and DistributorURL with their decrypted text, and only then runs
 * the same getFileData(String) parse. ContentsID, IV, OwnerID and Type are therefore taken exactly
 * as stored in the file.
 */
package net.calmera.bookend.sdk.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.util.CryptUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.sdk.util.XmlUtil;

/**
 * リンクファイルのクラス。
 */
public class LinkFile {

    /**
     * Returns the whole file as one UTF-8 string; both file-based entry points read the file
     * through here.
     */
    static public String readFile(File mfile) throws IOException {
        return FileUtil.readFileData(mfile, "UTF-8");
    }

    /**
     * リンクファイルからファイルデータを取得
     * @param  mfile リンクファイル
     * @return LinkFileData ファイルデータ
     * @throws IOException
     */
    static public LinkFileData getFileData(File mfile) throws IOException {
        return getFileData(readFile(mfile));
    }

    /**
     * リンクファイルからXMLデータを取得
     * @param  xml XMLデータ
     * @return LinkFileData ファイルデータ
     */
    static public LinkFileData getFileData(String xml) {
        LinkFileData lData = new LinkFileData();

        lData.set_contentsID(XmlUtil.getXmlNodeValue(xml, "ContentsID"));
        lData.set_iv(XmlUtil.getXmlNodeValue(xml, "IV"));

        String owner_id = XmlUtil.getXmlNodeValue(xml, "OwnerID");
        // OwnerID is parsed only when the tag has text, so an empty value leaves the default 0;
        // non-numeric text makes Integer.parseInt throw NumberFormatException.
        if (owner_id.length() > 0) {
            lData.set_ownerID(Integer.parseInt(owner_id));
        }

        lData.set_url(XmlUtil.getXmlNodeValue(xml, "URL"));
        lData.set_type(XmlUtil.getXmlNodeValue(xml, "Type"));
        lData.set_title(XmlUtil.getXmlNodeValue(xml, "Title"));
        lData.set_author(XmlUtil.getXmlNodeValue(xml, "Author"));
        lData.set_distributorName(XmlUtil.getXmlNodeValue(xml, "DistributorName"));
        lData.set_distributorURL(XmlUtil.getXmlNodeValue(xml, "DistributorURL"));

        return lData;
    }

    static public LinkFileData getFileDataWithDecrypt(File mfile, byte[] key)
            throws Exception {
        String xml = readFile(mfile);

        /****** 復号
         * URL, Title, Author, DistributorName, DistributorURLの Base64をデコードして復号
         ******/
        String iv_str = XmlUtil.getXmlNodeValue(xml, "IV");
        // The IV tag holds hex (base16) text and is not itself decrypted; the one decoded IV is
        // reused for each of the five tags.
        byte[] iv = Util.base16dec(iv_str);
        String decodes_xml = decryptAllXmlTag(xml, key, iv);    // 全XMLタグのBase64をデコードして復号
        return getFileData(decodes_xml);
    }

    /**
    *  全XMLタグのコンテントをデコード
    * @param	xml		XMLデータ
    * @param	key		復号に使うKEY
    * @param	iv 		復号に使う初期化ベクトル
    * @return			String	XMLデータ
    * @exception	Exception
    */
   public static String decryptAllXmlTag(String xml, byte key[], byte iv[])
           throws Exception {
       // URL, Title, Author, DistributorName, DistributorURLの Base64をデコードして復号
       xml = decryptXmlTag(xml, "URL", key, iv);
       // Each call works on the XML returned by the previous one, so all five replacements build
       // up in the final string.
       xml = decryptXmlTag(xml, "Title", key, iv);
       xml = decryptXmlTag(xml, "Author", key, iv);
       xml = decryptXmlTag(xml, "DistributorName", key, iv);
       xml = decryptXmlTag(xml, "DistributorURL", key, iv);

       return xml;
   }

    /**
     * XMLデータ中のBase64エンコードされていたデータをデコードし復号
     * @param xml       XMLデータ
     * @param xmlTag    処理したいXMLタグを指定
     * @param key       復号に使うKEY
     * @param iv        復号に使う初期化ベクトル
     * @return          XMLデータ
     * @exception Exception
     */
    public static String decryptXmlTag(String xml, String xmlTag,
            byte key[], byte iv[]) throws Exception {
        String src = XmlUtil.getXmlNodeValue(xml, xmlTag);
        // A tag with no text is returned unchanged, so empty optional fields pass through without
        // any decode or decrypt attempt.
        if (src.isEmpty()) {
            return xml;
        }

        byte[] bAscii = Util.base64dec(src);

        // 復号
        ByteArrayInputStream bais = new ByteArrayInputStream(bAscii);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The tag text is Base64-decoded to ciphertext and decrypted with AES-CBC using the given
        // key and IV. The plaintext is then read as UTF-8 and written back in place of the tag
        // content.
        CryptUtil.decryptStreamByAES_CBC(key, iv, bais, baos, 40960);

        src = new String(baos.toByteArray(), "UTF-8");
        xml = XmlUtil.replaceNodeData(xml, xmlTag, src);

        return xml;
    }
}
