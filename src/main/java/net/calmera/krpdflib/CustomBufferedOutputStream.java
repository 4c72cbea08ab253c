/*
 * Wraps BufferedOutputStream to count the bytes written so far, including bytes still held in the
 * buffer and not yet flushed to the underlying stream.
 */
package net.calmera.krpdflib;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomBufferedOutputStream extends BufferedOutputStream {

  /** 出力ストリーム位置 **/
  private long position = 0;

  /**
   * コンストラクタ
   */
  public CustomBufferedOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * コンストラクタ
   */
  public CustomBufferedOutputStream(OutputStream out, int size) {
    super(out, size);
  }

  /**
   * 出力ストリーム位置を返します。
   * @return 出力ストリーム位置
   */
  public long getPosition() {
    return position;
  }

  @Override
  public synchronized void write(int oneByte) throws IOException {
    super.write(oneByte);
    position++;
  }

  @Override
  public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
    super.write(buffer, offset, length);
    // The count is updated only after super.write returns, so a write that throws leaves position
    // unchanged; the inherited write(byte[]) routes here and is counted too.
    position += length;
  }
}
