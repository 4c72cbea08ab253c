package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * name object: /name.
 */
public class PdfObjName extends PdfObj {
	/**
	 * The name without the leading '/'. #xx codes are kept as they were read.
	 */
	private String _data;

	/**
	 * constructor.
	 */
	public PdfObjName(RandomAccessFile file, long offsetBegin, long offsetEnd, String data) {
		super(4, file, offsetBegin, offsetEnd);

		_data = data;
	}

	/**
	 * get name without '/'.
	 *
	 * @return name
	 */
	public String get_data() {
		return _data;
	}

	/**
	 * convert name data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		return "/" + _data;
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
