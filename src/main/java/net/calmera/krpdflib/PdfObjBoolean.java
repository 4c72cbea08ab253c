package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * boolean object.
 */
public class PdfObjBoolean extends PdfObj {
	private boolean _data;

	/**
	 * constructor.
	 */
	public PdfObjBoolean(RandomAccessFile file, long offsetBegin, long offsetEnd, boolean data) {
		super(1, file, offsetBegin, offsetEnd);

		_data = data;
	}

	/**
	 * get data.
	 *
	 * @return boolean value
	 */
	public boolean get_data() {
		return _data;
	}

	/**
	 * convert boolean data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		return _data ? "true" : "false";
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	@Override
	public void writePdfData(OutputStream out) throws IOException {
		out.write(toPdfString().getBytes());
	}
}
