/*
 * Encrypts and decrypts byte arrays and files with AES, and adds MD5, hex and URL encoding
 * helpers. Most cipher work goes through the two byte-array methods aesEncrypt(byte[], String,
 * byte[]) and aesDecrypt(byte[], String, byte[]), while descrypteAES128 builds its own CBC cipher.
 * The file methods read through RandomAccessFile and feed those two methods in one of three ways:
 * the whole file at once, successive chunks of lengthForAES plaintext bytes, or only the leading
 * chunk while the rest is copied unchanged. A chunked or head-encrypted file has to be read back
 * by the matching decrypt method with the same lengthForAES, key and IV, since decryption finds
 * chunk boundaries by adding one 16-byte padding block per full chunk, which holds when
 * lengthForAES is a multiple of 16. Exceptions are swallowed and usually reported as a null
 * return.
 */
package com.fenbezo.audioviewer.decryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
    /**
     * AES
     */
    public static final String AES = "AES";
    /**
     * MD5
     */
    public static final String MD5 = "MD5";
    /**
     * 文件读模式
     */
    public static final String FILE_TYPE_R = "r";
    /**
     * 文件读写模式
     */
    public static final String FILE_TYPE_RW = "rw";
    /**
     * Prepended by md5sum to pad hex digests back to 32 characters.
     */
    public static final String ZERO = "0";
    /**
     * 算法/模式/填充
     */
    //ECB模式 PKCS5Padding填充方式
    public static final String AES_EBC_PKCS5Padding = "AES/ECB/PKCS5Padding";
    //CBC模式 PKCS5Padding填充方式
    public static final String AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
    //CBC模式 PKCS7Padding填充方式
    public static final String AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";

    // AES加密
    public static byte[] aesEncrypt(byte[] content, String key, byte[] iv)
    {
        // Key length is counted in bytes of key.getBytes() under the platform default charset, so
        // a 16-character non-ASCII string can fail this check; 16, 24 and 32 bytes select AES-128,
        // AES-192 and AES-256.
        if (key == null || (key.getBytes().length != 16 && key.getBytes().length != 24 && key.getBytes().length != 32))
        {
            return null;
        }

        // A null iv is allowed and selects the no-IV branch; a non-null one must be exactly one
        // 16-byte AES block.
        if (iv != null && iv.length != 16)
        {
            return null;
        }

        try
        {
            Cipher cipher = null;
            // Both branches request the same CBC transformation with PKCS7 padding; they differ
            // only in whether an IV is passed to init.
            if (iv != null)
            {
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES_CBC_PKCS7Padding);
                cipher = Cipher.getInstance(AES_CBC_PKCS7Padding);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            } else
            {
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES_CBC_PKCS7Padding);
                cipher = Cipher.getInstance(AES_CBC_PKCS7Padding);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            }

            // Padding always grows the output to the next multiple of 16 and adds a whole block
            // when the input is already a multiple of 16, so 16 bytes in give 32 out and 8 bytes
            // give 16; any exception falls through to the null return.
            return cipher.doFinal(content);
        } catch (Exception e)
        {
        }
        return null;
    }

    // AES加密,使用分块加密
    public static String aesEncrypt(String srcPath, String desPath, String key, int lengthForAES, byte[] iv)
    {

        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            // "rw" opens or creates desPath and writes from offset 0 without truncating it, so an
            // existing longer file keeps its trailing bytes.
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            // srcLength is taken once, and the loop stops when readSize reaches it rather than on
            // an end-of-file result.
            long srcLength = srcFile.length();
            long readSize = 0;
            int bufferLength = 0;
            // Each pass encrypts at most lengthForAES bytes as its own padded ciphertext; 40 bytes
            // with lengthForAES 16 go out as 16, 16 and 8 plaintext bytes, giving 32 + 32 + 16 =
            // 80 output bytes.
            while (bufferLength != -1)
            {
                byte[] temp = null;
                long tempLength = srcLength - readSize;
                if (tempLength > lengthForAES)
                {
                    temp = new byte[lengthForAES];
                } else
                {
                    // tempLength fits in an int here because it is no larger than lengthForAES,
                    // and it is 0 once everything has been read.
                    temp = new byte[(int) tempLength];
                }
                bufferLength = srcFile.read(temp);
                // Reading into a zero-length array returns 0, not -1, so this break, reached once
                // readSize equals srcLength, is what ends the loop.
                if (bufferLength == 0)
                {
                    break;
                }
                // If the byte-array encrypt returns null for a bad key or IV, write throws and the
                // method returns null, possibly after earlier chunks were already written.
                desFile.write(aesEncrypt(temp, key, iv));
                readSize += bufferLength;
            }

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            // The finally block runs after the early return as well, so both handles are closed on
            // every path; a failing close is only printed.
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    // AES加密,只加密开头一块
    public static String aesEncryptHead(String srcPath, String desPath, String key, int lengthForAES, byte[] iv)
    {

        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            long srcLength = srcFile.length();
            // Only the first lengthForAES bytes are encrypted and the rest is appended as is, so
            // 40 bytes with lengthForAES 16 become 32 encrypted plus 24 plain, 56 bytes in total.
            if (srcLength > lengthForAES)
            {
                byte[] temp = null;
                temp = new byte[lengthForAES];

                int bufferLength = 0;
                bufferLength = srcFile.read(temp);

                desFile.write(aesEncrypt(temp, key, iv));

                // The tail is sized from the bytes the first read actually returned, and the next
                // read continues from the file pointer, so nothing after the head is skipped.
                temp = new byte[(int) (srcLength - bufferLength)];
                srcFile.read(temp);
                desFile.write(temp);
            } else
            {
                // A file no longer than lengthForAES is encrypted as a single piece.
                byte[] temp = new byte[(int) srcLength];
                srcFile.read(temp);
                desFile.write(aesEncrypt(temp, key, iv));
            }

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    // AES分块解密
    public static String aesDecrypt(String srcPath, String desPath, String key, int lengthForAES, byte[] iv)
    {

        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            long srcLength = srcFile.length();
            long readSize = 0;
            int bufferLength = 0;
            while (bufferLength != -1)
            {
                byte[] temp = null;
                long tempLength = srcLength - readSize;
                if (tempLength > lengthForAES)
                {
                    // A full plaintext chunk encrypts to lengthForAES + 16 bytes, so each read
                    // lines up with one encrypted chunk; the 80-byte file from the chunked encrypt
                    // with lengthForAES 16 is read as 32, 32 and 16 bytes, and a zero-length read
                    // then ends the loop.
                    temp = new byte[lengthForAES + 16];
                } else
                {
                    // The last chunk takes whatever remains, which is its whole padded ciphertext.
                    temp = new byte[(int) tempLength];
                }
                bufferLength = srcFile.read(temp);
                if (bufferLength == 0)
                {
                    break;
                }

                // A chunk that fails to decrypt makes aesDecrypt return null, write then throws,
                // and the method returns null.
                desFile.write(aesDecrypt(temp, key, iv));

                readSize += bufferLength;

            }

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reverses aesEncryptHead by decrypting only the leading encrypted chunk and copying
     * everything after it unchanged.
     */
    public static String aesDecryptHead(String srcPath, String desPath, String key, int lengthForAES, byte[] iv)
    {

        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            long srcLength = srcFile.length();
            if (srcLength > lengthForAES)
            {
                byte[] temp = null;
                // lengthForAES + 16 is the size aesEncryptHead gives its first chunk; with the
                // 56-byte example and lengthForAES 16, this reads 32 bytes and writes 16.
                temp = new byte[lengthForAES + 16];

                int bufferLength = 0;
                bufferLength = srcFile.read(temp);
                desFile.write(aesDecrypt(temp, key, iv));

                // 中间的其他块
                int readSize = bufferLength;
                // The plain tail is copied in pieces of at most 5 MiB plus 16 bytes, which bounds
                // the buffer; in the example, the remaining 24 bytes are copied in one read and
                // the following zero-length read breaks out.
                while (bufferLength != -1)
                {
                    long tempLength = srcLength - readSize;
                    if (tempLength > (5 * 1024 * 1024))
                    {
                        temp = new byte[(5 * 1024 * 1024) + 16];
                    } else
                    {
                        temp = new byte[(int) tempLength];
                    }
                    bufferLength = srcFile.read(temp);
                    if (bufferLength == 0)
                    {
                        break;
                    }
                    desFile.write(temp);
                    readSize += bufferLength;
                }

            } else
            {
                // A file no longer than lengthForAES is decrypted as one piece.
                byte[] temp = new byte[(int) srcLength];
                srcFile.read(temp);
                desFile.write(aesDecrypt(temp, key, iv));
            }

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks the chunks the same way as the chunked file decrypt, but collects the plaintext in
     * memory and returns it, so the whole decrypted file must fit in the heap.
     */
    public static byte[] aesDecryptImage(String srcPath, String key, int lengthForAES, byte[] iv)
    {
        RandomAccessFile srcFile = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();

            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);

            long srcLength = srcFile.length();
            long readSize = 0;
            int bufferLength = 0;
            while (bufferLength != -1)
            {
                byte[] temp = null;
                long tempLength = srcLength - readSize;
                if (tempLength > lengthForAES)
                {
                    temp = new byte[lengthForAES + 16];
                } else
                {
                    temp = new byte[(int) tempLength];
                }
                bufferLength = srcFile.read(temp);
                if (bufferLength == 0)
                {
                    break;
                }
                outputStream.write(aesDecrypt(temp, key, iv));
                readSize += bufferLength;
            }

            return outputStream.toByteArray();
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    // AES解密
    public static byte[] aesDecrypt(String srcPath, String key, int lengthForAES, byte[] iv)
    {
        // Its body matches aesDecryptImage step for step, returning the decrypted chunks joined
        // into one array, or null on any failure.
        RandomAccessFile srcFile = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();

            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);

            long srcLength = srcFile.length();
            long readSize = 0;
            int bufferLength = 0;
            while (bufferLength != -1)
            {
                byte[] temp = null;
                long tempLength = srcLength - readSize;
                if (tempLength > lengthForAES)
                {
                    temp = new byte[lengthForAES + 16];
                } else
                {
                    temp = new byte[(int) tempLength];
                }
                bufferLength = srcFile.read(temp);
                if (bufferLength == 0)
                {
                    break;
                }
                outputStream.write(aesDecrypt(temp, key, iv));
                readSize += bufferLength;
            }

            return outputStream.toByteArray();
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * content :要解密的内容 key : 16,24,32位数字或者字符串
     */
    public static byte[] aesDecrypt(byte[] content, String key, byte[] iv)
    {
        // Applies the same key and IV checks as the encrypt method and returns null before any
        // cipher is built.
        if (key == null || (key.getBytes().length != 16 && key.getBytes().length != 24 && key.getBytes().length != 32))
        {
            return null;
        }

        if (iv != null && iv.length != 16)
        {
            return null;
        }

        try
        {
            Cipher dcipher = null;
            // With an IV the data is decrypted as CBC; without one it is decrypted as ECB, which
            // takes no IV.
            if (iv != null)
            {
                SecretKeySpec dskeySpec = new SecretKeySpec(key.getBytes(), AES_CBC_PKCS5Padding);
                dcipher = Cipher.getInstance(AES_CBC_PKCS5Padding);
                dcipher.init(Cipher.DECRYPT_MODE, dskeySpec, new IvParameterSpec(iv));
            } else
            {
                SecretKeySpec dskeySpec = new SecretKeySpec(key.getBytes(), AES_EBC_PKCS5Padding);
                dcipher = Cipher.getInstance(AES_EBC_PKCS5Padding);
                dcipher.init(Cipher.DECRYPT_MODE, dskeySpec);
            }

            // doFinal checks and strips the padding, so a wrong key or a chunk cut at the wrong
            // boundary normally lands in the catch and returns null.
            return dcipher.doFinal(content);
        } catch (Exception e)
        {
            return null;
        }

    }

    /**
     * Decrypts data as AES/CBC/PKCS5Padding, using the password bytes as the key and a newly
     * allocated 16-byte array as the IV; any exception is printed and null is returned.
     */
    public static byte[] descrypteAES128(String password, byte[] data)
    {
        try
        {
            KeyGenerator generator = KeyGenerator.getInstance(AES);
            generator.init(128);
            // The key length comes from password.getBytes(), so the password must encode to 16, 24
            // or 32 bytes or init throws InvalidKeyException.
            SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5Padding);

            // AES 128 为16字节
            byte[] iv = new byte[16];
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        } catch (InvalidKeyException e)
        {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // AES加密
    public static String aesEncrypt(String srcPath, String desPath, String key, byte[] iv)
    {
        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            // The long length is cast to int, so this whole-file path only handles files under 2
            // GiB that also fit in memory.
            byte[] temp = new byte[(int) srcFile.length()];
            srcFile.read(temp);

            desFile.write(aesEncrypt(temp, key, iv));

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Unlike the chunked methods, the fall-through after a swallowed exception also returns
        // desPath, so the return value does not signal failure.
        return desPath;
    }


    // AES解密
    public static String aesDecrypt(String srcPath, String desPath, String key, byte[] iv)
    {
        RandomAccessFile srcFile = null;
        RandomAccessFile desFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);
            desFile = null;
            desFile = new RandomAccessFile(new File(desPath), FILE_TYPE_RW);

            byte[] temp = new byte[(int) srcFile.length()];
            srcFile.read(temp);

            desFile.write(aesDecrypt(temp, key, iv));

            return desPath;
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
                if (desFile != null)
                {
                    desFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // As in the whole-file encrypt, desPath is returned whether or not decryption succeeded.
        return desPath;
    }

    // AES加密
    public static byte[] aesEncrypt(String srcPath, String key, byte[] iv)
    {
        RandomAccessFile srcFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);

            byte[] temp = new byte[(int) srcFile.length()];
            srcFile.read(temp);

            // Returns the ciphertext directly; null comes either from a failed read or from a
            // rejected key or IV.
            return aesEncrypt(temp, key, iv);
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    // AES解密
    public static byte[] aesDecrypt(String srcPath, String key, byte[] iv)
    {
        RandomAccessFile srcFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);

            byte[] temp = new byte[(int) srcFile.length()];
            srcFile.read(temp);

            // Returns the plaintext directly; null means the read failed or the byte-array decrypt
            // rejected its input.
            return aesDecrypt(temp, key, iv);
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    // AES解密
    public static byte[] aesDecryptHead(String srcPath, String key, byte[] iv)
    {
        // Decrypts the entire file with the same steps as aesDecrypt(String, String, byte[]);
        // there is no head-only split here.
        RandomAccessFile srcFile = null;
        try
        {
            srcFile = new RandomAccessFile(new File(srcPath), FILE_TYPE_R);

            byte[] temp = new byte[(int) srcFile.length()];
            srcFile.read(temp);

            return aesDecrypt(temp, key, iv);
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (srcFile != null)
                {
                    srcFile.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Hex-encodes the MD5 digest of input as 32 lowercase characters, or returns null if MD5 is
     * unavailable.
     */
    public static String md5sum(byte[] input)
    {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance(MD5);
            md5.update(input, 0, input.length);

            // Signum 1 makes BigInteger read the digest as positive, but toString(16) drops
            // leading zeros, so a digest starting with byte 0x0a yields only 31 characters.
            StringBuffer getMd5 = new StringBuffer(new BigInteger(1, md5.digest()).toString(16));

            // Left-padding with ZERO restores the fixed 32-character width.
            while (getMd5.length() < 32)
            {
                getMd5 = getMd5.insert(0, ZERO);
            }

            return getMd5.toString();

        } catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    public static String md5sum(String input)
    {
        // Uses the platform default charset, so the same text can hash differently where defaults
        // differ.
        return md5sum(input.getBytes());
    }

    /**
     * 编码字节数组为字符串
     *
     * @param data
     * @return
     */
    public static String byteArrayToHexString(byte[] data)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // Each byte becomes exactly two lowercase hex digits: masking with 0xff turns byte -1
            // into 255, giving "ff", and values under 16 get a leading zero, so 5 gives "05".
            if ((data[i] & 0xff) < 0x10)
            {
                result.append("0");
            }
            result.append(Long.toString(data[i] & 0xff, 16));
        }
        return result.toString();
    }

    /**
     * 从十六进制字符串到字节数组转换
     *
     * @param data
     * @return
     */
    public static final byte[] hexStringToByteArray(String data)
    {
        // Expects an even-length string of hex digits, two per byte; with an odd length, the
        // second charAt reads past the end and throws.
        byte[] b = new byte[data.length() / 2];
        for (int i = 0, j = 0; i < data.length(); i++)
        {
            // 高四位
            b[j] = (byte) (Character.digit(data.charAt(i), 16) << 4);
            // The index advances twice per byte, once here and once in the for header; "1f" gives
            // 0x10 + 0x0f = 0x1f.
            i++;
            // 低四位
            b[j] = (byte) (b[j] + (byte) Character.digit(data.charAt(i), 16));
            j++;
        }
        return b;
    }

    /**
     * url编码
     *
     * @param key
     * @return
     */
    public static String urlencode(String key)
    {
        try
        {
            // 基于UTF8进行编码
            key = URLEncoder.encode(key, "utf-8");
            // URLEncoder produces form encoding, and these replacements turn spaces from + into
            // %20, encode * as %2A and leave ~ literal, so "a b*~" becomes "a%20b%2A~".
            key = key.replace("+", "%20");
            key = key.replace("*", "%2A");
            key = key.replace("%7E", "~");
        } catch (UnsupportedEncodingException e)
        {
            // Reached only if the runtime lacks UTF-8.
            return null;
        }
        return key;
    }

    /**
     * url解码
     *
     * @param code
     * @return
     */
    public static String urldecode(String code)
    {
        // URLDecoder also turns + into a space, so it accepts both urlencode output and
        // form-encoded text.
        try
        {
            // 基于UTF8进行解码
            code = URLDecoder.decode(code, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            return null;
        }
        return code;
    }

}
