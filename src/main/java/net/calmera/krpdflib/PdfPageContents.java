/*
 * Finds each page's content stream and the marked-content property name of one named optional
 * content group, then blanks out that group's marked sections in decoded content data.
 * getPageContentsObjInfo walks the page tree from the catalog. For each leaf with Contents, it
 * records an object and generation number plus the name getLayerPropertyName finds for
 * "KRProtectLayer". removeProtectLayerData works on a byte array and
 * removeProtectLayerDataWithFile works in place on a file. Both overwrite with spaces, so the data
 * length never changes.
 */
package net.calmera.krpdflib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;

import net.calmera.cipher.CipherException;
import net.calmera.util.ByteUtil;
import net.calmera.util.FileUtil;

public class PdfPageContents {	
	/**
	 * Returns the Properties key, with a leading slash, of the first dictionary whose Type is OCG
	 * and whose Name equals layerName ignoring case. It returns an empty string when Resources,
	 * Properties or a match is missing. For example, an entry OC1 for such a group gives "/OC1".
	 */
	protected static String getLayerPropertyName(byte[] updatedKey, int cryptAlgorithm, PdfObjDict contentsDict, String layerName)throws InvalidPdfException, IOException, NoSuchAlgorithmException, UnsupportedPdfException, CipherException 
	{
		if (contentsDict.is_exist_obj("Resources") == false) {
			//リソースディクショナリがなければ空文字を返す
			return "";
		}
		
		PdfObjDict resourcesDict = contentsDict.get_objDict("Resources");
		
		if (resourcesDict.is_exist_obj("Properties") == false) {
			//マーク付きコンテンツ参照用ディクショナリがなければ空文字を返す
			return "";
		}
		
		PdfObjDict markedContentsResourceDict = resourcesDict.get_objDict("Properties");
		
		for (String name : markedContentsResourceDict.get_all_names()) {
			//辞書(タイプ6)のみ処理する
			if (markedContentsResourceDict.get_obj(name).get_type() == 6) {
				PdfObjDict layer = markedContentsResourceDict.get_objDict(name);
				
				//"Type"が"OCG"でない場合、処理しない
				if (layer.is_exist_obj("Type") == false 
						|| layer.get_objName("Type").get_data().equalsIgnoreCase("OCG") == false) {
					continue;
				}
				
				//"Name"がない場合、処理しない
				if (layer.is_exist_obj("Name") == false) {
					continue;
				}
				
				//レイヤの名前を取得
				byte[] buf = layer.get_objString("Name").get_data();
				// Name strings of an encrypted document are decrypted with a key derived from the
				// group dictionary's own object and generation numbers. A null updatedKey compares
				// them as read.
				if (updatedKey != null) {
					byte[] objectKey = PdfEncrypt.getObjectKey(updatedKey, cryptAlgorithm, layer.get_objNum(), layer.get_genNum());
					buf = PdfEncrypt.decryptData(objectKey, cryptAlgorithm, buf);
				}
				
				//処理対象レイヤの名前と同じ名前を持つレイヤを見つけたら、そのレイヤ名を返す
				String name2 = new String(buf);
				if (name2.equalsIgnoreCase(layerName) == true) {
					return "/" + name;
				}

			}
		}
		
		return "";
	}
	
	
	/**
	 * Depth-first walk: a node with Kids is descended into, and a node with Contents is a page
	 * appended to contentsInfos, so the list follows page order. A node with neither is skipped,
	 * and so is a page whose Contents is neither a stream nor an array.
	 */
	protected static void getPageContentsObj(PdfObjArray kids, byte[] updatedKey, int cryptAlgorithm, PdfPageContentsInfoList contentsInfos)throws InvalidPdfException, IOException, NoSuchAlgorithmException, UnsupportedPdfException, CipherException 
	{
		for (int i = 0; i < kids.get_size(); i++) {
			PdfObjDict child = kids.get_objDict(i);
			
			if (child.is_exist_obj("Kids")) {
				/*サブPageツリー*/
				//このノードがサブPageツリーの親を指するようなら、そのサブノードに対して、再起的に処理をする
				getPageContentsObj(child.get_objArray("Kids"), updatedKey, cryptAlgorithm, contentsInfos);
			} else if (child.is_exist_obj("Contents")) {
				/*リーフノード*/
				//このノードが、リーフノードだったら、コンテントストリームのオブジェクトがあるか調べる
				
				PdfPageContentsInfo contentsInfo = new PdfPageContentsInfo();
				
				PdfObj contents = child.get_obj("Contents");
				
				switch (contents.get_type()) {
				case 7:
					//リソースIDを保存
					contentsInfo.set_objNum(contents.get_objNum());
					contentsInfo.set_genNum(contents.get_genNum());
					break;
					
				case 5:
					//オブジェクトが複数ある場合の処理
					PdfObjArray contentArray = (PdfObjArray)contents;
					
					// Keeping references unresolved lets each element be cast to PdfObjIndirectRef
					// and read for the numbers it points to.
					contentArray.set_resolveIndirectRef(false);
					
					//間接参照のオブジェクトを保存(最後の要素が残る)
					for (int k = 0; k < contentArray.get_size(); k++) {
						PdfObjIndirectRef ref = (PdfObjIndirectRef)contentArray.get_obj(k);
						contentsInfo.set_objNum(ref.get_refObjNum());
						contentsInfo.set_genNum(ref.get_refGenNum());
					}
					
					
					break;
					
				// This continue applies to the enclosing for loop, so the page gets no layer
				// lookup and no list entry.
				default:
					//処理を継続する
					continue;
				}
				
				//レイヤの名前を取得
				String layerName = getLayerPropertyName(updatedKey, cryptAlgorithm, child, "KRProtectLayer");
				contentsInfo.set_layerPropName(layerName);
				
				//コンテントストリーム情報を保存
				contentsInfos.add(contentsInfo);
			}
		}
		
		return;
	}


