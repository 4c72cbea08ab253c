package net.calmera.bookend.sdk.file;

import net.calmera.krpdflib.TestPdf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static net.calmera.krpdflib.TestPdf.hex;
import static net.calmera.krpdflib.TestPdf.md5;
import static net.calmera.krpdflib.TestPdf.rc4;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KRPdfFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// For KRPDF: the content id is read from the XMP metadata's krns:cid, RC4-encrypted with
	// MD5(salt + first file ID).
	@Test
	public void contentsIdComesFromTheMetadata() throws Exception {
		byte[] id = hex("00112233445566778899aabbccddeeff");
		String salt = "c2Fs";
		byte[] key = md5(Base64.getDecoder().decode(salt), id);
		String cid = salt + Base64.getEncoder().encodeToString(rc4(key, "CID-20240001".getBytes()));
		String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF><rdf:Description>"
				+ "<krns:cid>" + cid + "</krns:cid></rdf:Description></rdf:RDF></x:xmpmeta>";
		byte[] pdf = new TestPdf()
				.obj(1, "<< /Type /Catalog /Pages 2 0 R /Metadata 3 0 R >>")
				.obj(2, "<< /Type /Pages /Kids [] /Count 0 >>")
				.obj(3, "<< /Type /Metadata /Subtype /XML /Length " + xmp.length() + " >>", xmp.getBytes())
				.finish("/Root 1 0 R /ID [<" + hex(id) + "> <" + hex(id) + ">]");
		File file = tmp.newFile("book.pdf");
		Files.write(file.toPath(), pdf);

		assertEquals("CID-20240001", KRPdfFile.getContentsID(file));
	}
}
