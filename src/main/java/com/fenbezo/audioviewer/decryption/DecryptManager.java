/*
 * Decrypts AES/CBC container files with a key string, and parses a manifest XML and an M3U
 * playlist. getM3U must run before decryptMusic, because it fills music_list, whose entries name
 * each encrypted source and its decrypted target. decryptMusic passes these paths to decryptData,
 * which walks the header, reads the IV, skips the metadata entries and streams the rest through
 * aes_proc. Files that are too short or lack the expected header bytes are copied unchanged. parse
 * appends page paths to arr and stores the book title in the static book_title.
 */
package com.fenbezo.audioviewer.decryption;

import android.app.Activity;
import android.util.Xml;
import android.widget.ArrayAdapter;

import com.fenbezo.audioviewer.Logput;
import com.fenbezo.audioviewer.Music;
import com.fenbezo.audioviewer.utils.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;

public class DecryptManager
{
	private static DecryptManager _instance = null;
	
	/**
	 * Total header length in bytes: HEADER_DATA supplies the first seven, and one more byte is
	 * skipped.
	 */
	private final static int HEADER = 8;
	private final static int META_DATA_SIZE = 4;
	private final static int FILE_FORMAT = 4;
	private final static int MEATA_DATA = 4;
	private final static int FILE_SIZE = 4;
	private final static int MEATA_DATA_INFO = 1;
	private final static int IV_FILE_SIZE = 2;
	private final static int OFFSET = 4;
	/**
	 * Largest chunk, 512 KiB, that aes_proc reads from the input in one pass.
	 */
	private final static int DEFAUT_KEY_SIZE = 512*1024;
	private static final byte[] HEADER_DATA = new byte[]{0x4b, 0x52, 0x4d, 0x61, (byte)0xf4, 0x12, (byte)0x98}; 
	
	private static final String ALOGRITHM = "AES";
	private static final String ALOGRITHM_STYPE = "AES/CBC/PKCS5Padding";

	
	private static final String M3U 		= "#EXTM3U";
	private static final String MANIFEST	= "manifest";
	private static final String ITEM 		= "item";
	private static final String TITLE 		= "title";	
	private static final String XHTML		= ".xhtml";
	private static final String TOC_HTML	= "toc.html";
	private static final String TOC_XHTML	= "toc.xhtml";

	private static final String STRING_SPACE = " ";
	private static final String STRING_EMPTY = "";
	
	public static String book_title;
	/**
	 * Page paths collected by parse; the list is never cleared, so each call appends to earlier
	 * results.
	 */
	public ArrayList<String> arr = new ArrayList<String>();
	public ArrayList<Music> music_list;
	public List<ContentData> content_list;

	String		datashow;
	/**
	 * Playlist text written by getStringFromFile and then rewritten step by step in getM3U.
	 */
	String		ret = null;
	Music		music_data;
	
	InputStream is;

	ArrayAdapter<String> adapter;
	
	/**
	 * Returns one shared instance kept in the static field, creating it on the first call.
	 */
	public DecryptManager getInstance()
	{
		if(_instance == null)
			_instance = new DecryptManager();
		
		return _instance;
	}

