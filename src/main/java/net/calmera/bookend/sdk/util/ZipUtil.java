/*
 * Reads, writes and extracts zip archives on the file system using java.util.zip streams. zip
 * walks a directory tree recursively, naming each file entry by its path relative to the source
 * directory. unzip writes every entry under a target directory after checking its canonical path,
 * and extractFileData returns one named entry's bytes. Copying goes through Util.copyStream, and
 * each method closes its zip stream in a finally block.
 */
package net.calmera.bookend.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    /**
     * Copy buffer for zip and unzip; extractFileData takes its buffer size from the caller.
     */
    private static final int BUFF_SIZE = 4096;
    
    public static byte[] extractFileData(String zipPath, String filePath, int buffSize)
        throws FileNotFoundException, IOException
    {
        byte[] fileData = null;
        
        final ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try
        {
        
        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null)
        {
            // Names must match exactly, including case and "/" separators, and the first matching
            // file entry wins.
            if ((entry.isDirectory() == false) && (filePath.compareTo(entry.getName()) == 0))
            {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
                // ZipInputStream reports end of stream at the end of the current entry, so only
                // this entry's bytes are copied.
                Util.copyStream(zipIn, baos, buffSize);
                fileData = baos.toByteArray();
                
                return fileData;
            }
            else
            {
                zipIn.closeEntry();
            }
        }
        zipIn.close();
        
        throw new FileNotFoundException(filePath + " is not found.");
        }
        finally
        {
            zipIn.close();
        }
    }
    
    /**
     * Files are deflated at the default level; empty directories produce no entries.
     */
    public static void zip(String srcDir, String destFile)
        throws FileNotFoundException, IOException
    {
        final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        
        zipOut.setMethod(ZipOutputStream.DEFLATED);
        zipOut.setLevel(Deflater.DEFAULT_COMPRESSION);
        
        final File baseDir = new File(srcDir);
        
        try
        {
            ZipUtil.appendZipFile(srcDir, zipOut, baseDir);
        }
        finally
        {
            zipOut.close();
        }
    }
    
    private static String getZipEntryName(String targetPath, String baseDir)
    {
        // Backslashes become "/" and the base directory plus one separator are cut off, e.g. base
        // "/data/x" and "/data/x/a/b.txt" give "a/b.txt".
        final String rtn = targetPath.replaceAll("\\\\", "/").substring(baseDir.length() + 1);
        
        return rtn;
    }
    
    private static void appendZipFile(String baseDir, ZipOutputStream zipOut, File target)
        throws IOException
    {
        if (target.isDirectory() == true)
        {
            final File[] files = target.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                ZipUtil.appendZipFile(baseDir, zipOut, files[i]);
            }
        }
        else
        {
            // The entry is opened before the file's bytes are written and closed after, which
            // ZipOutputStream requires for each entry.
            final String entryName = ZipUtil.getZipEntryName(target.getPath(), baseDir);
            final ZipEntry newEntry = new ZipEntry(entryName);
            zipOut.putNextEntry(newEntry);
            
            final BufferedInputStream input = new BufferedInputStream(new FileInputStream(target));
            try
            {
                Util.copyStream(input, zipOut, ZipUtil.BUFF_SIZE);
            }
            finally
            {
                input.close();
            }
            
            zipOut.closeEntry();
        }
    }
    
    public static void unzip(String srcFile, String destDir)
        throws FileNotFoundException, IOException
    {
        final ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
        try
        {
        
        final File destDirFile = new File(destDir);
        destDirFile.mkdirs();
        
        // Adding the separator keeps a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out".
        final String destDirCanPath = destDirFile.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null)
        {
            if (entry.isDirectory() == true)
            {
                final File entryDir = new File(destDir, entry.getName());
                entryDir.mkdirs();
            }
            else
            {
                final File zipEntryFile = new File(destDir, entry.getName());
                
                // 横断脆弱性対策: カノニカルパスチェック
                if (zipEntryFile.getCanonicalPath().startsWith(destDirCanPath) == false)
                {
                    throw new SecurityException("invalid zip entry file: zipEntryFile=" + zipEntryFile + ", destDir=" + destDir);
                }
                
                // Entries may appear without a preceding directory entry, so parent folders are
                // created here.
                zipEntryFile.getParentFile().mkdirs();
                
                final BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(zipEntryFile));
                Util.copyStream(zipIn, output, ZipUtil.BUFF_SIZE);
                output.close();
            }
            zipIn.closeEntry();
        }
        }
        finally
        {
            zipIn.close();
        }
    }
}
