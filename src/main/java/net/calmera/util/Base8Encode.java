package net.calmera.util;

/**
 * Base8 (octal) encoding.
 */
public class Base8Encode
{
  /**
   * Decodes each group of 3 octal digits to one byte; a value over 255 keeps its low 8 bits.
   */
  public static byte[] dec(String data)
  {
    byte[] ret = new byte[data.length() / 3];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = (byte)Integer.parseInt(data.substring(i * 3, i * 3 + 3), 8);
    }
    return ret;
  }
}
