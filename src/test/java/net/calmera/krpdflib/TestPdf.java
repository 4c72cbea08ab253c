package net.calmera.krpdflib;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertTrue;

/**
 * Writes small PDFs (classic xref) and reads objects back through the xref table, and does the
 * standard security handler's RC4 algorithms on its own with the JDK's MD5 and ARCFOUR.
 */
public class TestPdf {
	static final byte[] PAD = hex("28bf4e5e4e758a4164004e56fffa01082e2e00b6d0683e802f0ca9fe6453697a");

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
}
