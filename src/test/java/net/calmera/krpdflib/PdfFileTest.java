package net.calmera.krpdflib;

import net.calmera.bookend.sdk.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static net.calmera.krpdflib.TestPdf.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int progress;

	// P1, KRPDF (file type 2): decrypted with the empty user password and recompressed; the
	// KRProtectLayer content is blanked. The output opens in a standard reader with the empty
	// user password (R 4, U checks) and the page text comes out.
	@Test
	public void krpdfIsDecryptedForViewing() throws Exception {
		String content = "q BT 10 100 Td (Visible text) Tj ET Q /OC /MC0 BDC q BT 10 50 Td (Protect layer) Tj ET Q EMC";
		byte[] out = decrypt(encryptedPdf(new byte[0], 3, 128, content), null, true);

		String text = new String(png(false, inflate(readContent(out, 16)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(Visible text) Tj"));
		assertFalse(text, text.contains("Protect layer"));
		assertEquals(100, progress);
	}

	// P1, KRPDFX (file types 10 and 5): the user password is the licence key, R 2 with a 40-bit key.
	@Test
	public void krpdfxIsDecryptedWithTheLicenceKey() throws Exception {
		byte[] key = Util.base16dec("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff", 32);
		byte[] out = decrypt(encryptedPdf(key, 2, 40, "BT 10 100 Td (Hello KRPDFX) Tj ET"), key, false);

		String text = new String(png(false, inflate(readContent(out, 5)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(Hello KRPDFX) Tj"));
	}

	@Test
	public void rejectsWhatItCannotRead() throws Exception {
		File notPdf = tmp.newFile();
		Files.write(notPdf.toPath(), "just some text\n".getBytes());
		assertThrows(InvalidPdfException.class, () -> decrypt(notPdf, null, false));

		// Revision 5 (AES-256) is not supported.
		File r5 = tmp.newFile();
		Files.write(r5.toPath(), encryptedPdf(new byte[0], 5, 128, "BT ET"));
		assertThrows(UnsupportedPdfException.class, () -> decrypt(r5, null, false));
	}

	private byte[] decrypt(byte[] pdf, byte[] pdfKey, boolean recompress) throws Exception {
		File in = tmp.newFile();
		Files.write(in.toPath(), pdf);
		return decrypt(in, pdfKey, recompress);
	}

	/** As BookendUtil.decryptPdfFile calls the library. */
	private byte[] decrypt(File in, byte[] pdfKey, boolean recompress) throws Exception {
		File out = tmp.newFile();
		PdfFile.enableStaticBuffer(true);
		new PdfFile().decrypt(in, new FileOutputStream(out), pdfKey, "".getBytes(), recompress,
				(percent, text) -> progress = percent);
		return Files.readAllBytes(out.toPath());
	}
}
