package net.calmera.util;

import net.calmera.bookend.sdk.util.Util;

/**
 * Base16 (hex) encoding.
 */
public class Base16Encode
{
  /**
   * @return lower-case hex digits, "" for an empty array
   */
  public static String enc(byte[] data)
  {
    // Util.base16enc gives null for an empty array, which would be written as "<null>".
    if (data.length == 0) {
      return "";
    }
    return Util.base16enc(data);
  }

  /**
   * Decodes hex digits as in a PDF hex string: white space is ignored, and an odd last digit is
   * read as if followed by 0.
   */
  public static byte[] dec(String data)
  {
    String hex = data.replaceAll("[\\s\\x00]", "");
    if (hex.length() % 2 != 0) {
      hex += "0";
    }
    if (hex.length() == 0) {
      return new byte[0];
    }
    return Util.base16dec(hex);
  }
}
