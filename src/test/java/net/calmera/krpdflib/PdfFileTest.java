package net.calmera.krpdflib;

import net.calmera.bookend.sdk.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static net.calmera.krpdflib.TestPdf.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfFileTest {
	private static final int P = -3904;
	private static final byte[] ID = hex("0123456789abcdef0123456789abcdef");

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

	/**
	 * A one-page PDF encrypted with the standard RC4 handler: the contents stream (object 4, Flate
	 * with PNG Up predictor) and the name of the KRProtectLayer OCG (object 5, octal escapes).
	 */
	private static byte[] encryptedPdf(byte[] userPw, int r, int bits, String content) throws Exception {
		byte[] o = oValue("owner".getBytes(), userPw, r, bits / 8);
		byte[] key = fileKey(userPw, o, P, ID, r, bits / 8);
		byte[] stream = deflate(png(true, content.getBytes(ISO_8859_1), 8));
		StringBuilder name = new StringBuilder("(");
		for (byte b : rc4(objKey(key, 5), "KRProtectLayer".getBytes())) {
			name.append(String.format("\\%03o", b & 0xff));
		}
		return new TestPdf()
				.obj(1, "<< /Type /Catalog /Pages 2 0 R >>")
				.obj(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>")
				.obj(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R"
						+ " /Resources << /Properties << /MC0 5 0 R >> >> >>")
				.obj(4, "<< /Length " + stream.length + " /Filter /FlateDecode"
						+ " /DecodeParms << /Predictor 12 /Columns 8 >> >>", rc4(objKey(key, 4), stream))
				.obj(5, "<< /Type /OCG /Name " + name + ") >>")
				.obj(6, "<< /Filter /Standard /V " + (r == 2 ? 1 : 2) + " /R " + r + " /Length " + bits
						+ " /P " + P + " /O <" + hex(o) + "> /U <" + hex(uValue(key, r, ID)) + "> >>")
				.finish("/Root 1 0 R /Encrypt 6 0 R /ID [<" + hex(ID) + "> <" + hex(ID) + ">]");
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

	/** Checks the output's R and U for the empty user password and decrypts object 4. */
	private static byte[] readContent(byte[] pdf, int keyBytes) throws Exception {
		String enc = objText(pdf, 6);
		assertEquals("4", field(enc, "R", "(\\d+)"));
		byte[] key = fileKey(new byte[0], hexField(enc, "O"), P, ID, 4, keyBytes);
		assertArrayEquals(Arrays.copyOf(uValue(key, 4, ID), 16), Arrays.copyOf(hexField(enc, "U"), 16));
		return rc4(objKey(key, 4), streamData(pdf, 4));
	}

	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterOutputStream z = new InflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** PNG Up predictor, 1 byte per pixel. */
	private static byte[] png(boolean enc, byte[] data, int columns) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] prev = new byte[columns];
		for (int i = 0; i < data.length; ) {
			if (enc) {
				out.write(2);
			} else {
				assertEquals(2, data[i++]);
			}
			byte[] row = Arrays.copyOfRange(data, i, Math.min(i + columns, data.length));
			i += row.length;
			for (int k = 0; k < row.length; k++) {
				byte raw = enc ? row[k] : (byte)(row[k] + prev[k]);
				out.write(enc ? row[k] - prev[k] : raw);
				row[k] = raw;
			}
			prev = Arrays.copyOf(row, columns);
		}
		return out.toByteArray();
	}
}
