/*
 * Static helpers for hex and Base64 conversion, stream and file copying, MD5 digests, opening a
 * URL in another activity and trimming language codes. The file and byte helpers go through
 * copyStream or the stream form of getMD5, sized by DEFAULT_BUFF_SIZE where no size is passed.
 */
package net.calmera.bookend.epubviewer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {
	/**
	 * This field is public and not final, so changing it alters the buffer used by
	 * writeDataToFile, readDataFromFile and getMD5(byte[]).
	 */
	public static int DEFAULT_BUFF_SIZE = 4096;
	
	public static String base16enc(byte[] byte_data) {
		StringBuffer string_buf = new StringBuffer(byte_data.length * 2);
		for (int i = 0; i < byte_data.length; i++) {
			// Masking with 0xff maps a negative byte into 0 to 255, so -1 becomes ff; values below
			// 0x10 get a leading zero, so 10 becomes 0a, which keeps two lowercase digits per
			// byte.
			int byte_val = (int)(((int)byte_data[i]) & 0xff);
			if (byte_val < 0x10) {
				string_buf.append("0");
			}
			string_buf.append(Integer.toHexString(byte_val));
		}
		return string_buf.toString();
	}
	
	public static byte[] base16dec(String hex_string) {
		// Each pair of characters becomes one byte: ff parses to 255 and casts to -1, and a
		// non-hex pair makes parseInt throw NumberFormatException.
		if (hex_string.length() % 2 != 0) {
			throw new IllegalArgumentException("string length is not even.");
		}
		byte[] result_buff = new byte[hex_string.length() / 2];
		int buff_cur = 0;
		for (int i = 0; i < hex_string.length();
								i += 2, buff_cur++) {
			String byte_string = hex_string.substring(i, i + 2);
			int byte_val = Integer.parseInt(byte_string, 16);
			result_buff[buff_cur] = (byte)byte_val;
		}
		return result_buff;
	}
	
	public static String base64enc(byte[] byte_data) {
    	byte[] base64_byte_data
    			= Base64.encode(byte_data, Base64.DEFAULT);
    	// Base64.DEFAULT ends its output with a newline, which taking the length minus one drops;
    	// line breaks inside long output are kept.
    	return new String(base64_byte_data,
    					  0, base64_byte_data.length - 1);
	}
	
	public static byte[] base64dec(String base64_string) {
    	byte[] byte_data = Base64.decode(base64_string, Base64.DEFAULT);
    	return byte_data;
	}
	
	
	/**
	 * Copies until read returns -1 and then flushes, but closes neither stream, so the caller is
	 * responsible for closing them.
	 */
	public static void copyStream(InputStream is,
							OutputStream os, int buff_size)
								throws IOException {
		byte[] buff = new byte[buff_size];
		while (true) {
			int reading = is.read(buff, 0, buff_size);
			if (reading == -1)
				break;
			os.write(buff, 0, reading);
		}
		os.flush();
	}
	
	public static void writeDataToFile(byte[] data, File file)
								throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			copyStream(bis, fos, DEFAULT_BUFF_SIZE);
		} finally {
			bis.close();
			fos.close();
		}
	}
	
	public static byte[] readDataFromFile(File file)
								throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			copyStream(fis, baos, DEFAULT_BUFF_SIZE);
			result = baos.toByteArray();
		} finally {
			fis.close();
			baos.close();
		}
		return result;
	}
	
	public static byte[] readStream(InputStream stream, int buff_size)
										throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStream(stream, baos, buff_size);
		return baos.toByteArray();
	}
	
	public static void openURL(Context ctx, String url) {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    ctx.startActivity(i);
	}
	
	public static byte[] getMD5(File file) throws IOException {
		byte[] result = null;
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			result = getMD5(is, 1024 * 4);
		} finally {
			is.close();
		}
		return result;
	}
	
	/**
	 * Reads while available() reports bytes, with each chunk at most buff_size; returns null if
	 * the MD5 algorithm is unavailable.
	 */
	public static byte[] getMD5(InputStream in, int buff_size) throws IOException {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

		    while (in.available() > 0) {
		    	byte[] buff = new byte[(in.available() > buff_size)?
		    								buff_size : in.available()];
		        in.read(buff, 0, buff.length);
		        
		        md.update(buff);
		    }
		    
		    result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static byte[] getMD5(byte[] data, int buff_size) throws IOException {
		return getMD5(new ByteArrayInputStream(data), buff_size);
	}
	
	public static byte[] getMD5(byte[] data) throws IOException {
		return getMD5(data, DEFAULT_BUFF_SIZE);
	}
	
	public static byte[] decodeDataUrl(String data_uri) {
		// Skips a 22-character data URL prefix before the base64 payload
		return base64dec(data_uri.substring(37 - 15));
	}
	
	public static String getShortLangCode(String lang_code) {
		int index;
		String result = lang_code;
		// Cuts at the first hyphen, then at the first underscore: zh-Hant_TW gives zh and en_US
		// gives en, while a separator at index 0 is left in place.
		index = result.indexOf("-");
		if (index > 0) {
			result = result.substring(0, index);
		}
		index = result.indexOf("_");
		if (index > 0) {
			result = result.substring(0, index);
		}
		return result;
	}
}
