package net.calmera.bookend.epubviewer;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.calmera.bookend.epubviewer.webview.ViewerActivity;

/**
 * Small books for the viewer tests, written as the SDK leaves them on disk (an unzipped folder,
 * the members of an encrypted one each with their own header), and the SDK's part in opening them.
 */
public class Books {
    /** The tests' own content key (AES-128). */
    public static final byte[] KEY = "test-content-key".getBytes(StandardCharsets.UTF_8);
    public static final String CHAPTER = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Hello</p></body></html>";
    static final String CONTAINER = "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>";
    static final String OPF = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
            + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine><itemref idref=\"c1\"/></spine></package>";

    /**
     * Writes the EPUB folder; with a signature the OPF and the chapter are encrypted with KEY
     * (container.xml stays plain, as the streaming reader reads it plain).
     */
    public static File writeEpub(File dir, byte[] signature) throws Exception {
        write(new File(dir, "META-INF/container.xml"), CONTAINER.getBytes(StandardCharsets.UTF_8), null);
        write(new File(dir, "OEBPS/content.opf"), OPF.getBytes(StandardCharsets.UTF_8), signature);
        write(new File(dir, "OEBPS/ch1.xhtml"), CHAPTER.getBytes(StandardCharsets.UTF_8), signature);
        return dir;
    }

    public static void write(File file, byte[] data, byte[] signature) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), signature == null ? data : encrypt(data, signature));
    }

    /**
     * The header EpubFileHeader reads (little-endian): 8-byte signature, offset, size, for KRWCA one
     * more int, 4-byte extension, IV size and IV, metadata count and entries; then the AES body.
     */
    static byte[] encrypt(byte[] plain, byte[] signature) throws Exception {
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        boolean krwca = signature == net.calmera.bookend.epubviewer.decryptor.EpubFileHeader.KRWCA_FILE_SIGNATURE;
        int headerSize = 8 + 4 + 4 + (krwca ? 4 : 0) + 4 + 2 + iv.length + 1 + 4 + 4 + 2;
        ByteBuffer b = ByteBuffer.allocate(headerSize + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(signature).put((byte) 0).putInt(headerSize).putInt(plain.length);
        if (krwca) b.putInt(0);
        b.put("xhtm".getBytes(StandardCharsets.US_ASCII)).putShort((short) iv.length).put(iv);
        b.put((byte) 1).put("TEST".getBytes(StandardCharsets.US_ASCII)).putInt(2).put(new byte[]{7, 7});
        return b.put(body).array();
    }

    /** The Intent BookendStartViewContentImpl.openByReadiumJSViewer builds (annotation flags on, reading log on). */
    public static Intent viewerIntent(Context context, String epubPath, int fileType, File settingFile, File cacheDir, File logFile) {
        Intent intent = new Intent(context, ViewerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("epubPath", epubPath);
        intent.putExtra("fileType", fileType);
        intent.putExtra("settingPath", settingFile.getAbsolutePath());
        intent.putExtra("cacheDirPath", cacheDir.getAbsolutePath());
        intent.putExtra("hidePageOnToc", false);
        intent.putExtra("hidePageOnBookmark", false);
        intent.putExtra("hidePageOnSearchResult", false);
        intent.putExtra("enableFreehandDrawing", true);
        intent.putExtra("enableTextMarker", true);
        intent.putExtra("enableTextToSpeech", true);
        intent.putExtra("showToolbarButtonTitle", true);
        intent.putExtra("pageAnimationType", 1);
        intent.putExtra("pagePositionType", 1);
        intent.putExtra("enableAnalyticsLog", true);
        intent.putExtra("analyticsLogFilePath", logFile.getAbsolutePath());
        if (fileType == 7 || fileType == 33) {
            intent.putExtra("key", KEY);
        }
        intent.putExtra("title", "A Book");
        intent.putExtra("author", "An Author");
        intent.putExtra("distributor", "A Shop");
        return intent;
    }

    /** GET as the page would: the body on 200, else "HTTP <code>". */
    public static String get(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        return read(c.getInputStream());
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** A distribution server for streaming books: serves dir's files on 127.0.0.1. */
    public static HttpServer serve(File dir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File f = new File(dir, exchange.getRequestURI().getPath());
            byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(f.isFile() ? 200 : 404, head ? -1 : data.length);
            if (!head) exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        return server;
    }
}
