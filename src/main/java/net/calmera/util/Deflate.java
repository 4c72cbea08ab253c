package net.calmera.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import net.calmera.bookend.sdk.util.Util;

/**
 * zlib (FlateDecode) compression.
 */
public class Deflate
{
  private static final int BUFFER_SIZE = 4096;

  public static byte[] deflate(byte[] data)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflate(new ByteArrayInputStream(data), out);
    return out.toByteArray();
  }

  public static byte[] inflate(byte[] data)
    throws IOException, DataFormatException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
    inflate(new ByteArrayInputStream(data), out);
    return out.toByteArray();
  }

  public static void deflateWithFile(File src, File dst)
    throws IOException
  {
    InputStream in = new BufferedInputStream(new FileInputStream(src));
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
      try {
        deflate(in, out);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  public static void inflateWithFile(File src, File dst)
    throws IOException, DataFormatException
  {
    InputStream in = new BufferedInputStream(new FileInputStream(src));
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
      try {
        inflate(in, out);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  private static void deflate(InputStream in, OutputStream out)
    throws IOException
  {
    Deflater deflater = new Deflater();
    DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater);
    try {
      Util.copyStream(in, dos, BUFFER_SIZE);
      // finish, not close: the caller closes out.
      dos.finish();
    } finally {
      deflater.end();
    }
  }

  private static void inflate(InputStream in, OutputStream out)
    throws IOException, DataFormatException
  {
    Inflater inflater = new Inflater();
    byte[] inBuf = new byte[BUFFER_SIZE];
    byte[] outBuf = new byte[BUFFER_SIZE];
    try {
      while (!inflater.finished()) {
        if (inflater.needsInput()) {
          int len = in.read(inBuf);
          if (len == -1) {
            // Truncated data: what was inflated so far is kept, as PDF readers do.
            break;
          }
          inflater.setInput(inBuf, 0, len);
        }
        int len = inflater.inflate(outBuf);
        if (len == 0 && inflater.needsDictionary()) {
          throw new DataFormatException("preset dictionary is not supported.");
        }
        out.write(outBuf, 0, len);
      }
    } finally {
      inflater.end();
    }
  }
}
