/*
 * Extracts a zip archive into a target folder and builds folder paths for it. The constructor
 * records the archive path and target location and checks that the archive can be opened. unzip
 * then reopens the archive by that path and writes each entry beneath the location, after
 * confirming that the entry's resolved path stays inside it. createBookFolder and createRoot
 * create folders from slash-separated strings.
 */
package com.fenbezo.audioviewer.decryption;

import com.fenbezo.audioviewer.Logput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Unzip 
{
	private String _location;
	private String URL;
	private InputStream _zipFile;
	private static final String EMPTY_STRING = "";
	private static final String NULL_STRING = "null";

	/**
	 * If zipFile cannot be opened, the error is printed and _zipFile stays null; unzip then
	 * reports the missing archive.
	 */
	public Unzip(String zipFile, String location) 
	{
		File fileZip = new File(zipFile);
		URL = zipFile;
		_location = location;
		try
		{
			// The stream is opened only to check that the file is readable, and is closed right
			// away.
			FileInputStream fis = new FileInputStream(fileZip);
			fis.close();
			_zipFile = fis;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public String createBookFolder(String zipFile)
	{
		// Uses the text before the first dot of the last path segment: '/books/my.story.krepub'
		// with location '/data' gives '/data/my'.
		String str[] =  zipFile.split("/");
		String reStr[] = str[str.length-1].split("\\.");
		String tmp = _location + "/" + reStr[0];
		File dir = new File(tmp);
		if(!dir.exists())
		{
			dir.mkdirs();			
		}
		return tmp;
	}
	
	public void createRoot(String createFolder)
	{
		// Rebuilds the path from its non-empty segments with a leading '/', so 'a//b/c' becomes
		// '/a/b/c'; a missing parent is created first by recursion, then the full path.
		String str[] =  createFolder.split("/");
		String reStr = EMPTY_STRING;
		
		for(int i = 0; i < str.length-1; i++)
		{
			if(str[i].equals(EMPTY_STRING))
				continue;
			else
				reStr = reStr + "/" + str[i];
		}
		File dir = new File(reStr);
		if(!dir.exists())
		{
			createRoot(reStr);
		}
		
		reStr = EMPTY_STRING;
		for(int i = 0; i < str.length; i++)
		{
			if(str[i].equals(EMPTY_STRING))
				continue;
			else
				reStr = reStr + "/" + str[i];
		}
		dir = new File(reStr);
		if(!dir.exists())
			dir.mkdirs();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String unzip() throws ZipException, IOException 
	{
		File zipFile = new File(URL);
		ZipFile zipfiles = new ZipFile(zipFile);
		try
		{
		String destinationPath = _location + System.getProperty("file.separator");
		new File(destinationPath).mkdir();
		Logput.v("unzip:\"" + zipFile + "\", to:\"" + destinationPath + "\"");

		ZipEntry ze = null;
		for (Enumeration e = zipfiles.entries(); e.hasMoreElements();) 
		{
			ze = (ZipEntry) e.nextElement();
			String path = ze.getName();
			
			// Entry names are resolved against the destination; a name such as '../x' lands
			// outside it and stops the whole extraction with ZipException, leaving files already
			// written in place.
			File unzipFile = new File(destinationPath, path);
			if (!isInsideFolder(new File(destinationPath), unzipFile))
			{
				zipfiles.close();
				throw new ZipException("Entry is outside of the target dir: " + path);
			}
			boolean isDirectory = false;
			
			// Parents are created for every entry, since an archive may list a file without a
			// separate entry for its folder.
			unzipFile.getParentFile().mkdirs();
			if (ze.isDirectory()) 
			{
				isDirectory = true;
			}
			if (!isDirectory) 
			{
				BufferedInputStream is = new BufferedInputStream(zipfiles.getInputStream(ze));
				try
				{
				int size;
				byte[] buffer = new byte[512*1024];
				Logput.v("> " + destinationPath  + ze);
				FileOutputStream fout = new FileOutputStream(unzipFile);
				BufferedOutputStream bos = new BufferedOutputStream(fout, 512*1024);
				try
				{
				while ((size = is.read(buffer, 0, 512*1024)) != -1) 
				{
					bos.write(buffer, 0, size);
				}
				bos.flush();
				}
				finally
				{
					bos.close();
				}
				}
				finally
				{
					is.close();
				}
			}
			else if(ze.isDirectory())
			{
				File dir = unzipFile;
				dir.mkdirs();
			}
		}
		// Returns the literal text 'null' on success; failures come out as exceptions.
		return NULL_STRING;
		}
		finally
		{
			zipfiles.close();
		}
	} 

	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator is appended so that '/data/book2' is not taken as inside '/data/book';
		// canonical paths resolve '..' segments before the comparison.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
