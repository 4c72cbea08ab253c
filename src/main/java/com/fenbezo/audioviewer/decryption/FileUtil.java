/*
 * Static helpers for image resizing, recursive file lookup, deletion and copying. Image bytes are
 * decoded, shrunk by makeThumbImg only when both target sides are smaller than the source, and
 * re-encoded as PNG. The list helpers walk folders recursively and append matching paths to a
 * caller-supplied list. DecryptManager uses copyFile for files that are not encrypted.
 */
package com.fenbezo.audioviewer.decryption;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtil 
{
	/**
	 * Returns null for null input or for bytes that do not decode to a bitmap; otherwise the
	 * result is PNG-encoded even when no scaling was needed.
	 */
	public static byte[] resizingByteArrayImage(byte[] image, int targetWidth, int targetHeight)
	{
		if(image == null)
			return null;
		
		byte[] image_other = null;
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		
		Bitmap bm_source = BitmapFactory.decodeByteArray(image, 0, image.length, option);
		if(bm_source == null)
			return null;
		
		Bitmap dest = makeThumbImg(bm_source, targetWidth, targetHeight);
		image_other = convertBitmapToByteArray(dest);
		
		// When makeThumbImg returns the source unchanged, dest is that same bitmap, so this also
		// recycles the decoded source.
		if(dest != null)
			dest.recycle();
			
		return image_other;
	}
	
	public static Bitmap makeThumbImg(Bitmap bitmap, int targetWidth, int targetHeight)
	{
		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();
		float fScaleX = (float)targetWidth/iWidth;
		float fScaleY = (float)targetHeight/iHeight;	
		
		// Shrinks only when both targets are smaller, and each axis is scaled on its own, so
		// proportions may change. A 1000x500 bitmap with target 200x200 scales by 0.2 and 0.4 to
		// 200x200; target 200x600 gives fScaleY 1.2, so the bitmap is returned untouched.
		if(fScaleX >= 1.f || fScaleY >= 1.f )
			return bitmap;
		
		Matrix mtx = new Matrix();
		mtx.postScale(fScaleX, fScaleY);
		return Bitmap.createBitmap( bitmap, 0, 0, iWidth, iHeight, mtx, true );			
	}
	
	@SuppressWarnings("resource")
	public static byte[] convertBitmapToByteArray(Bitmap bitmap)
	{
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored; a failed compress leaves the
		// result null.
		if(bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos) )
		{
			buffer = baos.toByteArray();
		}
		try 
		{
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	public static void checkExistFile(File fKreepubFolder, String foldername)
	{
		fKreepubFolder.exists();
	}
	
	public static boolean istFileExist(String strPath)
	{
		if(strPath == null)
			return false;
		
		File file = new File(strPath);
		if (file.exists()) 
			return true;
		else 
			return false;		
	}
	
	/**
	 * Depth-first search that returns the absolute path of the first file whose name contains
	 * fileName, entering each subfolder as it is met in listing order. Returns null when path is
	 * missing, cannot be listed or holds no match.
	 */
	public static String getFilePath(String path, String fileName) 
	{
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		
		File[] files = file.listFiles();
		if (files == null) {
			return null;
		}
		
		for (int n = 0; n < files.length; n++) {
			if (files[n].isDirectory()) 
			{
				String filePath = getFilePath(files[n].getAbsolutePath(), fileName);
				if (filePath != null) {
					return filePath;
				}
			} 
			else 
			{
				if (files[n].getName().contains(fileName)) {
					return files[n].getAbsolutePath();
				}
			}
		}
		return null;
	}
	
	/**
	 * Decodes the bytes with the platform default charset; returns null when writing fails, as it
	 * does for null input.
	 */
	public static String byteToString(byte[] btBuffer)
	{
		String ret = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
		{
			stream.write(btBuffer);
			ret = stream.toString();
			stream.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Turns each pair of hex digits, in either case, into one char: '41' gives 'A' (4<<4 | 1 =
	 * 65). An odd length throws on the missing second digit, and a non-hex digit throws
	 * IllegalArgumentException from hexToInt.
	 */
	public static String hexToAscii(String s) {
		int n = s.length();
		StringBuilder sb = new StringBuilder(n / 2);
		for (int i = 0; i < n; i += 2) {
			char a = s.charAt(i);
			char b = s.charAt(i + 1);
			sb.append((char) ((hexToInt(a) << 4) | hexToInt(b)));
		}
		return sb.toString();
	}
	private static int hexToInt(char ch) {
		if ('a' <= ch && ch <= 'f') {
			return ch - 'a' + 10;
		}
		if ('A' <= ch && ch <= 'F') {
			return ch - 'A' + 10;
		}
		if ('0' <= ch && ch <= '9') {
			return ch - '0';
		}
		throw new IllegalArgumentException(String.valueOf(ch));
	}
	
	/**
	 * A folder that is missing or cannot be listed adds nothing; the .mp3
	 * match is case-sensitive.
	 */
	public static void getListFileExceptAudio(String folderPath, List<String> list)
	{
		File dir = new File(folderPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		
		File file;
		for (int i = 0; i < files.length; i++)
		{
			file = files[i];
			// Plain files are added unless their path ends in .mp3; every subfolder is walked
			// recursively into the same list.
			if (file.isFile())
			{
				if(!file.getAbsolutePath().endsWith(".mp3"))
					list.add(file.getPath());
			}
			else
			{
				getListFileExceptAudio(file.getPath(), list);
			}
		}
	}
	
	/**
	 * Counterpart of getListFileExceptAudio that keeps only paths ending in .mp3, matched
	 * case-sensitively; a folder that cannot be listed adds nothing.
	 */
	public static void getListFileAudio(String folderPath, List<String> list)
	{
		File dir = new File(folderPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		
		File file;
		for (int i = 0; i < files.length; i++)
		{
			file = files[i];
			if (file.isFile())
			{
				if(file.getAbsolutePath().endsWith(".mp3"))
					list.add(file.getPath());
			}
			else
			{
				getListFileAudio(file.getPath(), list);
			}
		}
	}
	public static void getListFileKREPUB(String folderPath, List<String> list)
	{
		File dir = new File(folderPath);
		// A missing folder is created first, so the walk finds nothing instead of failing; .krepub
		// files are gathered from every subfolder.
		if(!dir.exists())
			dir.mkdirs();
		
		File[] files = dir.listFiles();
		
		if(files != null)
		{
			File file;
			for (int i = 0; i < files.length; i++)
			{
				file = files[i];
				if (file.isFile())
				{
					if(file.getAbsolutePath().endsWith(".krepub"))
						list.add(file.getPath());
				}
				else
				{
					getListFileKREPUB(file.getPath(), list);
				}
			}
		}
	}
	/**
	 * Contents are removed depth first because File.delete fails on a non-empty folder; the result
	 * reports only whether path itself was deleted. A plain file is simply deleted.
	 */
	public static boolean deleteDirectory(File path) 
	{
	    if( path.exists() ) 
	    {
	      File[] files = path.listFiles();
	      if (files != null)
	      {
	        for( int i=0; i<files.length; i++) 
	        {
		    	  if(files[i].isDirectory()) 
		    	  {
		    		  deleteDirectory(files[i]);
		    	  }
		    	  else 
		    	  {
		    		  files[i].delete();
		    	  }
	        }
	      }
	    }
	    return( path.delete() );
	}
	  public static void copyFile(File src, File dst) throws IOException {

		    // Copies in 1 MiB chunks, overwriting dst; the nested finally blocks close the input
		    // even when the output fails to open.
		    final int BUFFER = 1024 * 1024;
		    byte[] buffer = new byte[BUFFER];

		    FileInputStream in        = new FileInputStream(src);
		    try {
		    FileOutputStream out    = new FileOutputStream(dst);
		    try {
		    int read = 0;

		    // write
		    while (true) {
		        read = in.read(buffer);
		        if (-1 == read) {			// end of stream
		            break;
		        }
		        out.write(buffer, 0, read);
		    }

		    } finally {
		    out.close();
		    }
		    } finally {
		    in.close();
		    }
		}
	  
	/**
	 * Masking drops the sign extension so the int's 32 bits read as unsigned: -1 becomes
	 * 4294967295.
	 */
	public static long convertToUnsignedInt(int integer){return integer & 0x00000000ffffffffL;}
	
	
	
}
