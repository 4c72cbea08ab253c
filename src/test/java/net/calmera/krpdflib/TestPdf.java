package net.calmera.krpdflib;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Writes small PDFs (classic xref) and reads objects back through the xref table, and does the
 * standard security handler's RC4 algorithms on its own with the JDK's MD5 and ARCFOUR.
 */
public class TestPdf {
	static final byte[] PAD = hex("28bf4e5e4e758a4164004e56fffa01082e2e00b6d0683e802f0ca9fe6453697a");
	public static final int P = -3904;
	public static final byte[] ID = hex("0123456789abcdef0123456789abcdef");

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ArrayList<Integer> offsets = new ArrayList<Integer>();

	public TestPdf() {
		write("%PDF-1.4\n");
		offsets.add(0);
	}

	public TestPdf obj(int num, String body) {
		return obj(num, body, null);
	}

	/** Objects must come in number order from 1. */
	public TestPdf obj(int num, String dict, byte[] stream) {
		offsets.add(out.size());
		write(num + " 0 obj\n" + dict);
		if (stream != null) {
			write("\nstream\n");
			out.write(stream, 0, stream.length);
			write("\nendstream");
		}
		write("\nendobj\n");
		return this;
	}

	public byte[] finish(String trailer) {
		int xref = out.size();
		write("xref\n0 " + offsets.size() + "\n0000000000 65535 f \n");
		for (int i = 1; i < offsets.size(); i++) {
			write(String.format("%010d 00000 n \n", offsets.get(i)));
		}
		write("trailer\n<< /Size " + offsets.size() + " " + trailer + " >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private void write(String s) {
		byte[] b = s.getBytes(ISO_8859_1);
		out.write(b, 0, b.length);
	}

	// ---- reading back

	/** Text of object num from "num 0 obj" to "endobj", located through the xref table. */
	public static String objText(byte[] pdf, int num) {
		String s = new String(pdf, ISO_8859_1);
		int xref = Integer.parseInt(s.replaceAll("(?s).*startxref\\s+(\\d+)\\s+%%EOF\\s*$", "$1"));
		String entry = s.substring(xref).split("\n")[2 + num];
		int offset = Integer.parseInt(entry.substring(0, 10));
		assertTrue(entry, s.startsWith(num + " 0 obj", offset));
		return s.substring(offset, s.indexOf("endobj", offset));
	}

	/** Raw stream data of object num, /Length bytes. */
	public static byte[] streamData(byte[] pdf, int num) {
		String obj = objText(pdf, num);
		String s = new String(pdf, ISO_8859_1);
		int start = s.indexOf(obj) + obj.indexOf("stream\n") + 7;
		int length = Integer.parseInt(field(obj, "Length", "(\\d+)"));
		assertTrue(s.startsWith("\nendstream", start + length));
		return Arrays.copyOfRange(pdf, start, start + length);
	}

	public static String field(String text, String key, String valuePattern) {
		Matcher m = Pattern.compile("/" + key + "\\s*" + valuePattern).matcher(text);
		assertTrue(key + " in " + text, m.find());
		return m.group(1);
	}

	public static byte[] hexField(String text, String key) {
		return hex(field(text, key, "<([0-9a-fA-F]*)>"));
	}

	// ---- standard security handler (RC4)

	/** Algorithm 2: file key from the user password, EncryptMetadata true. */
	public static byte[] fileKey(byte[] pw, byte[] o, int p, byte[] id, int r, int bytes) throws Exception {
		byte[] h = md5(pad(pw), o, new byte[] {(byte)p, (byte)(p >> 8), (byte)(p >> 16), (byte)(p >> 24)}, id);
		if (r >= 3) {
			for (int i = 0; i < 50; i++) {
				h = md5(Arrays.copyOf(h, bytes));
			}
		}
		return Arrays.copyOf(h, r == 2 ? 5 : bytes);
	}

	/** Algorithm 1: key of one object, generation 0. */
	public static byte[] objKey(byte[] fileKey, int num) throws Exception {
		byte[] h = md5(fileKey, new byte[] {(byte)num, (byte)(num >> 8), (byte)(num >> 16), 0, 0});
		return Arrays.copyOf(h, Math.min(fileKey.length + 5, 16));
	}

	/** Algorithm 3: O from the owner and user passwords. */
	public static byte[] oValue(byte[] owner, byte[] user, int r, int bytes) throws Exception {
		byte[] h = md5(pad(owner));
		if (r >= 3) {
			for (int i = 0; i < 50; i++) {
				h = md5(h);
			}
		}
		byte[] key = Arrays.copyOf(h, r == 2 ? 5 : bytes);
		byte[] o = rc4(key, pad(user));
		return r >= 3 ? xorPasses(key, o) : o;
	}

	/** Algorithms 4 and 5: U. */
	public static byte[] uValue(byte[] fileKey, int r, byte[] id) throws Exception {
		if (r == 2) {
			return rc4(fileKey, PAD);
		}
		return Arrays.copyOf(xorPasses(fileKey, rc4(fileKey, md5(PAD, id))), 32);
	}

	private static byte[] xorPasses(byte[] key, byte[] data) throws Exception {
		for (int i = 1; i <= 19; i++) {
			byte[] k = key.clone();
			for (int j = 0; j < k.length; j++) {
				k[j] ^= i;
			}
			data = rc4(k, data);
		}
		return data;
	}

	private static byte[] pad(byte[] pw) {
		byte[] p = Arrays.copyOf(pw, 32);
		System.arraycopy(PAD, 0, p, pw.length, 32 - pw.length);
		return p;
	}

	public static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md.update(part);
		}
		return md.digest();
	}

	public static byte[] rc4(byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return c.doFinal(data);
	}

	public static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// ---- the test PDF of KRPDF / KRPDFX

	/**
	 * A one-page PDF encrypted with the standard RC4 handler: the contents stream (object 4, Flate
	 * with PNG Up predictor) and the name of the KRProtectLayer OCG (object 5, octal escapes).
	 */
	public static byte[] encryptedPdf(byte[] userPw, int r, int bits, String content) throws Exception {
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

	/** Checks the output's R and U for the empty user password and decrypts object 4. */
	public static byte[] readContent(byte[] pdf, int keyBytes) throws Exception {
		String enc = objText(pdf, 6);
		assertEquals("4", field(enc, "R", "(\\d+)"));
		byte[] key = fileKey(new byte[0], hexField(enc, "O"), P, ID, 4, keyBytes);
		assertArrayEquals(Arrays.copyOf(uValue(key, 4, ID), 16), Arrays.copyOf(hexField(enc, "U"), 16));
		return rc4(objKey(key, 4), streamData(pdf, 4));
	}

	public static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	public static byte[] inflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterOutputStream z = new InflaterOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** PNG Up predictor, 1 byte per pixel. */
	public static byte[] png(boolean enc, byte[] data, int columns) {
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