	protected static PdfPageContentsInfoList getPageContentsObjInfo(PdfObjDict root, byte[] updatedKey, int cryptAlgorithm)throws InvalidPdfException, IOException, NoSuchAlgorithmException, UnsupportedPdfException, CipherException {
		//ページツリーのトップノードを取得
		PdfObjDict pageNode = root.get_objDict("Pages");
		
		//トップノードのKidsを取得
		PdfObjArray nodes = pageNode.get_objArray("Kids");
		
		PdfPageContentsInfoList contentsInfos = new PdfPageContentsInfoList();
		
		//再帰的にページツリーを探索
		getPageContentsObj(nodes, updatedKey, cryptAlgorithm, contentsInfos);
		
		return contentsInfos;
	}
	
	
	/**
	 * コンテントデータから、指定したレイヤの内容を空白で塗りつぶす
	 * 
	 * @param src 対象データ
	 * @param layerName レイヤ名
	 */
	public static void removeProtectLayerData(byte[] src, String layerName) {
		// The first pass finds the largest N in any /MCN token, and the section tagged /MCN is the
		// one cleared; without one, /OC is used. For example, with /MC0 and /MC3 present,
		// targetStr becomes /MC3.
		int fromIndex = 0;
		int maxLayerNumber = -1;
		int mcNum;
		
		//"/MC"の中で最も大きい値
		while(true) {
			fromIndex = ByteUtil.indexOfBytes(src, "/MC".getBytes(), fromIndex, 0);
			if (fromIndex == -1) {
				break;
			}
			
			fromIndex += 3;
			
			// Only a digit right after /MC counts, so tokens such as /MCID are ignored. The number
			// runs to the next space.
			if (src[fromIndex] >= '0' && src[fromIndex] <= '9') {
				int endOfMc = ByteUtil.indexOfBytes(src, " ".getBytes(), fromIndex, 0);
				
				mcNum = Integer.parseInt(new String(src, fromIndex, endOfMc - fromIndex));
				
				if (maxLayerNumber != -1 && mcNum <= maxLayerNumber) {
					continue;
				}
				
				//レイヤIDを更新
				maxLayerNumber = mcNum;
			}
		}
		
		/*処理対象の"/MCN"または、"/OC"を含む部分を空白に変える*/
		String targetStr;
		if (maxLayerNumber == -1) {
			targetStr = "/OC";
		} else {
			targetStr = String.format("/MC%d", maxLayerNumber);
		}
		
		fromIndex = 0;
		int start = 0;
		int end = 0;
		
		// Each round finds the target tag, the next BDC after it and the next EMC after that. It
		// clears the bytes between BDC and EMC only when layerName occurs no later than that BDC.
		// Otherwise the tag marks another section, and the search resumes past the BDC.
		while (true) {
			start = ByteUtil.indexOfBytes(src, targetStr.getBytes(), fromIndex, 0);
			if (start == -1) {
				break;
			}
			
			fromIndex = start;
			
			start = ByteUtil.indexOfBytes(src, "BDC".getBytes(), fromIndex, 0);
			if (start == -1) {
				break;
			}
			
			int nameIndex = ByteUtil.indexOfBytes(src, layerName.getBytes(), fromIndex, 0);
			if (nameIndex == -1) {
				break;
			}
			if (nameIndex > start) {
				fromIndex = start + 3;
				continue;
			}
			start += 3;
			
			end = ByteUtil.indexOfBytes(src, "EMC".getBytes(), start, 0);
			if (end == -1) {
				break;
			}
			
			fromIndex = end;
			
			// Clearing starts after BDC and stops before EMC, so both operators stay. q and Q
			// bytes are kept so graphics state saves and restores stay paired with those elsewhere
			// in the stream.
			for (int i = start; i < end; i++) {
				//q,Q命令は残す
				if (src[i] == 'q' || src[i] == 'Q') {
					continue;
				}
				
				src[i] = ' ';
			}
		}
		
		return;
	}
	
