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

/**
 * PNG predictors (Predictor 10-15) of FlateDecode, for 1 byte per pixel.
 * Each row of columns bytes is preceded by its PNG filter type byte.
 * Predictors below 10 (1: none, 2: TIFF) pass the data through unchanged.
 */
public class PngPredictor
{
  /**
   * @param enc true: apply the predictor (before deflate), false: remove it (after inflate)
   */
  public static byte[] process(boolean enc, byte[] data, int predictor, int columns)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + data.length / 8 + 1);
    process(enc, new ByteArrayInputStream(data), out, predictor, columns);
    return out.toByteArray();
  }

  public static void processWithFile(boolean enc, File src, File dst, int predictor, int columns)
    throws IOException
  {
    InputStream in = new BufferedInputStream(new FileInputStream(src));
    try {
      OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
      try {
        process(enc, in, out, predictor, columns);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  private static void process(
    boolean enc, InputStream in, OutputStream out, int predictor, int columns)
    throws IOException
  {
    // /Columns defaults to 1.
    int rowLength = (columns > 0)? columns : 1;
    byte[] prev = new byte[rowLength];
    byte[] row = new byte[rowLength];
    byte[] filtered = new byte[rowLength];
    int len;

    if (predictor < 10) {
      while ((len = in.read(row)) != -1) {
        out.write(row, 0, len);
      }
      return;
    }

    // Encoding uses the filter the predictor names; 15 (optimum per row) uses Up.
    int encType = (predictor == 15)? 2 : predictor - 10;

    while (true) {
      int type = encType;
      if (!enc) {
        type = in.read();
        if (type == -1) {
          break;
        }
      }
      len = readRow(in, row);
      if (len == 0) {
        break;
      }
      for (int i = 0; i < len; i++) {
        int left = (i > 0)? row[i - 1] & 0xff : 0;
        int upLeft = (i > 0)? prev[i - 1] & 0xff : 0;
        int pred = predict(type, left, prev[i] & 0xff, upLeft);
        if (enc) {
          // left is taken from row, which still holds the raw bytes.
          filtered[i] = (byte)(row[i] - pred);
        } else {
          // left is the byte decoded just before.
          row[i] = (byte)(row[i] + pred);
        }
      }
      if (enc) {
        out.write(type);
        out.write(filtered, 0, len);
      } else {
        out.write(row, 0, len);
      }
      byte[] t = prev;
      prev = row;
      row = t;
    }
  }

  /**
   * @return the prediction of a byte from its left, upper and upper-left neighbours
   */
  private static int predict(int type, int left, int up, int upLeft)
    throws IOException
  {
    switch (type) {
    case 0: // None
      return 0;
    case 1: // Sub
      return left;
    case 2: // Up
      return up;
    case 3: // Average
      return (left + up) / 2;
    case 4: // Paeth
      int p = left + up - upLeft;
      int pa = Math.abs(p - left);
      int pb = Math.abs(p - up);
      int pc = Math.abs(p - upLeft);
      if (pa <= pb && pa <= pc) {
        return left;
      }
      return (pb <= pc)? up : upLeft;
    default:
      throw new IOException("invalid PNG filter type: " + type);
    }
  }

  /**
   * @return bytes read into row; less than its length only at the end of the data
   */
  private static int readRow(InputStream in, byte[] row)
    throws IOException
  {
    int total = 0;
    while (total < row.length) {
      int len = in.read(row, total, row.length - total);
      if (len == -1) {
        break;
      }
      total += len;
    }
    return total;
  }
}
