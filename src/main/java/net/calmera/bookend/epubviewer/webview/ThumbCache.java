/*
 * Stores page thumbnails as files named thumb-<page>.png in one directory and reads them back as
 * bitmaps. A missing file, a read error or undecodable data all make load return null, and save
 * logs and swallows any failure, so callers must treat a cache miss as normal.
 */
package net.calmera.bookend.epubviewer.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import net.calmera.bookend.epubviewer.util.Utility;
import net.calmera.bookendlib.Logput;

public class ThumbCache {

    private String mCacheDir;

    public ThumbCache(String cacheDir) {
        mCacheDir = cacheDir;
    }

    private File getCacheFile(int page) {
        String fileName = String.format("thumb-%d.png", page);
        File file = new File(mCacheDir, fileName);
        return file;
    }

    public Bitmap load(int page) {
        File file = getCacheFile(page);
        if (! file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            byte[] bytes = Utility.readDataFromFile(file);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
        return bitmap;
    }

    public void save(int page, byte[] imageData) {
        File file = getCacheFile(page);
        try {
            // Creates the cache directory on the first save.
            file.getParentFile().mkdirs();
            Utility.writeDataToFile(imageData, file);
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
    }
}
