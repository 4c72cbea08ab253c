package net.calmera.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// find and findR read the file in 8 KB chunks; a match across a chunk edge must still be found.
	@Test
	public void findsAcrossChunkEdges() throws Exception {
		byte[] data = new byte[20000];
		byte[] pattern = "startxref".getBytes();
		System.arraycopy(pattern, 0, data, 8190, pattern.length);  // over find's first edge (8192)
		System.arraycopy(pattern, 0, data, 11805, pattern.length); // over findR's first edge (20000 - 8192)
		File file = tmp.newFile();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write(data);
			FileUtil.setStaticBuffer(true);

			assertEquals(8190, FileUtil.find(raf, pattern, 0, -1));
			assertEquals(11805, FileUtil.find(raf, pattern, 8191, -1));
			assertEquals(11805, FileUtil.findR(raf, pattern, -1024, -1));
			assertEquals(8190, FileUtil.findR(raf, pattern, 0, 11813));
			assertEquals(-1, FileUtil.find(raf, pattern, 11806, -1));
		}
	}
}
