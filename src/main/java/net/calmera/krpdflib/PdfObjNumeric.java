package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

/**
 * numeric object: integer or real.
 */
public class PdfObjNumeric extends PdfObj {
	private BigDecimal _data;

	/**
	 * constructor.
	 */
	public PdfObjNumeric(RandomAccessFile file, long offsetBegin, long offsetEnd, BigDecimal data) {
		super(2, file, offsetBegin, offsetEnd);

		_data = data;
	}

	/**
	 * get data as int.
	 *
	 * @return value, fraction dropped
	 */
	public int get_dataByInt() {
		return _data.intValue();
	}

	/**
	 * set data.
	 *
	 * @param data value
	 */
	public void set_data(int data) {
		_data = BigDecimal.valueOf(data);
	}

	/**
	 * convert numeric data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		// Plain notation: PDF has no exponent form.
		return _data.toPlainString();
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
