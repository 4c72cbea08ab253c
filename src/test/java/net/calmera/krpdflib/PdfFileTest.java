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

	// KRPDF (file type 2): decrypted with the empty user password and recompressed; the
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

	// KRPDFX (file types 10 and 5): the user password is the licence key, R 2 with a 40-bit key.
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

	// The crypt filter's CFM is read: AESV2 is refused, V2 (RC4) decrypts; and an R 2 dictionary
	// without /Length uses a 40-bit key.
	@Test
	public void readsTheCryptFilterAndTheDefaultKeyLength() throws Exception {
		byte[] r4 = encryptedPdf(new byte[0], 4, 128, "BT 10 100 Td (RC4 crypt filter) Tj ET");
		String cf = "/V 4 /CF << /StdCF << /CFM /%s /Length 16 >> >> /StmF /StdCF /StrF /StdCF";
		byte[] out = decrypt(editEncrypt(r4, "/V 2", String.format(cf, "V2")), null, false);
		String text = new String(png(false, inflate(readContent(out, 16)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(RC4 crypt filter) Tj"));

		File aes = tmp.newFile();
		Files.write(aes.toPath(), editEncrypt(r4, "/V 2", String.format(cf, "AESV2")));
		assertThrows(UnsupportedPdfException.class, () -> decrypt(aes, null, false));

		byte[] key = Util.base16dec("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff", 32);
		byte[] r2 = encryptedPdf(key, 2, 40, "BT 10 100 Td (No Length) Tj ET");
		out = decrypt(editEncrypt(r2, "/Length 40 ", ""), key, false);
		text = new String(png(false, inflate(readContent(out, 5)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(No Length) Tj"));
	}

	// A null value, a nested pair of parentheses and a one-digit octal escape are parsed.
	@Test
	public void parsesNullNestedParenthesesAndShortOctal() throws Exception {
		byte[] pdf = editEncrypt(encryptedPdf(new byte[0], 3, 128, "BT ET"), "/P",
				"/Foo null /Bar (a(b)c) /Baz (\\5) /P");
		String enc = objText(decrypt(pdf, null, false), 6);
		assertFalse(enc, enc.contains("/Foo"));
		assertTrue(enc, enc.contains("(a\\(b\\)c)"));
		assertTrue(enc, enc.contains("(\u0005)"));
	}

	// An incremental update (an xref section of two subsections with /Prev) replaces the page: the
	// newer object is written.
	@Test
	public void incrementalUpdateGivesTheNewerObject() throws Exception {
		String pdf = new String(encryptedPdf(new byte[0], 3, 128, "BT ET"), ISO_8859_1);
		String prev = pdf.replaceAll("(?s).*startxref\\s+(\\d+)\\s+%%EOF\\s*$", "$1");
		String page = "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Contents 4 0 R >>\nendobj\n";
		int at = pdf.length();
		pdf += page + "xref\n0 1\n0000000000 65535 f \n3 1\n" + String.format("%010d 00000 n \n", at)
				+ "trailer\n<< /Size 7 /Root 1 0 R /Encrypt 6 0 R /ID [<" + hex(ID) + "> <" + hex(ID) + ">]"
				+ " /Prev " + prev + " >>\nstartxref\n" + (at + page.length()) + "\n%%EOF\n";

		String obj = objText(decrypt(pdf.getBytes(ISO_8859_1), null, false), 3);
		assertTrue(obj, obj.contains("300"));
	}

	// Recompressing blanks only the protect layer's block, not another layer's; content the layer
	// scan cannot read is written back as it was, still compressed.
	@Test
	public void recompressTouchesOnlyTheProtectLayer() throws Exception {
		String content = "/OC /Oth BDC (Other layer) Tj EMC /OC /Prt BDC (Protect layer) Tj EMC";
		byte[] pdf = new String(encryptedPdf(new byte[0], 3, 128, content), ISO_8859_1)
				.replace("/MC0 5 0 R", "/Prt 5 0 R").getBytes(ISO_8859_1);
		String text = new String(png(false, inflate(readContent(decrypt(pdf, null, true), 16)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(Other layer) Tj"));
		assertFalse(text, text.contains("Protect layer"));

		// A line break after the /MC0 tag makes the layer scan throw.
		pdf = encryptedPdf(new byte[0], 3, 128, "q BT (Visible text) Tj ET Q /OC /MC0\nBDC (Protect layer) Tj EMC");
		text = new String(png(false, inflate(readContent(decrypt(pdf, null, true), 16)), 8), ISO_8859_1);
		assertTrue(text, text.contains("(Visible text) Tj"));
	}

	/** The PDF with from replaced by to in its Encrypt dictionary, object 6, the last before the xref. */
	private static byte[] editEncrypt(byte[] pdf, String from, String to) {
		String s = new String(pdf, ISO_8859_1);
		int at = s.indexOf(from, s.lastIndexOf("6 0 obj"));
		int xref = s.lastIndexOf("\nxref\n") + 1 + to.length() - from.length();
		s = s.substring(0, at) + to + s.substring(at + from.length());
		return s.replaceFirst("startxref\n\\d+", "startxref\n" + xref).getBytes(ISO_8859_1);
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
