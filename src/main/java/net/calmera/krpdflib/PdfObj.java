package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * base class of PDF objects.
 * type: 1 boolean, 2 numeric, 3 string, 4 name, 5 array, 6 dictionary, 7 stream,
 * 8 indirect reference.
 */
public abstract class PdfObj {
	private int _type;
	/**
	 * The file the object was read from; dictionaries, arrays and streams read it again to
	 * resolve references and stream data.
	 */
	protected RandomAccessFile _file;
	private long _offsetBegin;
	private long _offsetEnd;
	/**
	 * Set only on objects read as indirect objects (n g obj); direct objects keep 0.
	 */
	private int _objNum = 0;
	private int _genNum = 0;

	/**
	 * constructor.
	 */
	public PdfObj(int type, RandomAccessFile file, long offsetBegin, long offsetEnd) {
		_type = type;
		_file = file;
		_offsetBegin = offsetBegin;
		_offsetEnd = offsetEnd;
	}

	/**
	 * get object type.
	 *
	 * @return object type
	 */
	public int get_type() {
		return _type;
	}

	/**
	 * get object number.
	 *
	 * @return object number
	 */
	public int get_objNum() {
		return _objNum;
	}

	/**
	 * get generation number.
	 *
	 * @return generation number
	 */
	public int get_genNum() {
		return _genNum;
	}

	/**
	 * set object number.
	 *
	 * @param objNum object number
	 */
	public void set_objNum(int objNum) {
		_objNum = objNum;
	}

	/**
	 * set generation number.
	 *
	 * @param genNum generation number
	 */
	public void set_genNum(int genNum) {
		_genNum = genNum;
	}

	/**
	 * set end offset of the object in the file.
	 *
	 * @param offsetEnd end offset
	 */
	public void set_offsetEnd(long offsetEnd) {
		_offsetEnd = offsetEnd;
	}

	/**
	 * convert to PDF string.
	 *
	 * @return PDF string data
	 */
	public abstract String toPdfString();

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	public abstract void writePdfData(OutputStream out) throws IOException;
}
