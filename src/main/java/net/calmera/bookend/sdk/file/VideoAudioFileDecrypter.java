package net.calmera.bookend.sdk.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.calmera.bookend.sdk.util.CryptUtil;

public class VideoAudioFileDecrypter {
    /**
     * AES（CTR）復号 方法
     * @param offset offset
     * @param data 暗号化されたデータ
     * @param cekey コンテンツキー
     * @param iv Initialization Vector 初期化ベクトル
     * @return 復号化したデータ
     * @throws Exception
     */
    public static byte[] decrypt(int offset, byte[] data, byte[] cekey, byte[] iv) throws Exception
    {
        // 復号
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Output is held fully in memory. offset goes unchanged to the AES-CTR routine, along with
        // a 40960-byte buffer.
        CryptUtil.decryptStreamByAES_CTR(cekey, iv, bais, baos, 40960, offset);
        return baos.toByteArray();
    }
}
