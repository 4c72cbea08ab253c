/*
 * Parses the fixed header of a bookend MP4 file, from a File or a byte array, into fields read
 * back through getters. readFromStream checks the 8-byte signature against the two known
 * signatures and maps the next two bytes to EncryptType and DistributionType. It then reads the
 * offset, data size, 32-byte contents ID and a counted list of named records, keeping only a BEIV
 * record as the IV. isBookendMP4 performs the signature check alone, and getContentsID builds an
 * instance just to return its contents ID.
 */
package net.calmera.bookend.sdk.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.calmera.bookend.sdk.util.Util;
import net.calmera.util.ByteUtil;

public class VideoAudioFile {
    //signature bytes of bookend mp4 file.
    public static byte[] BEMP4_FILE_SIGNATURE = new byte[] { 0x4b, 0x52, 0x4d, 0x45, 'e', (byte)0xe7, (byte)0xbd, (byte)0xc1 };
    //signature bytes of KR mp4 file.
    public static byte[] KRMP4_FILE_SIGNATURE = new byte[] { 0x4b, 0x52, 0x4d, 0x63, '5', (byte)0xd3, 'A', (byte)0x90 };

    //暗号化方法プロパティ
    public enum EncryptType {
        NO_ENCRYPT(1), //暗号化しない
        AES_128_CTR(2), //AES-128-CTR
        BIT_INVERT(3); //ビット反転

        private final int value;

        private EncryptType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 値から暗号化タイプを取得
         * @param value 値
         * @return 暗号化タイプ
         */
        public static EncryptType typeFromValue(int value) {
            // Values 1, 2 and 3 map to the three constants; any other value, including -1 from
            // read() at end of stream, throws IllegalArgumentException rather than
            // InvalidFileFormatException.
            switch(value) {
                case 1:
                    return EncryptType.NO_ENCRYPT;
                case 2:
                    return EncryptType.AES_128_CTR;
                case 3:
                    return EncryptType.BIT_INVERT;
                default:
                    throw new IllegalArgumentException("unknown value: " + value);
            }
        }

    }

    //配信タイプ
    public enum DistributionType {
        DOWNLOAD(1), //ダウンロード
        PROGRESSIVE(2); //プログレッシブ

        private final int value;

        private DistributionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 値から配信タイプを取得
         * @param value 値
         * @return 配信タイプ
         */
        public static DistributionType typeFromValue(int value) {
            // The distribution byte follows the same rule: 1 and 2 are accepted, and any other
            // value throws IllegalArgumentException.
            switch(value) {
                case 1:
                    return DistributionType.DOWNLOAD;
                case 2:
                    return DistributionType.PROGRESSIVE;
                default:
                    throw new IllegalArgumentException("unknown value: " + value);
            }
        }
    }

    //signature: 8byte
    private byte[] signature;

    //暗号化タイプ: 暗号化しない:1, AES-128-CTR:2, ビット反転:3
    private VideoAudioFile.EncryptType encrypt_type;

    //ダウンロードタイプ: ダウンロード:1, progressive:2
    private VideoAudioFile.DistributionType distribution_type;

    //データ開始バイト数
    private int offset;

    //全データバイト数
    private int data_size;

    //コンテンツID
    private String contents_id;

    //IV（Initialize Vector）
    private byte[] iv;

    /**
      * コンストラクタ
      * @param file mp4ファイルオブジェクト
      * @throws IOException,InvalidFileFormatException
      */
    public VideoAudioFile(File file) throws IOException, InvalidFileFormatException {
        this.signature = null;
        this.encrypt_type = null;
        this.distribution_type = null;
        this.offset = 0;
        this.data_size = 0;
        this.contents_id = null;
        this.iv = null;
        InputStream in = new FileInputStream(file);
        try {
            this.readFromStream(in);
        } finally {
            // The stream is closed in finally, so it is released even when the header is rejected.
            in.close();
        }
    }

