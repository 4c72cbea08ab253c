/*
 * Writes PDF output: the header, single indirect objects, and the closing cross-reference table
 * with trailer. An object is either copied raw from the source file, serialized from a parsed
 * PdfObj, or parsed, decrypted and optionally re-encrypted with per-object keys. Stream objects
 * take an in-memory or temporary-file path chosen by size. Both paths decrypt, may blank a protect
 * layer in page content, re-encrypt, fix Length and write the header and stream.
 * writeObjectWithDecryptFromPdfObj then adds endobj.
 */
package net.calmera.krpdflib;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import net.calmera.cipher.CipherException;
import net.calmera.krpdflib.log.Log;
import net.calmera.util.FileUtil;

public class PdfWriter {

	
	/**
	 * Copies the body between the first obj at or after objFindPoint and the next endobj,
	 * unchanged, under a fresh objNum genNum header, so no parsing is needed. No newline follows
	 * that header because the copied body begins with whatever bytes followed obj in the source.
	 */
	protected static void writeObject(
			RandomAccessFile raf, OutputStream out,
			long objFindPoint, int objNum, int genNum) 
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException, UnsupportedPdfException {
		if (Log.isEnable()) {
			Log.i("");
		}
		
		long startObjPoint = FileUtil.find(raf, "obj".getBytes(), objFindPoint, -1);
		if (startObjPoint == -1) {
			throw new InvalidPdfException("obj of " + objNum + " is not found.");
		}

		startObjPoint += 3;
		
		long endObjPoint = FileUtil.find(raf, "endobj".getBytes(), startObjPoint, -1);
		if (endObjPoint == -1) {
			throw new InvalidPdfException("endobj of " + objNum + " is not found.");
		}
		
		//output obj
		out.write(String.format("%d %d obj", objNum, genNum).getBytes());	//obj

		//output obj data
		out.write(FileUtil.readBytes(raf, startObjPoint, endObjPoint - startObjPoint));
		
		//output endobj
		out.write('\n');
		out.write("endobj".getBytes());
		out.write('\n');
	}

	protected static void writeObjectFromPdfObj(
			PdfObj pdfObj, OutputStream out,
			int objNum, int genNum) 
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException, UnsupportedPdfException {
		if (Log.isEnable()) {
			Log.i("");
		}
		
		//output obj
		out.write(String.format("%d %d obj", objNum, genNum).getBytes());	//obj
		out.write('\n');

		//output obj data
		pdfObj.writePdfData(out);
		
		//output endobj
		out.write('\n');
		out.write("endobj".getBytes());
		out.write('\n');
	}
	
	
	/**
	 * Finds the body as writeObject does, parses it with PdfInterpreter from just after obj, and
	 * passes the parsed object on.
	 */
	protected static void writeObjectWithDecrypt(
			RandomAccessFile raf, OutputStream out,
			long objFindPoint, int objNum, int genNum, 
			byte[] decryptKey, byte[] encryptKey, int cryptAlgorithm, ArrayList<PdfXrefEntry> xrefEntries,
			PdfPageContentsInfo contentsInfo)
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException, UnsupportedPdfException, DataFormatException {

		//対象オブジェクトを読み込む
		long startObjPoint = FileUtil.find(raf, "obj".getBytes(), objFindPoint, -1);
		if (startObjPoint == -1) {
			throw new InvalidPdfException("obj of " + objNum + " is not found.");
		}

		startObjPoint += 3;
		
		//xrefのオフセットからPdfObjに変換
		raf.seek(startObjPoint);
		PdfObj page = PdfInterpreter.nextPdfObject(raf);

		writeObjectWithDecryptFromPdfObj(raf, page, out, objNum, genNum, decryptKey, encryptKey, cryptAlgorithm, xrefEntries, contentsInfo);
	}
	
	
	protected static void writeObjectWithDecryptFromPdfObj(
			RandomAccessFile raf, PdfObj rootPage, OutputStream out, 
			int objNum, int genNum, 
			byte[] decryptKey, byte[] encryptKey, int cryptAlgorithm, ArrayList<PdfXrefEntry> xrefEntries, PdfPageContentsInfo contentsInfo) 
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException, UnsupportedPdfException, DataFormatException {
		if (Log.isEnable()) {
			Log.i("");
		}

		// Per-object keys are derived from the document key and this objNum and genNum. A null
		// encryptKey gives no output key, so the object is written decrypted.
		byte[] decOneObjKey = PdfEncrypt.getObjectKey(decryptKey, cryptAlgorithm, objNum, genNum);

		byte[] encOneObjKey = encryptKey != null ? PdfEncrypt.getObjectKey(encryptKey, cryptAlgorithm, objNum, genNum) : null;
		
		if (rootPage.get_type() == 7) {
			//ストリームを含むオブジェクト

			PdfObjStream pdfObjStream = (PdfObjStream) rootPage;
			if (pdfObjStream.get_dataLength() > 10485760L) {
				//10MBを超えるときはファイルで処理する
				writeStreamObjectWithDecryptByFile(
						raf, pdfObjStream,
						out, objNum, genNum,
						decOneObjKey, encOneObjKey, cryptAlgorithm, xrefEntries, contentsInfo);
			} else {
				// An OutOfMemoryError in the memory path retries the same object through the
				// temporary-file path.
				try {
					//メモリ上で処理する
					writeStreamObjectWithDecryptOnMemmory(
							raf, (PdfObjStream) rootPage,
							out, objNum, genNum,
							decOneObjKey, encOneObjKey, cryptAlgorithm, xrefEntries, contentsInfo);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					//足りなかった時
					writeStreamObjectWithDecryptByFile(
							raf, (PdfObjStream) rootPage,
							out, objNum, genNum,
							decOneObjKey, encOneObjKey, cryptAlgorithm, xrefEntries, contentsInfo);
				}
			}
		} else {
			//ストリームを含まないオブジェクト
			
			PdfEncrypt.decryptObj(decOneObjKey, cryptAlgorithm, rootPage);
			if (encOneObjKey != null) {
				PdfEncrypt.encryptObj(encOneObjKey, cryptAlgorithm, rootPage);
			}
			
			//output obj
			out.write(String.format("%d %d obj", objNum, genNum).getBytes());	//obj
			out.write('\n');
			
			//output obj data
			rootPage.writePdfData(out);
		}
		
		//output endobj
		out.write('\n');
		out.write("endobj".getBytes());
		out.write('\n');
	}

