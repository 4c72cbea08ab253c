package net.calmera.krpdflib;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;

import net.calmera.util.Base16Encode;
import net.calmera.util.Base8Encode;
import net.calmera.util.FileUtil;

/**
 * static class of PDF interpreter.
 */
public class PdfInterpreter {
	// character type
	protected static final int CHAR_TYPE_OTHER = 0;
	protected static final int CHAR_TYPE_WHITE_SPACE = 1;
	protected static final int CHAR_TYPE_NUMERIC = 2;
	protected static final int CHAR_TYPE_DELIMITER = 3;

	// token type
	protected static final int PDF_TOKEN_INVALID = 0;
	protected static final int PDF_TOKEN_STRING = 2;
	protected static final int PDF_TOKEN_HEX_STRING = 3;
	protected static final int PDF_TOKEN_NAME = 4;
	protected static final int PDF_TOKEN_BOOLEAN = 5;
	protected static final int PDF_TOKEN_STREAM = 6;
	protected static final int PDF_TOKEN_NUMERIC = 7;
	protected static final int PDF_TOKEN_INDIRECT_REF = 8;
	protected static final int PDF_TOKEN_BEGIN_DICT = 9;
	protected static final int PDF_TOKEN_END_DICT = 10;
	protected static final int PDF_TOKEN_BEGIN_ARRAY = 11;
	protected static final int PDF_TOKEN_END_ARRAY = 12;
	protected static final int PDF_TOKEN_END = 99;

	/**
	 * judge character type.
	 *
	 * @param c character
	 * @return brief class of PDF character type
	 */
	private static int charType(char c) {
		// Whitespace is NUL, tab, LF, FF, CR and space, the same set readSkipWhiteSpaceChar skips.
		// '+', '-' and '.' count as numeric, so signed and fractional numbers read as one run.
		// Bytes not listed here fall through as CHAR_TYPE_OTHER.
		if (c == 0 || c == 0x9 || c == 0xa || c == 0xc || c == 0xd || c == ' ') {
			return CHAR_TYPE_WHITE_SPACE;

		} else if (c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9')) {
			return CHAR_TYPE_NUMERIC;

		} else if (c == '(' || c == ')' || c == '<' || c == '>'
				|| c == '[' || c == ']' || c == '/') {
			return CHAR_TYPE_DELIMITER;

		} else {
			return CHAR_TYPE_OTHER;
		}
	}

	/**
	 * get array object.
	 *
	 * @param file PDF file pointer
	 * @return array object
	 */
	protected static PdfObjArray getArrayObject(RandomAccessFile file)
			throws IOException, InvalidPdfException {

		PdfObjArray obj = null;

		// nextToken has already consumed the '[', so the object starts one byte back. The end
		// offset stays 0 until the closing bracket is reached.
		long startOffset = file.getFilePointer() - 1;
		obj = new PdfObjArray(file, startOffset, 0);

		while (true) {
			PdfObj item = PdfInterpreter.nextPdfObject(file);

			// nextPdfObject returns null on the "]" token, which ends the array. It also returns
			// null on any other token that starts no object.
			if (item == null) {
				break;
			}
			obj.push_obj(item);
		}

		// The pointer is just past "]", so this records the offset of the bracket itself.
		obj.set_offsetEnd(file.getFilePointer() - 1);

		return obj;
	}

