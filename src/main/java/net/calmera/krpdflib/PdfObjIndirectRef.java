package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * indirect reference object: n g R.
 */
public class PdfObjIndirectRef extends PdfObj {
	private int _refObjNum;
	private int _refGenNum;

	/**
	 * constructor.
	 */
	public PdfObjIndirectRef(RandomAccessFile file, long offsetBegin, long offsetEnd,
			int refObjNum, int refGenNum) {
		super(8, file, offsetBegin, offsetEnd);

		_refObjNum = refObjNum;
		_refGenNum = refGenNum;
	}

	/**
	 * get referred object number.
	 *
	 * @return object number
	 */
	public int get_refObjNum() {
		return _refObjNum;
	}

	/**
	 * get referred generation number.
	 *
	 * @return generation number
	 */
	public int get_refGenNum() {
		return _refGenNum;
	}

	/**
	 * convert indirect reference data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		return _refObjNum + " " + _refGenNum + " R";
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
