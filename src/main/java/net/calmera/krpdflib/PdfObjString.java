package net.calmera.krpdflib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import net.calmera.util.Base16Encode;

/**
 * string object: literal string (...) or string of hex-characters <...>.
 */
public class PdfObjString extends PdfObj {
	private byte[] _data;
	private boolean _hex;
	/**
	 * The encoding affects only get_dataByStr and toPdfString; writePdfData writes the raw bytes.
	 */
	private String _encode = "UTF-8";

	/**
	 * constructor.
	 */
	public PdfObjString(RandomAccessFile file, long offsetBegin, long offsetEnd,
			byte[] data, boolean hex) {
		super(3, file, offsetBegin, offsetEnd);

		_data = data;
		_hex = hex;
	}

	/**
	 * get data as byte array.
	 *
	 * @return binary PDF string data
	 */
	public byte[] get_data() {
		// Returns the stored array itself, not a copy. set_data likewise keeps the caller's array.
		return _data;
	}

	/**
	 * get data as a string.
	 *
	 * @return PDF string data
	 */
	public String get_dataByStr() {
		try {
			return new String(_data, _encode);
		} catch (UnsupportedEncodingException uee) {
			// An unknown encoding name yields an empty string rather than an exception.
			return "";
		}
	}

	/**
	 * get character encoding
	 *
	 * @return character encoding.
	 */
	public String get_encode() {
		return _encode;
	}

	/**
	 * judge this object is hex string or not.
	 *
	 * @return <code>true</code> -- hex string
	 */
	public boolean is_hex() {
		return _hex;
	}

	/**
	 * set binary PDF data.
	 *
	 * @param data binary PDF data
	 */
	public void set_data(byte[] data) {
		_data = data;
	}

	/**
	 * set character encoding.
	 *
	 * @param encode character encoding to be set
	 */
	public void set_encode(String encode) {
		_encode = encode;
	}

	/**
	 * set this string is hex string or not.
	 *
	 * @param isHex <code>true</code>: hex string.
	 */
	public void set_hex(boolean isHex) {
		_hex = isHex;
	}

	/**
	 * convert string data-type to PDF string.
	 *
	 * @return PDF string data
	 */
	@Override
	public String toPdfString() {
		if (_hex) {
			return "<" + Base16Encode.enc(_data) + ">";

		} else {
			// This form is for display: the bytes are decoded with _encode and not escaped, unlike
			// in writePdfData.
			try {
				return "(" + new String(_data, _encode) + ")";
			} catch (UnsupportedEncodingException e) {
				return "(" + new String(_data) + ")";
			}
		}
	}

	/**
	 * write PDF binary data to out-stream
	 *
	 * @param out output stream
	 */
	@Override
	public void writePdfData(OutputStream out) throws IOException {
		if (_hex) {
			out.write(new String("<" + Base16Encode.enc(_data) + ">").getBytes());

		} else {
			// Literal strings are escaped by PdfUtil.escapeStringData; the hex form needs no
			// escaping.
			out.write("(".getBytes());
			out.write(PdfUtil.escapeStringData(_data));
			out.write(")".getBytes());
		}
	}
}