	/**
	 * get boolean object
	 *
	 * @param file PDF file pointer
	 * @return boolean object
	 */
	protected static PdfObjBoolean getBooleanObject(RandomAccessFile file)
			throws IOException, InvalidPdfException {

		PdfObjBoolean obj = null;
		boolean value;

		// nextToken rewinds to the first letter, so the keyword is read in full here. Matching
		// ignores case, so "TRUE" and "False" are accepted.
		long startOffset = file.getFilePointer();

		byte c = file.readByte();

		if (c == 't' || c == 'T') {
			byte[] buffer = new byte[3];
			file.read(buffer);

			if (!new String(buffer).equalsIgnoreCase("rue")) {
				throw new InvalidPdfException("invalid boolean object.");
			}

			value = true;

		} else if (c == 'f' || c == 'F') {
			byte[] buffer = new byte[4];
			file.read(buffer);

			if (!new String(buffer).equalsIgnoreCase("alse")) {
				throw new InvalidPdfException("invalid boolean object.");
			}

			value = false;

		} else {
			throw new InvalidPdfException("invalid boolean object.");
		}

		obj = new PdfObjBoolean(file, startOffset, file.getFilePointer(), value);

		return obj;
	}

	/**
	 * get dictionary object.
	 *
	 * @param file PDF file pointer
	 * @return dictionary object
	 */
	protected static PdfObjDict getDictionaryObject(RandomAccessFile file)
			throws IOException, InvalidPdfException {

		PdfObjDict obj = null;

		// Both bytes of "<<" are already consumed, hence two back. The closing offset below
		// likewise points at the first '>' of ">>".
		long startOffset = file.getFilePointer() - 2;
		obj = new PdfObjDict(file, startOffset, 0);

		while (true) {
			PdfObj item = PdfInterpreter.nextPdfObject(file);

			if (item == null) {
				break;
			}

			// 4: name object
			if (item.get_type() != 4) {
				throw new InvalidPdfException("dictionary key should be name object.");
			}

			PdfObjName key = (PdfObjName) item;
			// Entries come as key/value pairs. For a duplicate key, set_obj keeps the later value.
			// A null value means the entry is absent, so it is skipped.
			long valueOffset = file.getFilePointer();
			if (PdfInterpreter.readSkipWhiteSpaceChar(file) == 'n') {
				byte[] rest = new byte[3];
				file.read(rest);
				if (new String(rest).equals("ull")) {
					continue;
				}
			}
			file.seek(valueOffset);
			item = PdfInterpreter.nextPdfObject(file);
			obj.set_obj(key.get_data(), item);
		}

		obj.set_offsetEnd(file.getFilePointer() - 2);

		return obj;
	}

	/**
	 * get hex string object.
	 *
	 * @param file PDF file pointer
	 * @return hex string object
	 */
	protected static PdfObjString getHexStringObject(RandomAccessFile file)
			throws IOException {

		PdfObjString obj = null;

		// Everything up to '>' is collected raw and handed to Base16Encode. A missing '>' reads to
		// end of file and throws EOFException.
		long startOffset = file.getFilePointer() - 1;
		StringBuffer buffer = new StringBuffer();

		while (true) {
			byte c = file.readByte();
			if (c == '>') {
				break;
			}
			buffer.append((char) c);
		}

		long endOffset = file.getFilePointer() - 1;

		obj = new PdfObjString(file, startOffset, endOffset, Base16Encode.dec(buffer.toString()),
				true);

		return obj;
	}

	/**
	 * get indirect object.
	 *
	 * @param file PDF file pointer
	 * @return indirect object
	 */
	protected static PdfObj getIndirectObject(RandomAccessFile file, int refObjNum,
			int refGenNum) throws IOException, InvalidPdfException {

		PdfObj obj = null;

		// Only the "obj" keyword is located and the numbers before it are not parsed, so the
		// caller's refObjNum and refGenNum are stamped on the result. Parsing starts just after
		// the three bytes of "obj".
		long pos = FileUtil.find(file, "obj".getBytes(), file.getFilePointer(), -1);
		if (pos == -1) {
			throw new InvalidPdfException("obj of " + refObjNum + " is not found.");
		}
		file.seek(pos + 3);

		obj = PdfInterpreter.nextPdfObject(file);

		obj.set_objNum(refObjNum);
		obj.set_genNum(refGenNum);

		return obj;
	}

