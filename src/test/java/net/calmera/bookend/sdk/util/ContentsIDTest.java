package net.calmera.bookend.sdk.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.calmera.bookend.sdk.file.VideoAudioFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The content id of each file type, read from the file alone (no server key): the id the
 * web-site download registers and the sync matches files by.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentsIDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void plainFileIsItsMD5() throws Exception {
        File f = write("hello".getBytes(StandardCharsets.US_ASCII));
        assertEquals("5d41402abc4b2a76b9719d911017c592", BookendUtil.getContentsID(6, f));
        assertEquals("5d41402abc4b2a76b9719d911017c592", BookendUtil.getContentsID(1, f));
    }

    @Test
    public void krepubTakesTheIdFromBookendXml() throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            zos.putNextEntry(new ZipEntry("mimetype"));
            zos.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            zos.putNextEntry(new ZipEntry("bookend.xml"));
            zos.write("<bookend><ContentsID>BB4A1FE6</ContentsID></bookend>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("BB4A1FE6", BookendUtil.getContentsID(7, f));
    }

    @Test
    public void linkTicketCarriesItsIdInPlainText() throws Exception {
        File f = write(("<bookend><ContentsID>LINK01</ContentsID><OwnerID>12</OwnerID>"
                + "<IV>00</IV><URL>ENCRYPTED</URL></bookend>").getBytes(StandardCharsets.UTF_8));
        assertEquals("LINK01", BookendUtil.getContentsID(23, f));
    }

    @Test
    public void videoTakesTheIdFromItsHeader() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(VideoAudioFile.KRMP4_FILE_SIGNATURE);
        bos.write(2);                                  // AES-128-CTR
        bos.write(1);                                  // download
        bos.write(new byte[] { 52, 0, 0, 0 });         // offset
        bos.write(new byte[] { 0, 0, 0, 0 });          // data size
        bos.write("0123456789abcdef0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII));
        bos.write(new byte[] { 1, 0 });                // one record
        bos.write("BEIV".getBytes(StandardCharsets.US_ASCII));
        bos.write(new byte[] { 2, 0, 0, 0 });
        bos.write(new byte[] { 9, 9 });
        assertEquals("0123456789abcdef0123456789ABCDEF", BookendUtil.getContentsID(31, write(bos.toByteArray())));
    }
}
