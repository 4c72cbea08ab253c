package net.calmera.krpdflib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import net.calmera.bookend.sdk.util.Util;

/**
 * stream object.
 */
public class PdfObjStream extends PdfObj {
	private PdfObjDict _dict = null;
	/**
	 * The offset and length locate the raw data bytes in the file; the bytes themselves are not
	 * kept in memory.
	 */
	private long _dataOffset = 0;
	private long _dataLength = 0;

	/**
	 * constructor.
	 */
	public PdfObjStream(RandomAccessFile file, long offsetBegin, long offsetEnd) {
		super(7, file, offsetBegin, offsetEnd);
	}

	/**
	 * get stream data by byte array.
	 *
	 * @return binary array stream data
	 */
	public byte[] get_data() throws IOException {
		long currentFp = _file.getFilePointer();

		try {
			// The range is checked before allocating, so a negative or oversized length fails with
			// IOException instead of producing a bad array size.
			if (_dataLength < 0 || _dataLength > Integer.MAX_VALUE || _dataOffset < 0
					|| _dataLength > _file.length() - _dataOffset) {
				throw new IOException("invalid stream data range.");
			}

			byte[] buffer = new byte[(int) _dataLength];
			_file.seek(_dataOffset);
			_file.read(buffer);

			return buffer;

		} finally {
			// Restores the pointer even on failure, so a caller in the middle of parsing keeps its
			// position.
			_file.seek(currentFp);
		}
	}

	/**
	 * get stream data length.
	 *
	 * @return data length
	 */
	public long get_dataLength() {
		return _dataLength;
	}

	/**
	 * get stream data offset.
	 *
	 * @return data offset
	 */
	public long get_dataOffset() {
		return _dataOffset;
	}

	/**
	 * get dictionary object.
	 *
	 * @return dictionary object
	 */
	public PdfObjDict get_dict() {
		return _dict;
	}

	/**
	 * set stream data length.
	 *
	 * @param len data length
	 */
	public void set_dataLength(long len) {
		_dataLength = len;
	}

	/**
	 * set stream data offset
	 *
	 * @param offset data offset
	 */
	public void set_dataOffset(long offset) {
		_dataOffset = offset;
	}

	/**
	 * set dictionary object.
	 *
	 * @param dict dictionary object
	 */
	public void set_dict(PdfObjDict dict) {
		_dict = dict;
	}

	/**
	 * convert stream data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		String data = "";

		if (_dict != null) {
			data = _dict.toPdfString() + "\n";
		}

		// This is a summary for display only and does not include the data bytes.
		return data + "stream (" + _dataLength + " bytes binary data) endstream";
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	@Override
	public void writePdfData(OutputStream out) throws IOException {
		// Always throws, because the object does not hold its data and callers must pass it to an
		// overload.
		throw new IOException("##WARNING: This method NOT write stream data. Use method: writePdfData(OutputStream output, byte[] streamData) instead of this method.");
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 * @param streamData file containing the stream data
	 */
	public void writePdfData(OutputStream out, File streamData) throws IOException {
		// The dictionary is written as is, so its /Length must already equal the number of data
		// bytes. The '\n' after "stream" and the one before "endstream" are not part of the data.
		if (_dict != null) {
			_dict.writePdfData(out);
			out.write('\n');
		}
		out.write("stream".getBytes());
		out.write('\n');

		InputStream in = new BufferedInputStream(new FileInputStream(streamData));

		try {
			Util.copyStream(in, out, 4096);

		} finally {
			// The input is closed even if copying fails.
			in.close();
		}

		out.write('\n');
		out.write("endstream".getBytes());
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 * @param streamData stream data
	 */
	public void writePdfData(OutputStream out, byte[] streamData)
			throws IOException {

		if (_dict != null) {
			_dict.writePdfData(out);
			out.write('\n');
		}
		out.write("stream".getBytes());
		out.write('\n');
		out.write(streamData);
		out.write('\n');
		out.write("endstream".getBytes());
	}
}