    /**
     * コンストラクタ
     * @param data mp4ファイルデータ
     * @throws IOException
     * @throws InvalidFileFormatException
     */
    public VideoAudioFile(byte[] data) throws IOException, InvalidFileFormatException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // The byte-array form reads the same header from the start of data; nothing past the
        // header is kept.
        this.readFromStream(bais);
    }

    /**
     * bookend mp4ファイルか判定
     * @param file ファイル
     * @return true:bookend mp4ファイル
     * @throws IOException
     */
    public static boolean isBookendMP4(File file) throws IOException {
        // A missing file is reported as not a bookend MP4 instead of throwing; for an existing
        // file, its first 8 bytes are passed to the byte-array overload.
        if (file.exists()) {
            byte[] sig = new byte[8];
            FileInputStream in = new FileInputStream(file);
            in.read(sig);
            in.close();
            return isBookendMP4(sig);
        }else{
            return false;
        }
    }

    /**
     * bookend mp4ファイルか判定
     * @param data mp4ファイルデータ
     * @return true:bookend mp4ファイル
     * @throws IOException
     */
    public static boolean isBookendMP4(byte[] data) throws IOException {
        // Data shorter than 8 bytes cannot hold a signature, so it is rejected before any
        // comparison.
        if (data.length < 8){
            return false;
        }else{
            byte[] sig = ByteUtil.subByteArray(data, 0, 8);
            return ByteUtil.compareByteArray(sig, BEMP4_FILE_SIGNATURE) || ByteUtil.compareByteArray(sig, KRMP4_FILE_SIGNATURE);
        }
    }

    /**
    * contents idを取得
    * @param file mp4ファイル
    * @return contents id
    * @throws IOException,InvalidFileFormatException
    */
    public static String getContentsID(File file) throws IOException,InvalidFileFormatException {
        // Parses the whole header just to return the contents ID, so an unknown signature or type
        // byte throws here.
        VideoAudioFile mp4_file = new VideoAudioFile(file);
        return mp4_file.getContents_id();
    }

    /**
    * ストリームからヘッダ情報を読み込む
    * @param in 入力ストリーム
    * @throws IOException,InvalidFileFormatException
    */
    public void readFromStream(InputStream in) throws IOException, InvalidFileFormatException{

        int encrypt_type_val = 0;
        int distribution_type_val = 0;
        byte[] temp2 = new byte[2];
        byte[] temp4 = new byte[4];
        byte[] temp32 = new byte[32];

        //signature
        this.signature = new byte[8];
        in.read(this.signature);

        // Header layout: 8 signature bytes, 1 encrypt type byte, 1 distribution type byte, a
        // 4-byte offset, a 4-byte data size, a 32-byte contents ID and a 2-byte record count. That
        // is 52 bytes in all, with every multi-byte number little-endian.
        if (ByteUtil.compareByteArray(this.signature, BEMP4_FILE_SIGNATURE) == false &&
			ByteUtil.compareByteArray(this.signature, KRMP4_FILE_SIGNATURE) == false ) {
			throw new InvalidFileFormatException("unknown signature: " + Util.base16enc(this.signature));
        }

        //暗号化タイプ
        encrypt_type_val = in.read();
        this.encrypt_type = EncryptType.typeFromValue(encrypt_type_val);

        //配信タイプ
        distribution_type_val = in.read();
        this.distribution_type = DistributionType.typeFromValue(distribution_type_val);

        //データ開始位置
        in.read(temp4);
        // Little-endian puts the lowest byte first, so the bytes 10 00 00 00 give an offset of 16.
        this.offset = ByteBuffer.wrap(temp4).order( ByteOrder.LITTLE_ENDIAN).getInt();

        //データサイズ
        in.read(temp4);
        this.data_size = ByteBuffer.wrap(temp4).order( ByteOrder.LITTLE_ENDIAN).getInt();

        //contents id
        in.read(temp32);
        // The 32 bytes become the contents ID through the platform default charset, with no
        // trimming.
        this.contents_id = new String(temp32);

        //詳細情報のレコード数
        in.read(temp2);
        // The count is read as a signed short, so a value of zero or below skips the record loop
        // entirely.
        int info_count = ByteBuffer.wrap(temp2).order( ByteOrder.LITTLE_ENDIAN).getShort();

        //詳細情報を読み込み処理
        for(int i = 0; i < info_count; i++) {
                //詳細情報名
                in.read(temp4);
                String elm_name = new String(temp4);

                //詳細情報サイズ
                in.read(temp4);
                // Each record is a 4-byte name, a 4-byte little-endian size and that many data
                // bytes. Every record's data is read, so the stream moves on to the next record
                // even when the name is not used.
                int elm_size = ByteBuffer.wrap(temp4).order( ByteOrder.LITTLE_ENDIAN).getInt();

                //詳細情報
                byte[] temp = readElementData(in, elm_size);

                // The name match ignores case, and when several BEIV records appear the last one
                // wins; without any BEIV record, iv stays null.
                if (elm_name.compareToIgnoreCase("BEIV") == 0){
                        //IV（Initialize Vector）
                        this.iv = new byte[elm_size];
                        this.iv = ByteUtil.copyByteArray(temp);
                }
        }

    }

    /**
     * ストリームから詳細情報のデータを読み込む
     * @param in 入力ストリーム
     * @param size 詳細情報サイズ
     * @return 詳細情報
     * @throws IOException,InvalidFileFormatException
     */
    private static byte[] readElementData(InputStream in, int size) throws IOException, InvalidFileFormatException {
        // A negative size from the header is rejected before any buffer is sized from it.
        if (size < 0) {
            throw new InvalidFileFormatException("invalid element size: " + size);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
        byte[] buf = new byte[4096];
        int remaining = size;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop keeps reading at most 4096 at a
            // time until size bytes are gathered. A 10000-byte record needs at least three reads
            // (4096, 4096, 1808), and end of stream before that throws.
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0) {
                throw new InvalidFileFormatException("unexpected end of element data");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * signatureを取得
     * @return signature
     */
    public byte[] getSignature() {
        // Returns the array held by this instance itself, not a copy; getIv behaves the same way.
        return this.signature;
    }


    /**
     * 暗号化タイプを取得
     * @return 暗号化タイプ
     */
    public EncryptType getEncrypt_type() {
        return this.encrypt_type;
    }


    /**
     * ダウンロードタイプを取得
     * @return ダウンロードタイプ
     */
    public DistributionType getDistribution_type() {
        return this.distribution_type;
    }

    /**
     * offsetを取得
     * @return offset
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * data sizeを取得
     * @return data size
     */
    public int getData_size() {
        return this.data_size;
    }

    /**
     * contents idを取得
     * @return contents id
     */
    public String getContents_id() {
        return this.contents_id;
    }

    /**
     * IVを取得
     * @return IV
     */
    public byte[] getIv() {
        return this.iv;
    }

}
