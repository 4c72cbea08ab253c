package net.calmera.krpdflib;

/**
 * one entry of the cross-reference table.
 */
public class PdfXrefEntry {
	private int _objNum;
	private int _genNum;
	private long _offset;
	/**
	 * 1: free (f), 2: in use (n)
	 */
	private int _type;

	/**
	 * constructor.
	 */
	public PdfXrefEntry(int objNum, int genNum, long offset, int type) {
		_objNum = objNum;
		_genNum = genNum;
		_offset = offset;
		_type = type;
	}

	public int get_objNum() {
		return _objNum;
	}

	public int get_genNum() {
		return _genNum;
	}

	public long get_offset() {
		return _offset;
	}

	public int get_type() {
		return _type;
	}
}
