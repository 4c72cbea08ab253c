package net.calmera.bookend.epubviewer.cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.calmera.bookend.epubviewer.util.FileUtil;
import net.calmera.bookendlib.Logput;

/**
 * 読み込んだデータをそのまま返しつつ、キャッシュファイルへ書き出すInputStream<br/>
 * CacheManagerと同じく一時ファイル(cacheFile + "~")へ書き、最後まで読み終えたらキャッシュファイルへ移す。
 * 最後まで読まずにcloseした場合は一時ファイルを削除する。
 */
public class CreateCacheFileInputStream extends FilterInputStream {

    private File mCacheFile;
    private File mTempFile;
    private OutputStream mOut;

    public CreateCacheFileInputStream(InputStream in, File cacheFile) throws IOException {
        super(in);
        mCacheFile = cacheFile;
        mTempFile = CacheManager.getInstance().getCacheTempFilePath(cacheFile);
        cacheFile.getParentFile().mkdirs();
        mOut = new BufferedOutputStream(new FileOutputStream(mTempFile));
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            finishCache();
        } else if (mOut != null) {
            mOut.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n < 0) {
            finishCache();
        } else if (mOut != null) {
            mOut.write(b, off, n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // 読み飛ばしたデータもキャッシュに書くため、読んで捨てる
        byte[] buf = new byte[4096];
        long s = 0;
        while (s < n) {
            int size = read(buf, 0, (int) Math.min(buf.length, n - s));
            if (size < 0) break;
            s += size;
        }
        return s;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (mOut != null) {
            // 最後まで読んでいないのでキャッシュは作らない
            mOut.close();
            mOut = null;
            mTempFile.delete();
            Logput.v("create cache canceled: " + mCacheFile.getAbsolutePath());
        }
    }

    private void finishCache() throws IOException {
        if (mOut == null) return;
        mOut.close();
        mOut = null;
        // キャッシュファイルを書き終えてから一時ファイルを削除する
        FileUtil.copyFile(mTempFile, mCacheFile);
        mTempFile.delete();
        Logput.v("create cache OK: " + mCacheFile.getAbsolutePath());
    }
}