	/**
	 * get indirect ref object.
	 *
	 * @param file PDF file pointer
	 * @return indirect ref object
	 */
	protected static PdfObjIndirectRef getIndirectRefObject(RandomAccessFile file)
			throws IOException, InvalidPdfException {

		int refObjNum;
		int refGenNum;
		long startOffset;
		long endOffset;

		// Example "12 0 R": the first loop reads "12" and consumes the space after it. The second
		// skips whitespace to '0' and stops on the next space. The final skip then lands on 'R',
		// and endOffset is just past it.
		startOffset = file.getFilePointer();

		StringBuffer buffObj = new StringBuffer();
		while (true) {
			char c = (char) file.readByte();
			if (charType(c) != CHAR_TYPE_NUMERIC) {
				break;
			}
			buffObj.append(c);
		}
		refObjNum = Integer.parseInt(buffObj.toString());

		StringBuffer buffGen = new StringBuffer();
		while (true) {
			byte b = (buffGen.length() == 0) ? PdfInterpreter.readSkipWhiteSpaceChar(file)
					: file.readByte();
			char c = (char) b;

			if (charType(c) != CHAR_TYPE_NUMERIC) {
				break;
			}
			buffGen.append(c);
		}
		refGenNum = Integer.parseInt(buffGen.toString());

		byte b = PdfInterpreter.readSkipWhiteSpaceChar(file);

		if (b != 'R') {
			throw new InvalidPdfException("invalid indirect ref object.");
		}

		endOffset = file.getFilePointer();

		return new PdfObjIndirectRef(file, startOffset, endOffset, refObjNum, refGenNum);
	}

	/**
	 * get name object.
	 *
	 * @param file PDF file pointer
	 * @return name object
	 */
	protected static PdfObjName getNameObject(RandomAccessFile file)
			throws IOException {

		PdfObjName obj = null;

		// The leading '/' is already consumed and is not kept in the name.
		long startOffset = file.getFilePointer() - 1;
		StringBuffer buffer = new StringBuffer();

		while (true) {
			byte b = file.readByte();
			char c = (char) b;
			int type = charType(c);

			if (type == CHAR_TYPE_DELIMITER ||
				type == CHAR_TYPE_WHITE_SPACE) {
				break;
			}

			buffer.append(c);
		}
		// Step back so the terminating delimiter or whitespace is read again by the next token. In
		// "/Type/Page" the second '/' starts the next name.
		file.seek(file.getFilePointer() - 1);

		long endOffset = file.getFilePointer();

		obj = new PdfObjName(file, startOffset, endOffset, buffer.toString());

		return obj;
	}

	/**
	 * get numeric object.
	 *
	 * @param file PDF file pointer
	 * @return numeric object
	 */
	protected static PdfObjNumeric getNumericObject(RandomAccessFile file)
			throws IOException {

		PdfObjNumeric obj = null;

		// nextToken leaves the pointer on the first character of the number.
		long startOffset = file.getFilePointer();
		StringBuffer buffer = new StringBuffer();

		while (true) {
			byte b = file.readByte();
			char c = (char) b;

			int type = charType(c);

			if (type != CHAR_TYPE_NUMERIC) {
				break;
			}

			buffer.append(c);
		}

		BigDecimal data = new BigDecimal(buffer.toString());

		// Same one-byte rewind as for names, so "3]" still yields the ']' token next.
		file.seek(file.getFilePointer() - 1);
		long endOffset = file.getFilePointer();

		obj = new PdfObjNumeric(file, startOffset, endOffset, data);

		return obj;
	}

