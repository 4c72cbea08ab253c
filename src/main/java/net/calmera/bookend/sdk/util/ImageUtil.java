/*
 * Loads Android bitmaps from a URL or a file path, either at full size or shrunk so that the
 * larger side comes near a given limit. The full-size URL loader buffers the whole response in
 * memory and decodes the bytes. The shrinking loaders make two passes over the source. The first
 * is a bounds-only decode that fills outWidth and outHeight. setSampleSize then turns those into
 * inSampleSize and clears inJustDecodeBounds, and a second decode of the reopened source returns
 * the pixels.
 */
package net.calmera.bookend.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import net.calmera.bookendlib.util.URLUtil;

/**
 * 画像読み込みユーティリティ<br>
 */
public class ImageUtil {
	/**
	 * Network URLを使用して、画像をロードします<br>
	 * @param url 画像のURL
	 * @return 画像
	 */
	public static Bitmap loadImageFromURL(String url) throws MalformedURLException, IOException {
		
		InputStream in = new BufferedInputStream(URLUtil.openStream(url), 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bo = new BufferedOutputStream(out, 4096);
		Util.copyStream(in, bo, 4096);
		// Without this flush, the last bytes still held in bo's 4096-byte buffer would be missing
		// from out, and the decode would see a truncated image.
		bo.flush();
		
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/**
	 * Network URLを使用して、縮小した画像をロードします。<br>
	 * inSampleSizeの分縮小するようになっているので、このメソッドで得たbitmapを
	 * 再帰的に呼び出してloadImageFromFileWithMaxSizeする必要はない<br>
	 * @param max 画像の高さか幅で最大のもの<br>
	 * @return 縮小したbitmap<br>
	 */
	public static Bitmap loadImageFromURLWithMaxSize(String url, int max)
			throws MalformedURLException, IOException {

		// まず、サイズのみ取得
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decodeStream only fills options.outWidth and outHeight and returns
		// no bitmap.
		options.inJustDecodeBounds = true;
		InputStream in = URLUtil.openStream(url);
		try {
			BitmapFactory.decodeStream(in, new Rect(),	options);
		} finally {
			in.close();
		}

		// The sizing pass has consumed the first stream, so the URL is opened a second time below
		// for the real decode.
		options = setSampleSize(options, max);
		in = URLUtil.openStream(url);
		try {
			return BitmapFactory.decodeStream(in, new Rect(), options);
		} finally {
			in.close();
		}
	}
	
	/**
	 * ファイル位置を使用して、縮小した画像をロードします。<br>
	 * inSampleSizeの分縮小するようになっているので、このメソッドで得たbitmapを
	 * 再帰的に呼び出してloadImageFromFileWithMaxSizeする必要はない<br>
	 * @param max 画像の高さか幅で最大のもの<br>
	 * @return 縮小したbitmap<br>
	 */
	public static Bitmap loadImageFromFileWithMaxSize(String file, int max) {
		
		// まず、サイズのみ取得
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // This is a bounds-only read of the file; the file is read again in full on the next
	    // decode.
	    BitmapFactory.decodeFile(file, options);
		
		options = setSampleSize(options, max);
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * 縮小した画像サイズの取得<br>
	 * @param max 画像の高さか幅で最大のもの
	 * @return 画像の高さか幅の大きい方をmaxで割った値をinSampleSizeに設定したoptions
	 */
	public static BitmapFactory.Options setSampleSize(BitmapFactory.Options options, int max) {
		// For example, a 3000x2000 image with max 1000 gives actualMax 3000 and inSampleSize 3,
		// while 1500x900 gives 1.5, which truncates to 1, so nothing shrinks. A max of 0 makes the
		// float division infinite, and the int cast yields Integer.MAX_VALUE.
		int actualMax = Math.max(options.outWidth, options.outHeight);
		if (actualMax > max) {
			options.inSampleSize = (int)((float)actualMax/max);
		}
		// Clearing the flag makes the caller's next decode return pixels instead of only bounds;
		// when actualMax is within max, inSampleSize keeps whatever value the options already had.
		options.inJustDecodeBounds = false;
		
		return options;
	}
}
