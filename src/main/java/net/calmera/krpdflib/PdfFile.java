package net.calmera.krpdflib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import net.calmera.cipher.CipherException;
import net.calmera.krpdflib.log.Log;
import net.calmera.util.Base16Encode;
import net.calmera.util.FileUtil;

/**
 * Opens a PDF and writes a copy with its objects decrypted, either to plain PDF or under a new
 * password. Dictionary getters need open() to have run first, because they read the trailer it
 * loads.
 */
public class PdfFile {

	public interface ProgressCallback {
		public void onProgress(int percent, String dialog_text);
	}

	//private variables
	private RandomAccessFile _inputFile = null;
	private ArrayList<PdfXrefEntry> _xrefLists = null;
	private PdfObjDict _trailerDict = null;
	private PdfObjDict _catalogDict = null; //キャッシュ
	private PdfObjDict _encryptDict = null; //キャッシュ
	private PdfObjDict _infoDict = null; //キャッシュ

	public PdfFile() {}

	/**
	 * Sets a static setting in FileUtil, so it applies to every PdfFile, not one instance.
	 */
	public static void enableStaticBuffer(boolean flag) {
		FileUtil.setStaticBuffer(flag);
	}

	/**
	 * Key derivation uses only the first ID entry.
	 */
	protected static byte[] getFileID1(PdfObjDict trailer_dict) 
			throws IOException, InvalidPdfException {	

		PdfObjArray trailer_id_array = (PdfObjArray)(trailer_dict.get_objArray("ID"));
		PdfObjString id_string = (PdfObjString)(trailer_id_array.get_objString(0));

		return id_string.get_data();
	}

	/**
	 * Sets R to 4 and recomputes U from the new password, keeping the existing O, P and Length.
	 * The file key is derived only after U is set, because getFileKey reads the updated
	 * dictionary.
	 */
	protected static byte[] getNewEncKeyAndUpdateEncryptDict(
				byte[] newpassword,
				PdfObjDict encrypt_dict,
				byte[] file_id1,
				boolean encryptMetaData)
			throws InvalidPdfException, IOException, NoSuchAlgorithmException,
					UnsupportedPdfException {

		int enc_revision = 4;

		//set Encrypt.R 
		encrypt_dict.get_objNumeric("R").set_data(enc_revision);

		//generate Encrypt.U
		byte[] enc_dict_u = PdfEncrypt.generateEncryptDictU(
								newpassword, 
								encrypt_dict.get_objString("O").get_data(),
								(int)(encrypt_dict.get_objNumeric("P").get_dataByInt()),
								enc_revision,
								encrypt_dict.is_exist_obj("Length")? (int)(encrypt_dict.get_objNumeric("Length").get_dataByInt()) : 40,
								file_id1,
								encryptMetaData);

		//set Encrypt.U
		encrypt_dict.get_objString("U").set_data(enc_dict_u);

		//get FileKey
		return PdfEncrypt.getFileKey(newpassword, encrypt_dict, file_id1);
}


	/* 復号処理（Decrypt）(同期I/O版)
	 */
	public void decrypt(
			File input_file,
			File output_file,
			byte[] password,
			ProgressCallback callback)

		throws FileNotFoundException, IOException, InvalidPdfException, 
				NoSuchAlgorithmException, UnsupportedPdfException, 
				CipherException, DataFormatException
	{
		decrypt(input_file, new FileOutputStream(output_file),
			password, null, false, callback);
	}


	/* 再暗号処理（Re-Encrypt）(同期I/O版)
	 */
	public void decrypt(
			File input_file,
			File output_file,
			byte[] old_password,
			byte[] new_password, 
			boolean recompress, 
			ProgressCallback callback)

		throws FileNotFoundException, IOException, InvalidPdfException, 
				NoSuchAlgorithmException, UnsupportedPdfException, 
				CipherException, DataFormatException
	{
		decrypt(input_file, new FileOutputStream(output_file),
				old_password, new_password, recompress, callback);
	}


	/* 復号処理（Decrypt）(ストリーム出力版)
	 */
	public void decrypt(
			File input_file,
			FileOutputStream os,
			byte[] old_password,
			byte[] new_password, 
			boolean recompress, 
			ProgressCallback callback)

