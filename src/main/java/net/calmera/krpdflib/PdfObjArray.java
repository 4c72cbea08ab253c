package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * array object.
 */
public class PdfObjArray extends PdfObj {
	private ArrayList<PdfObj> _data = null;
	private ArrayList<PdfXrefEntry> _xrefLists = null;
	private boolean _resolveIndirectRef = false;

	/**
	 * constructor.
	 */
	public PdfObjArray(RandomAccessFile file, long offsetBegin, long offsetEnd) {
		super(5, file, offsetBegin, offsetEnd);

		_data = new ArrayList<PdfObj>();
	}

	/**
	 * get PdfObj by index.
	 */
	public PdfObj get_obj(int index) throws IOException, InvalidPdfException {
		// Resolves like PdfObjDict.get_obj: a reference is read again from the file on every call.
		PdfObj result = _data.get(index);
		if (_resolveIndirectRef) {
			return PdfInterpreter.resolveIndirectRef(result, _file, _xrefLists);
		} else {
			return result;
		}
	}

	/**
	 * get Dictionary PdfObj by index.
	 */
	public PdfObjDict get_objDict(int index) throws IOException, InvalidPdfException {
		return (PdfObjDict) get_obj(index);
	}

	/**
	 * get Name PdfObj by index.
	 */
	public PdfObjName get_objName(int index) throws IOException, InvalidPdfException {
		return (PdfObjName) get_obj(index);
	}

	/**
	 * get String PdfObj by index.
	 */
	public PdfObjString get_objString(int index) throws IOException, InvalidPdfException {
		return (PdfObjString) get_obj(index);
	}

	/**
	 * get number of items.
	 *
	 * @return number of items
	 */
	public int get_size() {
		return _data.size();
	}

	/**
	 * append PdfObj.
	 *
	 * @param obj PDF object
	 */
	public void push_obj(PdfObj obj) {
		_data.add(obj);
	}

	/**
	 * set indirect reference resolve flag.
	 *
	 * @param resolve flag
	 */
	public void set_resolveIndirectRef(boolean resolve) {
		_resolveIndirectRef = resolve;
	}

	/**
	 * set resolve information.
	 *
	 * @param xrefEntries xref entry lists
	 */
	public void set_resolveInfo(ArrayList<PdfXrefEntry> xrefEntries) {
		_xrefLists = xrefEntries;
		_resolveIndirectRef = true;
	}

	/**
	 * convert array data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		String data = "[";

		for (int i = 0; i < _data.size(); i++) {
			if (i > 0) {
				data += " ";
			}
			data += _data.get(i).toPdfString();
		}

		return data + "]";
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	@Override
	public void writePdfData(OutputStream out) throws IOException {
		// Items are written raw, so references stay references.
		out.write("[".getBytes());

		for (int i = 0; i < _data.size(); i++) {
			if (i > 0) {
				out.write(" ".getBytes());
			}
			_data.get(i).writePdfData(out);
		}

		out.write("]".getBytes());
	}
}
