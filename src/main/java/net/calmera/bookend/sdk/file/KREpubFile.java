package net.calmera.bookend.sdk.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.calmera.bookend.sdk.util.XmlUtil;
import net.calmera.bookend.sdk.util.ZipUtil;

/**
 * 電子書籍bookend専用ePUBのクラス。このクラス内でePUBのUnzipは実行しない。
 * 指定のファイルからbookend.xmlの読み込みのみ行う。
 *
 * ePUBファイルの場合、コンテンツID（ContentsID）は xml 内で
 * ファイルの bookend.xml 内に
 *   <bookend>
 *     <ContentsID>
 *        BB4A1FE6FF0F785D580465A9BAF6A5CB
 *     </ContentsID>
 *     ...
 *   </bookend>
 * のように記述されています。
 */
public class KREpubFile
{
    /**
     * ePUBファイルからコンテンツIDを取得
     * @param  file ePUBファイル
     * @return コンテンツID
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String getContentsID(File file)
            throws FileNotFoundException, IOException {

        // Size cap of 4096 bytes (1024 * 4) handed to ZipUtil. Only the bookend.xml entry is read;
        // the archive is never unpacked here.
        final int BOOKEND_XML_MAX_SIZE = 1024 * 4;

        byte[] xmlData = ZipUtil.extractFileData(file.getPath(), "bookend.xml",
                BOOKEND_XML_MAX_SIZE);
        // Decoded with the platform default charset.
        String xml = new String(xmlData);
        // Returns the text of the ContentsID element.
        return XmlUtil.getXmlNodeValue(xml, "ContentsID");
    }
}
