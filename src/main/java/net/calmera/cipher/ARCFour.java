/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule into a 256-byte
 * permutation, and processData XORs the input with keystream while advancing iIndex and jIndex, so
 * later calls on one instance continue the same keystream. Encryption and decryption are the same
 * operation, and the static helpers build a fresh instance for each call, over a whole array or
 * over a file read in 1024-byte chunks.
 */
package net.calmera.cipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.calmera.util.ByteUtil;

/** 
 * RC4 (adj. Alleged RC4) algorithm.
 */
public class ARCFour
{

  private byte[] state;
  private int iIndex;
  private int jIndex;

  public ARCFour(byte[] key)
  {
    state = new byte[256];
    for (int i = 0; i < 256; i++) {
      state[i] = (byte)i;
    }
    int t;
    int k, l;
    k = l = 0;
    for (int i = 0; i < 256; i++) {
      t = state[i];
      // Java bytes are signed, so t and key[k] may be negative; % 256 then gives a value in
      // -255..255, and & 0xff maps it to 0..255, e.g. -3 & 0xff = 253.
      l = (l + t + key[k]) % 256 & 0xff;
      // Key bytes are reused cyclically; a 5-byte key supplies bytes 0..4, then 0..4 again, and so
      // on.
      k = (k + 1) % key.length;
      state[i] = state[l];
      state[l] = (byte)t;
    }
    iIndex = 0;
    jIndex = 0;
  }

  public static void decrypt(
    File src, File dst, byte[] key)
    throws IOException
  {
    process(src, dst, key); 
  }

  public static byte[] decrypt(
    byte[] bytes, byte[] key)
  {
    return process(bytes, key, false);
  }

  public static byte[] decryptOverWrite(
    byte[] bytes, byte[] key)
  {
    return process(bytes, key, true);
  }

  public static void encrypt(
    File src, File dst, byte[] key)
    throws IOException
  {
    process(src, dst, key); 
  }

  public static byte[] encrypt(
    byte[] bytes, byte[] key)
  {
    return process(bytes, key, false);
  }

  public static byte[] encryptOverWrite(
    byte[] bytes, byte[] key)
  {
    return process(bytes, key, true);
  }

  private static void process(
    File src, File dst, byte[] key)
    throws IOException
  {
    InputStream fis
      = new BufferedInputStream(new FileInputStream(src));
    OutputStream fos = null;
    byte buf[] = new byte[1024];
    int len;
    try {
      fos = new BufferedOutputStream(new FileOutputStream(dst));
      ARCFour arcfour = new ARCFour(key);
      // One cipher instance spans the whole file, so each chunk continues the keystream where the
      // previous one stopped; a short read is trimmed so that no stale bytes are written.
      while ((len = fis.read(buf)) > 0) {
        if (len != buf.length) {
          buf = ByteUtil.subByteArray(buf, 0, len);
        }
        buf = arcfour.processData(buf, false);
        fos.write(buf);
      }
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } finally {
        fis.close();
      }
    }
  }

  private static byte[] process(
    byte[] bytes, byte[] key, boolean fOverWrite )
  {
    ARCFour arcfour = new ARCFour(key);
    byte[] ret = arcfour.processData(bytes, fOverWrite);
    return ret;
  }

  public byte[] processData(
    byte[] bytes, boolean fOverWrite)
  {
    int x;
    int y;
    byte t;
    byte[] ret;
    // With fOverWrite set, the input array itself is overwritten and returned; otherwise the input
    // is left untouched.
    if (fOverWrite) {
      ret = bytes;
    } else {
      ret = new byte[bytes.length];
    }

    for (int i = 0; i < bytes.length; i++) {
      iIndex = (iIndex + 1) % 256 & 0xff;
      jIndex = (jIndex + state[iIndex]) % 256 & 0xff;
      t = state[iIndex];
      state[iIndex] = state[jIndex];
      state[jIndex] = t;
      x = (state[iIndex] + state[jIndex]) % 256 & 0xff;
      y = bytes[i] ^ state[x];
      ret[i] = (byte)y;
    }
    return ret;
  }
}