	/**
	 * get stream object.
	 *
	 * @param file PDF file pointer
	 * @param dict dictionary object
	 * @return stream object
	 */
	protected static PdfObjStream getStreamObject(RandomAccessFile file, PdfObjDict dict)
			throws IOException, InvalidPdfException {

		PdfObjStream obj = null;
		PdfObjNumeric length = null;
		long startOffset;
		long endOffset;

		// nextToken consumed the six bytes of "stream".
		startOffset = file.getFilePointer() - 6;
		long dataOffset = FileUtil.skipCRLF(file, file.getFilePointer());

		long dataLength = 0;
		long posEndstream = 0;

		// Only a direct numeric /Length is used. A dictionary freshly parsed here has no resolve
		// info, so an indirect /Length is not resolved and the data end is found by scanning
		// instead.
		if (dict != null) {
			PdfObj p = dict.get_obj("Length");
			// 2: numeric object
			if (p != null && p.get_type() == 2) {
				length = (PdfObjNumeric) p;
			}
		}

		if (length != null) {
			dataLength = length.get_dataByInt();

			// /Length is used only when it fits between the data start and the end of the file.
			if (dataLength >= 0 && dataLength <= file.length() - dataOffset) {
				posEndstream = FileUtil.find(file, "endstream".getBytes(),
						dataOffset + dataLength, -1);
				if (posEndstream == -1) {
					length = null;
					file.seek(dataOffset);
				}
			} else {
				// /Length does not fit in the file; locate endstream instead
				length = null;
			}
		}

		if (length == null) {
			posEndstream = FileUtil.find(file, "endstream".getBytes(),
					file.getFilePointer(), -1);

			if (posEndstream == -1) {
				throw new InvalidPdfException("endstream not found.");
			}

			// The length runs from dataOffset through the position skipCRLFR returns, inclusive.
			// For example, data at 100 and a return of 109 give 10 bytes.
			dataLength = FileUtil.skipCRLFR(file, posEndstream - 1) - dataOffset + 1;
		}

		endOffset = posEndstream;

		obj = new PdfObjStream(file, startOffset, endOffset);
		obj.set_dataOffset(dataOffset);
		obj.set_dataLength(dataLength);
		obj.set_dict(dict);

		// "endstream" is nine bytes, so this leaves the pointer on its final 'm', which nextToken
		// skips because it matches no token.
		file.seek(endOffset + 8);

		return obj;
	}

	/**
	 * get string object.
	 *
	 * @param file PDF file pointer
	 * @return string object
	 */
	protected static PdfObjString getStringObject(RandomAccessFile file)
			throws IOException {

		PdfObjString obj = null;

		// The opening '(' is already consumed. The first unbalanced unescaped ')' ends the string,
		// and endOffset is its position.
		long startOffset = file.getFilePointer() - 1;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int depth = 0;

		while (true) {
			int n = file.readByte();

			if (n == '\\') {
				int n2 = file.readByte();

				// The escape digit and up to two more octal digits form one octal code, padded to
				// three digits and decoded by Base8Encode.
				if (n2 >= '0' && n2 <= '7') { // 0-7 (Nnn)
					StringBuffer codeNum = new StringBuffer(3);
					codeNum.append((char) n2);
					for (int i = 0; i < 2; i++) {
						long digitOffset = file.getFilePointer();
						int d = file.readByte();
						if (d < '0' || d > '7') {
							file.seek(digitOffset);
							break;
						}
						codeNum.append((char) d);
					}
					while (codeNum.length() < 3) {
						codeNum.insert(0, '0');
					}
					byte[] charCode = Base8Encode.dec(codeNum.toString());
					buffer.write(charCode);
					continue;
				}

				switch (n2) {
					case 'n' : // n (LF)
						n = '\n';
						break;

					case 'r' : // r (CR)
						n = '\r';
						break;

					case 't' :     // t (tab)
						n = 0x09;
						break;

					case 'b' : // b (bs)
						n = 0x08;
						break;

					case 'f' : // f (ff)
						n = 0x0c;
						break;

					case '\\' : // \ (\)
						n = '\\';
						break;

					case '(' :  // ( (()
						n = '(';
						break;

					case ')' :  // ) ())
						n = ')';
						break;

					default :
						continue;
				}
			} else if (n == '(') {
				depth++;
			} else if (n == ')') {
				if (depth == 0) {
					break;
				}
				depth--;
			}

			// readByte is signed, but write(int) keeps the low 8 bits, so bytes 0x80 and above are
			// stored unchanged.
			buffer.write(n);
		}

		long endOffset = file.getFilePointer() - 1;

		obj = new PdfObjString(file, startOffset, endOffset, buffer.toByteArray(),
				false);

		return obj;
	}

