package net.calmera.bookend.epubviewer.cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.calmera.bookend.epubviewer.util.FileUtil;
import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookend.epubviewer.webview.HashValueNotMatchedException;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.URLUtil;

/**
 * @class CacheManager
 * @brief EPUB3 cache manager class.
 */
public class CacheManager {

    /** Cache manager instance */
    private static CacheManager instance;
    /** Cache directory path. */
    private String cacheDirPath;
    /** Manifest item list */
    private HashMap<String, String> manifestItemList;
    /** Cache check status (key: URL) */
    private HashMap<String, CacheCheckStatus> cacheCheckStatus = new HashMap<>();
    /** Temp files that threads of this process are writing. */
    private final HashSet<File> creatingTempFiles = new HashSet<>();

    /**
     * @constructor
     */
    private CacheManager() {
    }

    /**
     * Get instance method.
     *
     * @return  CacheManager instance.
     */
    public static synchronized CacheManager getInstance() {
        // One shared instance holds the directory, the manifest hashes and the check status for
        // all callers.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public void setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
    }

    /**
     * Maps each item URL to its expected hash. A later duplicate URL replaces the earlier hash.
     * Null hashes are stored too, which makes createUrlCache fall back to a size check.
     */
    public void setManifestItemList(List<ManifestItemData> manifestItemList) {
        this.manifestItemList = new HashMap<>();
        for (int i = 0; i < manifestItemList.size(); i++) {
            this.manifestItemList.put(manifestItemList.get(i).getItemUrl(),
                    manifestItemList.get(i).getItemHash());
        }
    }

    /**
     * Replacing the status map forces every cached file to be checked again on its next use.
     */
    public synchronized void clearData() {
        manifestItemList = null;
        cacheCheckStatus = new HashMap<>();
    }

    public File getCacheFilePathForUrl(String url) throws IOException {
        // The name is the hex MD5 of the URL's UTF-8 bytes, 32 characters, so every URL maps to a
        // fixed-length name directly under cacheDirPath.
        String fileName = Utility.base16enc(Utility.getMD5(url.getBytes("UTF-8")));
        return new File(cacheDirPath, fileName);
    }

    public File getCacheTempFilePath(File src) {
        // The "~" file exists only while a download is in progress. Other threads wait on it as a
        // marker.
        return new File(src.getAbsolutePath() + "~");
    }

    public boolean isProcessingCreateCacheFile(File src) throws IOException {
        return getCacheTempFilePath(src).exists();
    }

    /**
     * Returns true when the HEAD request fails or sends no Content-Length, so an unreachable
     * server leaves an existing cache file in use.
     */
    private boolean checkCacheFileSize(String url, File cacheFile) {
        boolean result = true;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("HEAD");
            c.getInputStream().close();
            String tmp = c.getHeaderField("Content-Length");
            if (tmp != null) {
                long contentLength = Long.parseLong(tmp);
                result = (cacheFile.length() == contentLength);
                Logput.v("checkCacheFileSize: " + result + ", cacheFile.length() = " + cacheFile.length() + ", contentLength = " + contentLength);
            }
        } catch (IOException e) {
            result = true;
            Logput.v("checkCacheFileSize", e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return result;
    }

    private boolean checkCacheFileHash(File cacheFile, String hash) throws IOException {
        String cacheFileHash = Utility.base16enc(Utility.getMD5(cacheFile));
        // The comparison ignores case, so upper- or lower-case hex in the manifest both match.
        boolean result = (cacheFileHash.compareToIgnoreCase(hash) == 0);
        Logput.v("checkCacheFileHash: " + result + ", cacheFileHash = " + cacheFileHash + ", hash = " + hash);
        return result;
    }

    private synchronized boolean isCheckOK(String url) {
        return cacheCheckStatus.get(url) == CacheCheckStatus.CheckOK;
    }

    private synchronized void markCheckOK(String url) {
        cacheCheckStatus.put(url, CacheCheckStatus.CheckOK);
    }

    /**
     * Makes the temp file, unless a thread of this process is writing it. A temp file that none is
     * writing was left by a run that ended mid-download, and is made anew.
     */
    private synchronized boolean createTempFile(File tmp) throws IOException {
        if (!creatingTempFiles.contains(tmp)) {
            tmp.delete();
        }
        return tmp.createNewFile() && creatingTempFiles.add(tmp);
    }

    private synchronized void deleteTempFile(File tmp) {
        tmp.delete();
        creatingTempFiles.remove(tmp);
    }

    public File createUrlCache(String url) throws IOException, HashValueNotMatchedException {
        InputStream in = null;
        BufferedOutputStream bout = null;

        File cacheFile = getCacheFilePathForUrl(url);

        String hash = (manifestItemList != null ? manifestItemList.get(url) : null);
        // An empty file is never trusted. Once a URL passes a check, later calls return the file
        // without hashing or a network request.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            // If cache file already exists, check cache file hash value or size.
            if (isCheckOK(url)) {
                return cacheFile;
            } else if (hash == null) {
                if (checkCacheFileSize(url, cacheFile)) {
                    // Cache file has right size and return it.
                    markCheckOK(url);
                    return cacheFile;
                }
            } else {
                if (checkCacheFileHash(cacheFile, hash)) {
                    // Cache file has right hash and return it.
                    markCheckOK(url);
                    return cacheFile;
                }
            }
        }
        // Waits in 100 ms steps for the temp file to vanish, then starts over so the finished file
        // goes through the checks.
        // The temp file is the marker that concurrent callers see. createNewFile makes it
        // atomically, so only the caller that made it downloads.
        cacheFile.getParentFile().mkdirs();
        File tmp = getCacheTempFilePath(cacheFile);
        if (!createTempFile(tmp)) {
            // Cache file is creating now by other thread and retry .
            Logput.v("isProcessingCreateCacheFile: " + cacheFile);
            while (isProcessingCreateCacheFile(cacheFile)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }
            return createUrlCache(url);
        } else {
            Logput.v("createUrlCache: url=" + url + ", cache=" + cacheFile.getAbsolutePath() + ", hash=" + hash);
            try {
                try {
                    bout = new BufferedOutputStream(new FileOutputStream(tmp));
                    in = URLUtil.openStream(url);
                    Utility.copyStream(in, bout, 4096);
                    if (hash != null) {
                        // The stream is closed before hashing so that the buffered bytes are on disk.
                        bout.close();
                        bout = null;
                        if (!checkCacheFileHash(tmp, hash)) {
                            throw new HashValueNotMatchedException("");
                        }
                    }
                } catch (Throwable th) {
                    // On failure, remove both the cache file and the temp file.
                    if (in != null) {
                        in.close();
                    }
                    if (bout != null) {
                        bout.close();
                    }
                    Logput.v("create cache NG: " + cacheFile.getAbsolutePath());
                    cacheFile.delete();
                    throw th;
                }
                if (in != null) {
                    in.close();
                }
                if (bout != null) {
                    bout.close();
                }
                // The cache file is written before the temp file is deleted. Deleting first would let
                // a waiting thread pick up a partly copied file.
                FileUtil.copyFile(tmp, cacheFile);
                Logput.v("create cache OK: " + cacheFile.getAbsolutePath());
            } finally {
                // The marker goes also when a close throws, so that waiting callers start over.
                deleteTempFile(tmp);
            }
        }
        return cacheFile;
    }

    public enum CacheCheckStatus {
        /** Has not checked. */
        NotChecked,
        /** Check NG. */
        CheckNG,
        /** Check OK. */
        CheckOK
    }

}
