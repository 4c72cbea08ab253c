package net.calmera.util;

import java.util.Arrays;

/**
 * byte array utilities.
 */
public class ByteUtil
{
  /**
   * @return a new array of len bytes from off; the range must lie inside src
   */
  public static byte[] subByteArray(byte[] src, int off, int len)
  {
    byte[] ret = new byte[len];
    System.arraycopy(src, off, ret, 0, len);
    return ret;
  }

  public static byte[] copyByteArray(byte[] src)
  {
    return src.clone();
  }

  public static byte[] concatByteArray(byte[] first, byte[] second)
  {
    byte[] ret = new byte[first.length + second.length];
    System.arraycopy(first, 0, ret, 0, first.length);
    System.arraycopy(second, 0, ret, first.length, second.length);
    return ret;
  }

  /**
   * @return the 4 bytes of value, low-order byte first (as the PDF key algorithms hash P and
   *         object numbers)
   */
  public static byte[] intToByteArray(int value)
  {
    return new byte[] {
      (byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24)};
  }

  /**
   * Finds pattern in src.
   * @param fromIndex first index searched
   * @param length number of bytes searched from fromIndex; 0 or less searches to the end
   * @return index of the first match, or -1. An empty pattern matches nothing.
   */
  public static int indexOfBytes(byte[] src, byte[] pattern, int fromIndex, int length)
  {
    int end = (length > 0)? Math.min(src.length, fromIndex + length) : src.length;
    if (pattern.length == 0) {
      return -1;
    }
    for (int i = Math.max(fromIndex, 0); i + pattern.length <= end; i++) {
      int j = 0;
      while (j < pattern.length && src[i + j] == pattern[j]) {
        j++;
      }
      if (j == pattern.length) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return true when both hold the same bytes (or both are null)
   */
  public static boolean compareByteArray(byte[] a, byte[] b)
  {
    return Arrays.equals(a, b);
  }
}
