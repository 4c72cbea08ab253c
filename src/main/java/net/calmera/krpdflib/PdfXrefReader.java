/*
 * Reads every classic cross-reference table of a PDF, newest first, starting at the offset after
 * startxref and following each trailer's Prev. getOneXrefAndTrailerDict fills one shared list
 * indexed by object number and fills only empty slots, so newer sections win over older ones. The
 * newest trailer is kept and, after the walk, given the finished list for resolving references.
 */
package net.calmera.krpdflib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;

import net.calmera.util.FileUtil;

/**
 * PDFのTrailerからxrefアドレスを取り出し、そこから、すべてのXref情報を読み込む。
 * 
 */
public class PdfXrefReader {
	private ArrayList<PdfXrefEntry> _xrefList = null;
	private PdfObjDict _trailerDict = null;

	public ArrayList<PdfXrefEntry> getAllXrefEntries(RandomAccessFile raf) throws IOException, InvalidPdfException, UnsupportedPdfException {
		
		_xrefList = new ArrayList<PdfXrefEntry>();
		
		/* 1. xrefのアドレスを取得(末尾からサーチ)*/
		long address = -1;
		long fileLength = raf.length();
		
		// startxref is searched for backwards, and only in the last 1024 bytes of the file.
		address = FileUtil.findR(raf, "startxref".getBytes(), fileLength - 1024, fileLength);
		if(address == -1) {
			throw new InvalidPdfException("\"startxref\" is not found.");
		}
			
		/* 2. xrefのアドレスにシーク後、すべてのxrefデータを取得 */
		raf.seek(address);

		// startxref
		String line = raf.readLine();

		// xref offset
		line = raf.readLine();

		// Trailerを読み込み、Trailer内のすべてのPrevが無くなるまで、tableとtrailerを読み込む。
		long xrefOffset = Integer.parseInt(line.trim());
		// Offsets already read are remembered, so a Prev chain that loops back ends instead of
		// repeating forever. A missing or non-numeric Prev also ends it.
		HashSet<Long> visitedOffsets = new HashSet<Long>();
		visitedOffsets.add(xrefOffset);
		PdfObjDict dict = getOneXrefAndTrailerDict(raf, xrefOffset, _xrefList);
		
		PdfObjDict trailerDict = dict;
		_trailerDict = trailerDict;
		
		while(true) {
        	PdfObj obj = trailerDict.get_obj("Prev");

        	if(obj == null) {
        		break;
        	} else if (obj.get_type() != 2) {
        		//数値(タイプ2)でなければ終了
        		break;
        	} else {
        		long prevOffset = ((PdfObjNumeric) obj).get_dataByInt();
        		if (!visitedOffsets.add(prevOffset)) {
        			//既に読み込んだxrefを指す場合は終了
        			break;
        		}
        		trailerDict = getOneXrefAndTrailerDict(raf, prevOffset, _xrefList);
        	}
        }
		
		_trailerDict.set_resolveInfo(_xrefList);
		
		return _xrefList;
	}
	
	/**
	 * xrefアドレスから、xref情報を取得する。さらに、trailerを抜き出し、その辞書を返す。
	 */
	protected PdfObjDict getOneXrefAndTrailerDict(
			RandomAccessFile raf, long start, ArrayList<PdfXrefEntry> xrefList) 
	throws IOException, InvalidPdfException, UnsupportedPdfException {

		/* xrefの読み込み*/
		raf.seek(start);

		// xref
		String line = raf.readLine();
		if (!line.trim().equalsIgnoreCase("xref")) {
			//XXX xref stream は未対応
			throw new UnsupportedPdfException("xref stream is not supported.");
		}

		// node info
		long lineStart = raf.getFilePointer();
		line = raf.readLine();
		while (line != null && !line.trim().startsWith("trailer")) {
			if (line.trim().length() == 0) {
				lineStart = raf.getFilePointer();
				line = raf.readLine();
				continue;
			}
			String[] args = line.trim().split(" ");
			int xref_obj_index = Integer.parseInt(args[0]);
			int xref_obj_num = Integer.parseInt(args[1]);

			// A subsection can't list more entries than the file has bytes, so a start plus count
			// beyond the file length is rejected before any padding.
			if (xref_obj_index < 0 || xref_obj_num < 0
					|| (long) xref_obj_index + xref_obj_num > raf.length()) {
				throw new InvalidPdfException("invalid xref subsection: " + line.trim());
			}

			// For example, a subsection "10 2" on a 3-entry list adds nine nulls. The loop below
			// then fills indices 10 and 11, leaving 3 to 9 null.
			if (xref_obj_index + xref_obj_num > xrefList.size()) {
				int num = (xref_obj_index + xref_obj_num) - xrefList.size();

				for (int i = 0; i < num; i++) {
					// add empty object between last object and new object
					xrefList.add(null);
				}
			}

			for (int i = 0; i < xref_obj_num; i++) {
				int index = xref_obj_index + i;

				line = raf.readLine();

				args = line.trim().split(" ");
				long offset = Integer.parseInt(args[0]);
				int gen_num = Integer.parseInt(args[1]);
				int type = 0;

				//"n"なら使用中(2)、それ以外は未使用(1)
				if (args[2].equalsIgnoreCase("n")) {
					type = 2;
				} else {
					type = 1;
				}

				PdfXrefEntry data = new PdfXrefEntry(index, gen_num, offset, type);

				// Only an empty slot is set, so an object already seen in a newer section keeps
				// that entry.
				if (xrefList.get(index) == null) {
					xrefList.set(index, data);
				}
			}

			// lineStart marks where the last read line began, so the trailer search below finds
			// the keyword even when the dictionary follows it on the same line.
			lineStart = raf.getFilePointer();
			line = raf.readLine();
		}

		/*trailerの読み込み*/
		long dictStart = FileUtil.find(raf, "trailer".getBytes(), lineStart, -1);
		if(dictStart == -1) {
			throw new InvalidPdfException("trailer not found.");
		}
		
		//"trailer"分シーク
		raf.seek(dictStart + 7);

		// trailer 辞書を取得
		return (PdfObjDict) PdfInterpreter.nextPdfObject(raf);
	}

	public PdfObjDict get_trailerDict() {
		return _trailerDict;
	}

	public ArrayList<PdfXrefEntry> get_xrefList() {
		return _xrefList;
	}
}