	/**
	 * get next PDF object.
	 *
	 * @param file PDF file pointer
	 * @return pdf object, or <code>null</code> if the next token starts no object
	 */
	public static PdfObj nextPdfObject(RandomAccessFile file)
			throws IOException, InvalidPdfException {

		PdfObj obj = null;

		// A null return for "]", ">>", "stream" or any token that starts no object is what ends
		// the array and dictionary loops.
		int type = PdfInterpreter.nextToken(file);

		switch (type) {
			case PDF_TOKEN_STRING : // (...)
				obj = getStringObject(file);
				break;

			case PDF_TOKEN_HEX_STRING : // <...>
				obj = getHexStringObject(file);
				break;

			case PDF_TOKEN_NAME : // /name
				obj = getNameObject(file);
				break;

			case PDF_TOKEN_NUMERIC : // numeric
				obj = getNumericObject(file);
				break;

			case PDF_TOKEN_INDIRECT_REF : // n n R
				obj = getIndirectRefObject(file);
				break;

			case PDF_TOKEN_BOOLEAN : // true or false
				obj = getBooleanObject(file);
				break;

			case PDF_TOKEN_BEGIN_DICT : // <<
				obj = getDictionaryObject(file);

				// Peek at the next token. A dictionary followed by "stream" becomes a stream
				// object owning that dictionary; otherwise the pointer is restored. End of file
				// counts as no stream.
				long curOffset = file.getFilePointer();
				try {
					type = PdfInterpreter.nextToken(file);

					if (type == PDF_TOKEN_STREAM) {
						obj = getStreamObject(file, (PdfObjDict) obj);
					} else {
						file.seek(curOffset);
					}
				} catch (EOFException eof) {
					file.seek(curOffset);
				}
				break;

			case PDF_TOKEN_BEGIN_ARRAY : // [
				obj = getArrayObject(file);
				break;
		}

		return obj;
	}

	/**
	 * get next token.
	 *
	 * @param file PDF file pointer
	 * @return token type
	 */
	protected static int nextToken(RandomAccessFile file)
			throws IOException {

		int token;
		long else_process_file_pointer;

		// Bytes that start no token are skipped, so keywords such as "obj" and "endobj" and
		// unrecognised letters are passed over.
		while (true) {
			byte p = file.readByte();

			if (p == '<') { // <<
				else_process_file_pointer = file.getFilePointer();
				if (file.readByte() == '<') {
					return PDF_TOKEN_BEGIN_DICT;
				}
				// A lone '<' opens a hex string, and the pointer is left on the byte after it.
				file.seek(else_process_file_pointer);

				// found "<", but next character is not '<'.
				// consider as hex string data.
				return PDF_TOKEN_HEX_STRING;

			} else if (p == '>') { // >>
				else_process_file_pointer = file.getFilePointer();
				if (file.readByte() == '>') {
					return PDF_TOKEN_END_DICT;
				}
				// A single '>' is not a token and is skipped.
				file.seek(else_process_file_pointer);

			} else if (p == '[') { // [
				return PDF_TOKEN_BEGIN_ARRAY;

			} else if (p == ']') { // ]
				return PDF_TOKEN_END_ARRAY;

			} else if (p == '/') { // /
				return PDF_TOKEN_NAME;

			} else if (p == '(') { // (
				return PDF_TOKEN_STRING;

			} else if (p == 't' || p == 'T' || p == 'f' || p == 'F') {
				// true or false
				token = PDF_TOKEN_BOOLEAN;
				else_process_file_pointer = file.getFilePointer();
				break;

			} else if (p == 's') { // stream
				else_process_file_pointer = file.getFilePointer();
				byte[] buffer = new byte[5];
				file.read(buffer);

				if (buffer[0] == 't' && buffer[1] == 'r' && buffer[2] == 'e' &&
						buffer[3] == 'a' && buffer[4] == 'm') {
					return PDF_TOKEN_STREAM;
				}

				// This is not "stream", so back up to the byte after 's' and keep scanning.
				file.seek(else_process_file_pointer);
				continue;

			} else if (p >= '0' && p <= '9') {
				token = PDF_TOKEN_NUMERIC;
				else_process_file_pointer = file.getFilePointer();

				// "n n R" is an indirect reference
				try {
					// The lookahead needs exactly one space on each side. "5 0 R" is a reference,
					// while "5 0 obj" and "5  0 R" stay numeric. On a match the pointer goes back
					// to the first digit.
					if (readSkipNumericChar(file) == ' ' &&
							readSkipNumericChar(file) == ' ' &&
							file.readByte() == 'R') {

						file.seek(else_process_file_pointer - 1);
						return PDF_TOKEN_INDIRECT_REF;
					}
				} catch (EOFException e) {
					// not an indirect reference; treat as numeric
				}

				break;

			} else if (p == '+' || p == '-' || p == '.') {
				token = PDF_TOKEN_NUMERIC;
				else_process_file_pointer = file.getFilePointer();
				break;
			}
		}

		// Booleans and numbers leave the pointer on their first byte, so the object reader sees
		// the whole token.
		file.seek(else_process_file_pointer - 1);

		return token;
	}