		throws FileNotFoundException, IOException, InvalidPdfException, 
				NoSuchAlgorithmException, UnsupportedPdfException, 
				CipherException, DataFormatException
	{
		// Closed in the finally block, so the output is closed even when an exception is thrown.
		CustomBufferedOutputStream new_file = 
				new CustomBufferedOutputStream(os);

		try {
			if(Log.isEnable()) {
				Log.i("input=" + input_file);
				Log.i("output=" + new_file);
			}

			byte[] password;
			if(old_password == null) {
				// A null password becomes an empty one, so the key is derived as for an empty user
				// password.
				password = new byte[0];
			} else {
				password = old_password;
			}

			// Must run first, since it loads the xref list and the trailer that the getters below
			// read.
			this.open(input_file);

			//catalog辞書を取得
			PdfObjDict catalog_dict = this.getCatalogDict();

			//Encrypt辞書を取得
			PdfObjDict enc_dict = this.getEncryptDict();

			//暗号化アルゴリズムを取得
			int enc_algo_info = PdfEncrypt.getEncryptAlgorithm(enc_dict);

			//fileIDを取得（１つ目のみ）
			byte[] file_id1 = getFileID1(_trailerDict);

			//ファイル暗号化鍵を生成
			byte[] file_key = PdfEncrypt.getFileKey(password, enc_dict, file_id1);

			//Metadataオブジェクト番号を取得
			int metadata_index = -1;
			if(catalog_dict.is_exist_obj("Metadata")) {
				PdfObjIndirectRef metadata_ref = 
						(PdfObjIndirectRef)(catalog_dict.get_objIndirectRef("Metadata"));
				metadata_index = (int)metadata_ref.get_refObjNum();
			}

			//metadata暗号化確認
			boolean enc_metadata = PdfEncrypt.isEncryptMetaData(enc_dict);

			//page_contentsを収集（再圧縮の場合のみ）
			PdfPageContentsInfoList page_contents_list = null;
			if(recompress == true) {
				page_contents_list = 
						PdfPageContents.getPageContentsObjInfo(
								catalog_dict, file_key, enc_algo_info);
			}

			//新しいパスワードを設定（再暗号時のみ）
			byte[] newKey = null;
			if(new_password != null) {
				// Updates R and U in enc_dict before the loop, because the Encrypt object is later
				// written from this dictionary.
				newKey = getNewEncKeyAndUpdateEncryptDict(
						new_password, enc_dict, file_id1, enc_metadata);
			}

			//新相互参照テーブルを事前準備
			ArrayList<PdfXrefEntry> new_xref_list = 
					new ArrayList<PdfXrefEntry>(_xrefLists.size());

			//新しいPDFヘッダの出力
			PdfWriter.writePdfHeader(new_file, "1.4");

			//INDIRECTオブジェクトを順番に出力
			int count = _xrefLists.size();
			for(int i = 0; i < count; i++) {
				if(callback != null) {
					// Percent counts the current object. For example, object 3 of 4 reports 75.
					callback.onProgress((int)((float)(i+1) / 
													(float)_xrefLists.size() * 100f),
									"process object: " + (i + 1) + " / " + 
													_xrefLists.size());
				}

				PdfXrefEntry xref_entry = _xrefLists.get(i);

				//元のエントリを仮登録（出力時にオフセットを差し替え）
				new_xref_list.add(xref_entry);

				if(Log.isEnable()) {
					Log.i(String.format("object=%d, offset=%d",
							(int)xref_entry.get_objNum(),
							(long)xref_entry.get_offset()));
				}

				//type 1 のエントリはスキップ
				if(xref_entry.get_type() != 1) { 

					//EncryptオブジェクトとMetadaオブジェクトは暗号化しない
					boolean isDecrypt = true;
					if(xref_entry.get_objNum() == (int)enc_dict.get_objNum()) {

						//再暗号化時以外は出力しない
						if(new_password == null) {
							continue;
						}

						isDecrypt = false; 
					}
					// When metadata is not encrypted, it is copied as it stands instead of going
					// through decryption.
					if( (xref_entry.get_objNum() == metadata_index) &&
						(enc_metadata == false) ) {

						isDecrypt = false;
					}

					//オブジェクトオフセットを取得
					long new_offset = new_file.getPosition();

					//新相互参照用のオフセット情報を修正
					new_xref_list.set(i, new PdfXrefEntry(
							xref_entry.get_objNum(),
							xref_entry.get_genNum(),
							new_offset,
							xref_entry.get_type()));

					//（再圧縮処理の場合）除外するかチェック
					PdfPageContentsInfo page_contents_info = null;
					if(recompress == true) {
						page_contents_info = 
								page_contents_list.find(xref_entry.get_objNum());
					}

					if(isDecrypt) {
						//復号処理を実施しながらＰＤＦのオブジェクトを丸ごと出力する
						PdfWriter.writeObjectWithDecrypt(
								_inputFile, 
								new_file, 
								xref_entry.get_offset(),
								xref_entry.get_objNum(), 
								xref_entry.get_genNum(), 
								file_key, 
								newKey,
								enc_algo_info, 
								_xrefLists, 
								page_contents_info);
					}

					//Encryptオブジェクトは更新済みの辞書から出力
					else if(xref_entry.get_objNum() == (int)enc_dict.get_objNum()) { 
						PdfWriter.writeObjectFromPdfObj(enc_dict, new_file, 
															xref_entry.get_objNum(), 
															xref_entry.get_genNum());
					}

					//ファイルのそのままのデータを出力（Metadataオブジェクト等）
					else {
						PdfWriter.writeObject(_inputFile, new_file, xref_entry.get_offset(),
								xref_entry.get_objNum(), xref_entry.get_genNum());
					}
				}
			}

			//パスワードを削除（パスワードを外す場合）
			if(new_password == null) {
				// Without this, the output would still declare an Encrypt dictionary it no longer
				// uses.
				_trailerDict.remove_obj("Encrypt");
			}

			//Previousがあれば削除
			if(_trailerDict.is_exist_obj("Prev")) {
				// The output has a single xref table covering all objects, so there is no earlier
				// section for Prev to point to.
				_trailerDict.remove_obj("Prev");
			}

			//相互参照テーブル＆トレイラー出力
			PdfWriter.writeXrefTableAndTrailer(new_file, new_xref_list, _trailerDict);

			if(callback != null) {
				callback.onProgress(100, "process completed.");
			}

		} finally {
			new_file.close();
		}
	}