	/**
	 * decrypt를 수행한다.
	 * @param fromName(암호화된 파일 이름)
	 * @param toName(복호화된 파일 이름)
	 * @param key(암호화 키)
	 * @throws Exception
	 */
	public static void decryptData(String fromName, String toName, String key) throws Exception 
	{
		Logput.v("decrypt:\"" + fromName + "\", to:\"" + toName + "\"");
		
		// decoded file을 저장할 폴더 생성.
		String decodeFolder = toName.substring(0, toName.lastIndexOf("/") + 1);
		// Everything up to and including the last '/' of toName is the output folder, created if
		// missing before the output file is opened.
		File fileDecodeFolder = new File(decodeFolder);
		if (!fileDecodeFolder.exists())
		{
			fileDecodeFolder.mkdirs();
		}
		byte[] keyBuf = null;
		byte[] fileIVBuf = null;

		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fromName));
		BufferedOutputStream bos = null;
		try
		{
			// Input shorter than the 8-byte header cannot be in the encrypted format, so it is
			// copied through as is.
			if (bis.available() < HEADER) 
			{
				FileUtil.copyFile(new File(fromName), new File(toName));
				Logput.v("non encrypted file.");
				return;
			}
			//header(8)
			byte[] header = new byte[HEADER-1];
			bis.read(header);
			// The first seven bytes must equal HEADER_DATA exactly; any other file is treated as
			// plain and copied.
			if(!Arrays.equals(header, HEADER_DATA)) 
			{
				FileUtil.copyFile(new File(fromName), new File(toName));
				Logput.v("non encrypted file.");
				return;
			}	
			// Skips the eighth header byte, which is not compared.
			bis.skip(1);
			
			//meta size(4)
			bis.skip(META_DATA_SIZE);
			
			//file version(4)
			bis.skip(FILE_FORMAT);
			
			//meta data offset(4)
			bis.skip(MEATA_DATA);
			
			//file size(4)
			bis.skip(FILE_SIZE);
			
			//iv size(2)
			byte[] fileIVSizeBuf = new byte[IV_FILE_SIZE];
			bis.read(fileIVSizeBuf);

			// Two-byte little-endian length; for example bytes 10 00 give 16, the only IV size
			// Cipher.init accepts for AES/CBC.
			int fileIVSize = ByteBuffer.wrap(fileIVSizeBuf).order(ByteOrder.LITTLE_ENDIAN).getShort();

			//iv data(iv len)
			fileIVBuf = new byte[fileIVSize];
			bis.read(fileIVBuf);
			
			//meta data info(1)
			byte[] metaCountBuf = new byte[MEATA_DATA_INFO];
			bis.read(metaCountBuf);
			// Count of metadata entries that follow the IV.
			byte metaCount = metaCountBuf[0];

			// meta value skip
			for (int i = 0; i < metaCount; i++) 
			{
				// Each entry is a skipped 4-byte field, a 4-byte little-endian length, then that
				// many value bytes; after the loop the stream sits at the first ciphertext byte.
				bis.skip(MEATA_DATA);
				byte[] metaLenBuf = new byte[MEATA_DATA];
				bis.read(metaLenBuf);
				int metaLen = ByteBuffer.wrap(metaLenBuf).order(ByteOrder.LITTLE_ENDIAN).getInt();
				bis.skip(metaLen);
			}
			
			//key data
			keyBuf = decode(key);
			
			bos = new BufferedOutputStream(new FileOutputStream(toName));
			
			// Decrypts from the current stream position to the end of the input into the output
			// file.
			aes_proc(false, keyBuf, fileIVBuf, bis, bos);
		} 
		finally
		{
			// Both streams are closed even when parsing or decryption throws; bos stays null on
			// the copy paths, which never open it.
			bis.close();
			if (bos != null)
				bos.close();
		}
	}
	
	/**
	 * aes cipher를 수행한다.
	 * @param isEncrypt(암호화 decrypt 구분 플래그)
	 * @param key(암호화 키)
	 * @param iv(초기화 백터)
	 * @param is(입력 스트림)
	 * @param os(출력 스트림)
	 * @throws Exception
	 */
	private static void aes_proc(boolean isEncrypt, byte[] key, byte[] iv, InputStream is, OutputStream os) throws Exception {
		
		// The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
		SecretKeySpec keySpec = new SecretKeySpec(key, DecryptManager.ALOGRITHM);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
		Cipher aes = Cipher.getInstance(DecryptManager.ALOGRITHM_STYPE);
		aes.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec, ivSpec);
		
		// Wrapping the output makes every write pass through the cipher before it reaches os.
		CipherOutputStream cos = new CipherOutputStream(os, aes);
		
		int defaultKeySize = DEFAUT_KEY_SIZE;
			
		// Loops while the input reports unread bytes, reading at most DEFAUT_KEY_SIZE per pass;
		// 1,200,000 bytes are read as 524,288, 524,288 and 151,424.
		while(is.available() > 0)
		{
			int available = is.available();		
			int read_block = available > defaultKeySize ? defaultKeySize : is.available();
			byte[] data = new byte[read_block];
			is.read(data);
			
			cos.write(data);
		}
			
		// Closing completes the cipher, writing the last block with its padding removed, and also
		// closes os; without it the final plaintext bytes are never written.
		cos.close();
	}	

    /**
     * 키를 디코드 한다.
     * @param str
     * @return
     */
	private static byte[] decode(String str) 
	{
		// The output has one byte per four input characters, so only the first half of the string
		// is read, two characters per byte. '0'-'9' and 'A'-'F' give 0-15, and any other character
		// uses its char code as is. For example, "1A2B" gives one byte, (1<<4)+10 = 26.
		byte[] b = new byte[str.length() / 4];
		for (int i = 0; i < b.length; i++) 
		{
			char c0 = str.charAt(i * 2);
			char c1 = str.charAt(i * 2 + 1);
			int i0;
			if (c0 >= '0' && c0 <= '9') 
				i0 = c0 - '0';
			else if (c0 >= 'A' && c0 <= 'F') 
				i0 = c0 + 10 - 'A';
			else
				i0 = c0;
			int i1;
			if  (c1 >= '0' && c1 <= '9')
				i1 = c1 - '0';
			else if (c1 >= 'A' && c1 <= 'F')
				i1 = c1 + 10 - 'A';
			else
				i1 = c1;
			b[i] = (byte)((i0 << 4) + i1);
		}
		return b;
	}
	
	/**
	 * 오디오형식의 파일만을 복호화한다.
	 * @param iPos(복호화할 mp3의 Position)
	 * @param publicKeyStr(키)
	 */
	public boolean decryptMusic(int iPos, String publicKeyStr)
	{
		try
		{	
			// getM3U must have run first; without a list nothing is decrypted.
			if(music_list == null)
				return false;
			
			File fileEncode = null;
			
			fileEncode = new File(music_list.get(iPos).getLink());

			// A missing source file skips decryption, yet the method still returns true.
			if (fileEncode.exists()) 
			{
				DecryptManager.decryptData(music_list.get(iPos).getLink(), music_list.get(iPos).getLinkDecypt(), publicKeyStr);
				// The track is marked decrypted and the encrypted source deleted only after
				// decryptData returns without throwing.
				music_list.get(iPos).setDecypt(true);
				
				fileEncode.delete();	
			}
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}	
		
		return true;
	}
	
	public void destroyData(String rootPath)
	{
	}
	
	/**
	 * manifest 안의 xhtml item 경로(toc 제외)를 저장한다.
	 * @param activity
	 * @param rootPath
	 * @return
	 */
	public ArrayList<String> parse(Activity activity, String rootPath) 
	{
		// The file at rootPath is read as XML; the loop stops at the manifest end tag or at the
		// end of the document, whichever comes first.
		final XmlPullParser xmlPullParser = Xml.newPullParser();	        
		FileInputStream fis = null;
		try 
		{
            String filePath = rootPath;
			fis = new FileInputStream(filePath);
			xmlPullParser.setInput(fis, null);
			
			int xmlEventType;
			boolean isManifestEnd = false;
			
			while (((xmlEventType = xmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT) && (!isManifestEnd)) 
			{
				switch (xmlEventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						// Tag names match ignoring case; nextText moves the parser to the title's
						// end tag before next() advances.
						if (xmlPullParser.getName().equalsIgnoreCase(TITLE)) 
						{
							book_title = xmlPullParser.nextText();
						}

						else if (xmlPullParser.getName().equalsIgnoreCase(ITEM)) 
						{
							// The path comes from the item's second attribute by position, not by
							// name; an item with fewer attributes throws, which ends the parse
							// with a RuntimeException.
							datashow = xmlPullParser.getAttributeValue(1);
							// Keeps only .xhtml pages other than the table of contents, in
							// document order.
							if(datashow.endsWith(".xhtml") && !datashow.endsWith("toc.xhtml") && !datashow.endsWith("toc.html"))
                                arr.add(datashow);
						}
						break;
	
					case XmlPullParser.END_TAG:
						if (xmlPullParser.getName().equalsIgnoreCase(MANIFEST)) 
						{
							isManifestEnd = true;
						}
						break;
				}
				xmlPullParser.next();
			}
		} 
		catch (Exception e) 
		{
			// Parse and I/O errors come out as unchecked exceptions, leaving in arr whatever was
			// added before the failure.
			throw new RuntimeException(e);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
		
		return arr;
	}

	/**
	 * m3u형식의 파일을 리스트로 변경한다.
	 * @param filePath
	 * @return
	 */
	public ArrayList<Music> getM3U(String filePath)
	{
		// Each call starts a new list and replaces the one that decryptMusic reads.
		music_list = new ArrayList<Music>();
		
		String timeinfo;
		String title;
		String link;
		String linkDecrypt;
		String removeEmptyExtM3U;
		String removeEmptyEXTINF;
		String removeComma;
		String removeHyphen;
		String[] timeTitleLinkDecypt;
		
		try
		{		
			ret = getStringFromFile(filePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Without a playlist the book has no tracks.
			return music_list;
		}
			
		// Strips the playlist markers and turns commas and ' - ' into line breaks, so every entry
		// becomes four lines: seconds, title, encrypted path, decrypted path. For example,
		// '#EXTINF:125,Ch 1' followed by '/e/1.mp3 - /d/1.mp3' yields '125', 'Ch 1', '/e/1.mp3'
		// and '/d/1.mp3'.
		removeEmptyExtM3U = ret.replaceAll(M3U, STRING_EMPTY);
		removeEmptyExtM3U = removeEmptyExtM3U.trim();

		removeEmptyEXTINF = removeEmptyExtM3U.replaceAll("#EXTINF:", STRING_EMPTY);
		removeEmptyEXTINF = removeEmptyEXTINF.trim();
		
		removeComma = removeEmptyEXTINF.replaceAll(",", "\n");
		removeComma = removeComma.trim();

		removeHyphen = removeComma.replaceAll(" - ", "\n");
		removeHyphen = removeHyphen.trim();
		
		ret = removeHyphen;
		timeTitleLinkDecypt = ret.split("\n");
		
		// A title holding a comma or ' - ' adds lines and shifts every later group of four; a line
		// count not divisible by four, or a non-numeric first field, throws here uncaught.
		for (int i = 0; i < timeTitleLinkDecypt.length; i += 4) 
		{ 
			// Seconds become milliseconds for the timer text (125 becomes 125000), which is
			// appended to the title in parentheses.
			timeinfo = CommonUtil.milliSecondsToTimer((long)Long.valueOf(timeTitleLinkDecypt[i]) * 1000);
			title = timeTitleLinkDecypt[i+1] + " (" + timeinfo + ")";
			link = timeTitleLinkDecypt[i+2];
			linkDecrypt = timeTitleLinkDecypt[i+3].trim();
			
			music_data = new Music(title, link, linkDecrypt, false);
			music_list.add(music_data);
		}	
		
		return music_list;		
	}


	/**
	 * 파일 내용을 문자열로 반환한다.
	 * @param filePath
	 * @return 문자열
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	private String getStringFromFile (String filePath) throws Exception 
	{
	    File fl = new File(filePath);
	    FileInputStream fin = new FileInputStream(fl);
	    // Also stores the text in the ret field, which getM3U reads afterwards.
	    ret = CommonUtil.convertStreamToString(fin);
	    fin.close();        
	    return ret;
	}


}