	protected static void writePdfHeader(OutputStream out, String strPdfVersion) throws IOException {
		if (Log.isEnable()) {
			Log.i("");
		}
		
		// write header
		out.write("%PDF-".getBytes());
		out.write(strPdfVersion.getBytes());
		out.write('\n');

		// write binary header
		out.write('%');
		out.write(new byte[] { (byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3 });
		out.write('\n');
	}
	
	/**
	 * Two temporary files swap roles. Raw data goes to srcData, decryption writes tempData,
	 * unfiltering writes srcData, the layer is blanked in srcData, and refiltering writes
	 * tempData. Every branch ends with the final data in tempData, which sets Length and is
	 * written out.
	 */
	private static void writeStreamObjectWithDecryptByFile(
			RandomAccessFile raf, PdfObjStream pdfObjStream, 
			OutputStream out, 
			int objNum, int genNum, 
			byte[] decOneObjKey, byte[] encOneObjKey, int cryptAlgorithm, ArrayList<PdfXrefEntry> xrefEntries, PdfPageContentsInfo contentsInfo) 
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException, UnsupportedPdfException, DataFormatException {
		
		PdfObjDict pdfObjDict = pdfObjStream.get_dict();
		
		//辞書内の参照を解決
		pdfObjDict.set_resolveInfo(xrefEntries);
		
		//テンポラリを生成
		File srcData = File.createTempFile("net.calmera.krpdflib", null);
		File tempData = File.createTempFile("net.calmera.krpdflib", null);

		try {
			//辞書の暗号化/復号
			PdfEncrypt.decryptObj(decOneObjKey, cryptAlgorithm, pdfObjDict);

			if (encOneObjKey != null) {
				PdfEncrypt.encryptObj(encOneObjKey, cryptAlgorithm, pdfObjDict);
			}
			
			//ファイルに書き出す
			FileUtil.readBytesToFile(raf, pdfObjStream.get_dataOffset(), pdfObjStream.get_dataLength(), srcData);
			
			//データを復号(復号結果は"tempData"に書き出される)
			PdfEncrypt.decryptDataByFile(decOneObjKey, cryptAlgorithm, srcData, tempData);
		
			// With a null contentsInfo the stream is only decrypted and optionally re-encrypted,
			// and its filters are left as they are.
			if(contentsInfo != null){
				try {
					//フィルター解除
					PdfFilter.processFilterWithFile(false, pdfObjDict, tempData, srcData);
		
					//既存の保護レイヤーを除去
					PdfPageContents.removeProtectLayerDataWithFile(srcData, contentsInfo.get_layerPropName());
		
					//フィルターを掛ける
					PdfFilter.processFilterWithFile(true, pdfObjDict, srcData, tempData);
				} catch (Throwable e) {
					// Any Throwable is absorbed, so the object is still written with the layer
					// left in place.
					if (Log.isEnable()) {
						Log.i("Ignored Exception: " + e.getMessage());
					}
					// The filter may have overwritten tempData, so the decrypted original is made again.
					FileUtil.readBytesToFile(raf, pdfObjStream.get_dataOffset(), pdfObjStream.get_dataLength(), srcData);
					PdfEncrypt.decryptDataByFile(decOneObjKey, cryptAlgorithm, srcData, tempData);
				}
			}
	
			//データを暗号化(暗号化結果は"srcData"に書き出され、"tempData"にコピーされる)
			if (encOneObjKey != null) {
				// Encryption reads tempData and writes srcData. The copy back keeps tempData as
				// the one file holding final data.
				PdfEncrypt.encryptDataByFile(encOneObjKey, cryptAlgorithm, tempData, srcData);
				FileUtil.copy(srcData, tempData);
			}
			
			//辞書の"Length"を、処理後のデータに合わせる
			PdfObjNumeric lengthData = pdfObjDict.get_objNumeric("Length");
			// Filtering and encryption can change the size, so Length is reset to the processed
			// file length, cast to int.
			lengthData.set_data((int)tempData.length());
			
			//obj識別用のデータ書き出し
			out.write(String.format("%d %d obj", objNum, genNum).getBytes());	//obj
			out.write('\n');
			
			pdfObjStream.writePdfData(out, tempData);
			
		} finally {
			//テンポラリ削除
			srcData.delete();
			tempData.delete();
		}
		
	}

	/**
	 * In-memory form of the same pipeline. data is reassigned only after refiltering succeeds, so
	 * a failure leaves the decrypted, still filtered original. removeProtectLayerData edits
	 * decoded in place without changing its length.
	 */
	private static void writeStreamObjectWithDecryptOnMemmory(
			RandomAccessFile raf, PdfObjStream pdfObjStream,
			OutputStream out,
			int objNum, int genNum,
			byte[] decOneObjKey, byte[] encOneObjKey, int cryptAlgorithm, ArrayList<PdfXrefEntry> xrefEntries, PdfPageContentsInfo contentsInfo)
	throws IOException, InvalidPdfException, NoSuchAlgorithmException, CipherException,
			UnsupportedPdfException, DataFormatException {
		
		PdfObjDict pdfObjDict = pdfObjStream.get_dict();
		
		//辞書内の参照を解決
		pdfObjDict.set_resolveInfo(xrefEntries);
		
		byte[] data;
		//データを読み込み→復号→フィルター解除→レイヤー除去→フィルター→暗号化
		data = PdfEncrypt.decryptData(decOneObjKey, cryptAlgorithm, FileUtil.readBytes(raf, pdfObjStream.get_dataOffset(), pdfObjStream.get_dataLength()));
		
		if(contentsInfo != null){
			try {
				byte[] decoded = PdfFilter.processFilter(false, pdfObjDict, data);
				PdfPageContents.removeProtectLayerData(decoded, contentsInfo.get_layerPropName());
				data = PdfFilter.processFilter(true, pdfObjDict, decoded);
			} catch (Throwable e) {
				if (Log.isEnable()) {
					Log.i("Ignored Exception: " + e.getMessage());
				}
			}
		}

		//データを暗号化
		if (encOneObjKey != null) {
			data = PdfEncrypt.encryptData(encOneObjKey, cryptAlgorithm, data);
		}
		
		//辞書の暗号化/復号
		PdfEncrypt.decryptObj(decOneObjKey, cryptAlgorithm, pdfObjDict);
		if (encOneObjKey != null) {
			PdfEncrypt.encryptObj(encOneObjKey, cryptAlgorithm, pdfObjDict);
		}
		
		//辞書の"Length"を、処理後のデータに合わせる
		PdfObjNumeric lengthData = pdfObjDict.get_objNumeric("Length");
		// For example, if refiltering and encryption yield 1200 bytes, Length becomes 1200
		// whatever the source said.
		lengthData.set_data(data.length);
		
		//obj識別用のデータ書き出し
		out.write(String.format("%d %d obj", objNum, genNum).getBytes());	//obj
		out.write('\n');

		pdfObjStream.writePdfData(out, data);
	}
		
	/**
	 * クロスリファレンステーブルとトレーラ辞書を出力する
	 */
	protected static void writeXrefTableAndTrailer(CustomBufferedOutputStream out, ArrayList<PdfXrefEntry> xrefEntries, 
			PdfObjDict trailerDict) throws IOException {
		if (Log.isEnable()) {
			Log.i("");
		}
		
		// This position is taken before anything is written, so startxref points at the xref
		// keyword.
		long pointToXref = out.getPosition();
		
		//xref
		out.write("xref".getBytes());
		out.write('\n');

		//write xrefの開始itemとitem数
		out.write(("0 " + xrefEntries.size()).getBytes());
		out.write('\n');

		//write xref data
		for (int i = 0; i < xrefEntries.size(); i++) {
			PdfXrefEntry entry = xrefEntries.get(i);
			
			//write 読み込まれたxrefのデータをそのまま書き込み、最後に改行を加える
			out.write(String.format("%010d %05d %c ", entry.get_offset(), entry.get_genNum(), 
					(entry.get_type() == 1) ? 'f' : 'n').getBytes());
			
			out.write('\n');
		}
		
		//write trailer
		out.write("trailer".getBytes());
		out.write('\n');

		trailerDict.writePdfData(out);
		out.write('\n');

		//write startxref
		out.write("startxref".getBytes());
		out.write('\n');
		out.write(String.format("%d", pointToXref).getBytes());
		out.write('\n');
		out.write("%%EOF".getBytes());
		out.write('\n');
	}
	
}