	/* catalog辞書を取得
	 */
	public PdfObjDict getCatalogDict() 
			throws InvalidPdfException, IOException {
		// Filled on the first call and returned from then on.
		if(_catalogDict != null) return _catalogDict;

		_catalogDict = (PdfObjDict)(_trailerDict.get_objDict("Root"));
		return _catalogDict;
	}


	/* Encrypt辞書を取得
	 */
	public PdfObjDict getEncryptDict() 
			throws InvalidPdfException,
				IOException {
		if(_encryptDict != null) return _encryptDict;

		_encryptDict = (PdfObjDict)(_trailerDict.get_objDict("Encrypt"));
		return _encryptDict;
	}


	/* ファイルIDを16進文字列の配列で取得
	 */
	public String[] getFileID()
			throws InvalidPdfException,
				IOException {

		// Needs at least two ID entries. Both are returned as hex strings.
		PdfObjArray id_array = (PdfObjArray)(_trailerDict.get_objArray("ID"));
		byte[] file_id_b1 = ((PdfObjString)id_array.get_objString(0)).get_data();
		byte[] file_id_b2 = ((PdfObjString)id_array.get_objString(1)).get_data();

		String[] file_id_s = new String[2];
		file_id_s[0] = Base16Encode.enc(file_id_b1);
		file_id_s[1] = Base16Encode.enc(file_id_b2);

		return file_id_s;
	}


	/* Info辞書を取得
	 */
	public PdfObjDict getInfoDict() 
			throws InvalidPdfException,
				IOException {
		if(_infoDict != null) return _infoDict;

		_infoDict = (PdfObjDict)(_trailerDict.get_objDict("Info"));
		return _infoDict;
	}


	/* metadata XMLデータ Streamを取得
	 */
	public PdfObjStream getMetaDataStream()
			throws InvalidPdfException, IOException {
		PdfObjDict catalog_dict = getCatalogDict();

		if(catalog_dict.is_exist_obj("Metadata")) {
			return (PdfObjStream)catalog_dict.get_objStream("Metadata");
		} else {
			return null;
		}
	}


	/* trailer辞書を取得
	 */
	public PdfObjDict getTrailerDict() {
		return _trailerDict;
	}


	/* PDFファイルをオープン
	 */
	public void open(File input) 
			throws FileNotFoundException,
				InvalidPdfException,
				UnsupportedPdfException,
				IOException {

		// This handle is read by the loop in decrypt.
		_inputFile = new RandomAccessFile(input, "r");

		//相互参照テーブルとトレイラー領域の取得
		PdfXrefReader xref_reader = new PdfXrefReader();
		_xrefLists = xref_reader.getAllXrefEntries(_inputFile);

		//トレイラー辞書を取得
		_trailerDict = xref_reader.get_trailerDict();
	}

}