	private static byte readSkipNumericChar(RandomAccessFile file)
			throws IOException {

		// Consumes a run of number characters and returns the first byte after it, which is also
		// consumed.
		byte p;
		do {
			p = file.readByte();

		} while (p == '+' || p == '-' || p == '.' || (p >= '0' && p <= '9'));

		return p;
	}

	private static byte readSkipWhiteSpaceChar(RandomAccessFile file)
			throws IOException {

		// Returns the first non-whitespace byte, already consumed. Throws EOFException if the file
		// ends first.
		byte p;
		do {
			p = file.readByte();

		} while (p == 0 || p == 0x09 || p == 0x0a || p == 0x0c || p == 0x0d || p == ' ');

		return p;
	}

	/**
	 * resolve indirect reference object.
	 *
	 * @param obj PDF object
	 * @param file PDF file pointer
	 * @param xrefEntries xref entry lists
	 * @return PDF object that indirect reference object is resolved
	 */
	protected static PdfObj resolveIndirectRef(PdfObj obj, RandomAccessFile file,
			ArrayList<PdfXrefEntry> xrefEntries)
			throws IOException, InvalidPdfException {

		PdfObj result = obj;

		// 8: indirect reference object
		if (obj != null && obj.get_type() == 8) {
			// resolve indirect reference
			PdfObjIndirectRef objIndirectRef = (PdfObjIndirectRef) obj;
			// The list is indexed by object number, and a null slot means the object has no entry.
			// The seek below moves the shared file pointer.
			PdfXrefEntry entry = xrefEntries.get(objIndirectRef.get_refObjNum());

			if (entry == null) {
				throw new InvalidPdfException("obj " + objIndirectRef.get_refObjNum() + "is not found in xref entries.");

			} else {
				file.seek(entry.get_offset());
				result = getIndirectObject(file, objIndirectRef.get_refObjNum(),
						objIndirectRef.get_refGenNum());
			}
		}

		if (result == null) {
			return null;
		}

		// Dictionaries and arrays get the xref list so that their own lookups resolve references
		// lazily.
		switch (result.get_type()) {
			case 6: // dictionary
				((PdfObjDict) result).set_resolveInfo(xrefEntries);
				break;

			case 5: // array
				((PdfObjArray) result).set_resolveInfo(xrefEntries);
				break;
		}

		return result;
	}
}
