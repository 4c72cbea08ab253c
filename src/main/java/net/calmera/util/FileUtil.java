package net.calmera.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import net.calmera.bookend.sdk.util.Util;

/**
 * file utilities for RandomAccessFile. The methods move the file pointer.
 */
public class FileUtil
{
  private static final int BUFFER_SIZE = 8192;

  /**
   * With the static buffer on, find and findR reuse one buffer instead of allocating one per
   * call, so they must not run on two threads at once.
   */
  private static boolean useStaticBuffer = false;
  private static byte[] staticBuffer = null;

  public static void setStaticBuffer(boolean flag)
  {
    useStaticBuffer = flag;
    staticBuffer = flag? new byte[BUFFER_SIZE] : null;
  }

  private static byte[] getBuffer(int minSize)
  {
    if (useStaticBuffer && minSize <= BUFFER_SIZE) {
      return staticBuffer;
    }
    return new byte[Math.max(BUFFER_SIZE, minSize * 2)];
  }

  /**
   * Finds the first match of pattern in [from, to).
   * @param to end of the range; -1 for the end of the file
   * @return absolute offset of the match, or -1
   */
  public static long find(RandomAccessFile raf, byte[] pattern, long from, long to)
    throws IOException
  {
    to = rangeEnd(raf, to);
    byte[] buf = getBuffer(pattern.length);
    long pos = Math.max(from, 0);
    while (to - pos >= pattern.length) {
      int len = (int)Math.min(buf.length, to - pos);
      raf.seek(pos);
      raf.readFully(buf, 0, len);
      int index = ByteUtil.indexOfBytes(buf, pattern, 0, len);
      if (index != -1) {
        return pos + index;
      }
      // The next chunk overlaps by pattern.length - 1 bytes, so a match across chunks is found.
      pos += len - pattern.length + 1;
    }
    return -1;
  }

  /**
   * Finds the last match of pattern in [from, to).
   * @param from start of the range; a negative value means the start of the file
   * @param to end of the range; -1 for the end of the file
   * @return absolute offset of the match, or -1
   */
  public static long findR(RandomAccessFile raf, byte[] pattern, long from, long to)
    throws IOException
  {
    if (pattern.length == 0) {
      return -1;
    }
    from = Math.max(from, 0);
    long end = rangeEnd(raf, to);
    byte[] buf = getBuffer(pattern.length);
    while (end - from >= pattern.length) {
      long start = Math.max(from, end - buf.length);
      int len = (int)(end - start);
      raf.seek(start);
      raf.readFully(buf, 0, len);
      for (int i = len - pattern.length; i >= 0; i--) {
        int j = 0;
        while (j < pattern.length && buf[i + j] == pattern[j]) {
          j++;
        }
        if (j == pattern.length) {
          return start + i;
        }
      }
      if (start == from) {
        break;
      }
      end = start + pattern.length - 1;
    }
    return -1;
  }

  /**
   * @return to, or the file length when to is -1 or beyond it
   */
  private static long rangeEnd(RandomAccessFile raf, long to)
    throws IOException
  {
    long fileLength = raf.length();
    return (to < 0 || to > fileLength)? fileLength : to;
  }

  public static byte[] readBytes(RandomAccessFile raf, long offset, long length)
    throws IOException
  {
    byte[] data = new byte[(int)length];
    raf.seek(offset);
    raf.readFully(data);
    return data;
  }

  public static void readBytesToFile(RandomAccessFile raf, long offset, long length, File dst)
    throws IOException
  {
    OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
    try {
      byte[] buf = new byte[BUFFER_SIZE];
      raf.seek(offset);
      while (length > 0) {
        int len = (int)Math.min(buf.length, length);
        raf.readFully(buf, 0, len);
        out.write(buf, 0, len);
        length -= len;
      }
    } finally {
      out.close();
    }
  }

  /**
   * copies src over dst.
   */
  public static void copy(File src, File dst)
    throws IOException
  {
    InputStream in = new BufferedInputStream(new FileInputStream(src));
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
      try {
        Util.copyStream(in, out, BUFFER_SIZE);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Skips one end-of-line (CR LF, LF or CR) at offset.
   * @return offset of the byte after it; offset itself when there is none
   */
  public static long skipCRLF(RandomAccessFile raf, long offset)
    throws IOException
  {
    raf.seek(offset);
    int c = raf.read();
    if (c == '\r') {
      offset++;
      if (raf.read() == '\n') {
        offset++;
      }
    } else if (c == '\n') {
      offset++;
    }
    return offset;
  }

  /**
   * Skips backwards one end-of-line (CR LF, LF or CR) that ends at offset.
   * @return offset of the byte before it; offset itself when there is none
   */
  public static long skipCRLFR(RandomAccessFile raf, long offset)
    throws IOException
  {
    raf.seek(offset);
    int c = raf.read();
    if (c == '\n') {
      offset--;
      if (offset >= 0) {
        raf.seek(offset);
        if (raf.read() == '\r') {
          offset--;
        }
      }
    } else if (c == '\r') {
      offset--;
    }
    return offset;
  }
}