	/**
	 * ファイル上のコンテントデータから、指定したレイヤの内容を空白で塗りつぶす
	 * 
	 * @param file 対象ファイル
	 * @param layerName レイヤ名
	 * @throws IOException 
	 */
	public static void removeProtectLayerDataWithFile(File file, String layerName) throws IOException
	{
		byte[] searchPattern0 = "/MC".getBytes();
		byte[] searchPattern1 = " ".getBytes();

		long fromIndex = 0;
		long readFromIndex = 0;
		int maxLayerNumber = -1;
		int mcNum;
		long endOfMc;
		long start;
		long end;

		// The file is opened read-write because matches are overwritten in place. The finally
		// block closes it on every path.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");

		try {
			/*
			 * "/MC"の中で最も大きい値を取得
			 */
			while (true) {
				// Same two passes as removeProtectLayerData, but positions are file offsets and
				// bytes are read and written through seek, so the file is not loaded whole.
				fromIndex = FileUtil.find(raf, searchPattern0, readFromIndex, -1);
				if (fromIndex == -1) {
					break;
				}

				readFromIndex = fromIndex + 3;	//次の検索開始位置を決定

				//次の文字を読む
				raf.seek(readFromIndex);
				byte value = raf.readByte();
				
				if (value >= '0' && value <= '9') {
					

					//" "までを読み込む
					endOfMc = FileUtil.find(raf, searchPattern1, readFromIndex, -1);
					byte[] numberBuf = new byte[(int) (endOfMc - readFromIndex)];

					//数字を読む
					raf.seek(readFromIndex);
					raf.read(numberBuf);

					mcNum = Integer.parseInt(new String(numberBuf));

					//最大値を超える値なら、最大値を更新する
					if (maxLayerNumber == -1 || mcNum > maxLayerNumber) {
						maxLayerNumber = mcNum;
					}
					
				}
			}

			/*処理対象の"/MCN"または、"/OC"を含む部分を空白に変える*/
			String targetStr;
			if (maxLayerNumber == -1) {
				targetStr = "/OC";
			} else {
				targetStr = String.format("/MC%d", maxLayerNumber);
			}
			
			fromIndex = 0;
			start = 0;
			end = 0;
			
			while (true) {
				start = FileUtil.find(raf, targetStr.getBytes(), fromIndex, -1);
				if (start == -1) {
					break;
				}
				
				fromIndex = start;
				
				start = FileUtil.find(raf, "BDC".getBytes(), fromIndex, -1);
				if (start == -1) {
					break;
				}
				
				long nameIndex = FileUtil.find(raf, layerName.getBytes(), fromIndex, -1);
				if (nameIndex == -1) {
					break;
				}
				if (nameIndex > start) {
					fromIndex = start + 3;
					continue;
				}
				start += 3;
				
				end = FileUtil.find(raf, "EMC".getBytes(), start, -1);
				if (end == -1) {
					break;
				}
				
				fromIndex = end;
				
				byte[] space = " ".getBytes();
				for (long i = start; i < end; i++) {
					//q, Q命令は残す
					raf.seek(i);
					byte val = raf.readByte();
					
					if (val == 'q' || val == 'Q') {
						continue;
					}
					
					raf.seek(i);
					raf.write(space);
				}
			}
			
		}finally{
			raf.close();
		}

	}
}
