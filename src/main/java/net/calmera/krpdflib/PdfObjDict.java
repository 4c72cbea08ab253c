package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * dictionary object.
 */
public class PdfObjDict extends PdfObj {
	/**
	 * Keys are stored without the leading '/'. HashMap keeps no order, so serialized entries may
	 * come out in a different order than they were parsed.
	 */
	private HashMap<String, PdfObj> _data = null;
	private ArrayList<PdfXrefEntry> _xrefLists = null;
	private boolean _resolveIndirectRef = false;

	/**
	 * constructor.
	 */
	public PdfObjDict(RandomAccessFile file, long offsetBegin, long offsetEnd) {
		super(6, file, offsetBegin, offsetEnd);

		_data = new HashMap<String, PdfObj>();
	}

	/**
	 * get all keys.
	 *
	 * @return set of keys
	 */
	Set<String> get_all_names() {
		return _data.keySet();
	}

	/**
	 * get PdfObj by name.
	 */
	PdfObj get_obj(String key) throws IOException, InvalidPdfException {
		// With resolution on, a reference is re-read from the file on every call, which moves the
		// shared file pointer. A missing key gives null.
		PdfObj result = _data.get(key);
		if (_resolveIndirectRef) {
			return PdfInterpreter.resolveIndirectRef(result, _file, _xrefLists);
		} else {
			return result;
		}
	}

	/**
	 * get Array PdfObj by name.
	 */
	public PdfObjArray get_objArray(String key)
			throws IOException, InvalidPdfException {

		// The typed getters cast the value, so a value of another type throws ClassCastException.
		return (PdfObjArray) get_obj(key);
	}

	/**
	 * get Boolean PdfObj by name.
	 */
	public PdfObjBoolean get_objBoolean(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjBoolean) get_obj(key);
	}

	/**
	 * get Dictionary PdfObj by name.
	 */
	public PdfObjDict get_objDict(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjDict) get_obj(key);
	}

	/**
	 * get IndirectRef PdfObj by name.
	 */
	public PdfObjIndirectRef get_objIndirectRef(String key) {
		// Reads _data directly, so the raw reference is returned even when resolution is on.
		return (PdfObjIndirectRef) _data.get(key);
	}

	/**
	 * get Name PdfObj by name.
	 */
	public PdfObjName get_objName(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjName) get_obj(key);
	}

	/**
	 * get Numeric PdfObj by name.
	 */
	public PdfObjNumeric get_objNumeric(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjNumeric) get_obj(key);
	}

	/**
	 * get Stream PdfObj by name.
	 */
	public PdfObjStream get_objStream(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjStream) get_obj(key);
	}

	/**
	 * get String PdfObj by name.
	 */
	public PdfObjString get_objString(String key)
			throws IOException, InvalidPdfException {

		return (PdfObjString) get_obj(key);
	}

	/**
	 * judge whether key is exist or not.
	 *
	 * @param key key name
	 * @return <code>true</code> -- exist
	 */
	boolean is_exist_obj(String key) {
		return _data.containsKey(key);
	}

	/**
	 * remove key and value.
	 *
	 * @param key key name and value will be removed
	 */
	void remove_obj(String key) {
		_data.remove(key);
	}

	/**
	 * set PdfObj by name.
	 *
	 * @param key key name
	 * @param obj PDF object
	 */
	void set_obj(String key, PdfObj obj) {
		_data.put(key, obj);
	}

	/**
	 * set indirect reference resolve flag.
	 *
	 * @param resolve flag
	 */
	void set_resolveIndirectRef(boolean resolve) {
		// This setter supplies no xref list; set_resolveInfo sets both the list and the flag.
		_resolveIndirectRef = resolve;
	}

	/**
	 * set resolve information.
	 *
	 * @param xrefEntries xref entry lists
	 */
	void set_resolveInfo(ArrayList<PdfXrefEntry> xrefEntries) {
		_xrefLists = xrefEntries;
		_resolveIndirectRef = true;
	}

	/**
	 * convert dictionary data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		boolean first = true;
		String data = "<<";

		// Values are taken raw, not through get_obj, so references serialize as references and
		// nothing is read from the file.
		Iterator<String> i = _data.keySet().iterator();

		while (i.hasNext()) {
			if (first) {
				first = false;
			} else {
				data += " ";
			}

			String key = i.next();
			data += "/" + key + " " + (_data.get(key)).toPdfString();
		}

		data += ">>";

		return data;
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	@Override
	public void writePdfData(OutputStream out) throws IOException {
		boolean first = true;
		// The layout is "<<", then "/key value" entries separated by one space, then ">>".
		// getBytes uses the platform default charset.
		out.write("<<".getBytes());

		Iterator<String> i = _data.keySet().iterator();

		while (i.hasNext()) {
			if (first) {
				first = false;
			} else {
				out.write(" ".getBytes());
			}

			String key = i.next();
			out.write(new String("/" + key + " ").getBytes());
			(_data.get(key)).writePdfData(out);
		}

		out.write(">>".getBytes());
	}
}
