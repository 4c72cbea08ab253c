/*
 * Serves one book's files over HTTP on the loopback address, using NanoHTTPD. createInstance
 * starts listening on a random port straight away. The caller then supplies the root directory,
 * file type and key through setters, and those fields are read on each request. Every request must
 * carry a "token" cookie equal to this instance's random hex token. The requested path must also
 * resolve to a location inside the root directory. EPUB and WCA files are streamed unchanged.
 * KREPUB and KRWCA files are decrypted with AES-CBC, using the IV and data offset from their
 * header, unless the header reports that the file is not encrypted.
 */
package net.calmera.bookend.epubviewer.webserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.calmera.bookend.epubviewer.data.FileType;
import net.calmera.bookend.epubviewer.decryptor.EpubFileHeader;
import net.calmera.bookend.epubviewer.decryptor.NoEncryptedFileException;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.FileUtil;

public class WebServer extends NanoHTTPD {
    private String mRootDirPath;
    private int mPort;
    private FileType mFileType;
    private byte[] mKey;
    private final String mAccessToken = newAccessToken();

    /*=============================================================
     *
     * FACTORY
     *
     =============================================================*/
    public static WebServer createInstance() {
        // nextInt(65535) picks a port from 0 to 65534. Each failed bind, such as a port already in
        // use, is logged and another port is tried; the loop ends only when a server starts.
        while (true) {
            try {
                int port = new Random().nextInt(65535);
                WebServer server = new WebServer(port);
                // The port is read back with getListeningPort rather than taken from the random
                // number, because a request for port 0 lets the system choose the actual port.
                server.setPort(server.getListeningPort());
                return server;
            } catch (IOException e) {
                Logput.e(e.getMessage(), e);
            }
        }
    }

    private WebServer(int port) throws IOException {
        super("127.0.0.1", port);
        this.start(5000, false); // timeout: 5秒, デーモンスレッドにはしない
    }

    /**
     * 32 random bytes become 64 lowercase hex characters. The mask b & 0xff turns a negative byte
     * into 0..255, so -1 prints as "ff" rather than a sign-extended value.
     */
    private static String newAccessToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }


    /*=============================================================
     *
     * GETTER/SETTER
     *
     =============================================================*/
    public void setRootDirPath(String rootDirPath) {
        mRootDirPath = rootDirPath;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType fileType) {
        mFileType = fileType;
    }

    public byte[] getKey() {
        return mKey;
    }

    public void setKey(byte[] key) {
        mKey = key;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /*=============================================================
     *
     * OVERRIDE METHOD
     *
     =============================================================*/
    @Override
    public Response serve(IHTTPSession session) {
        Logput.v("url=" + session.getUri());
        Logput.v("headers=" + session.getHeaders());
        try {
            // Calling equals on the token tolerates a missing cookie: a null value just fails the
            // comparison and returns 403, with the URI as the body.
            if (!mAccessToken.equals(session.getCookies().read("token"))) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", session.getUri());
            }
            File file = new File(mRootDirPath, session.getUri());
            Logput.v("file=" + file.getAbsolutePath());
            // ルートディレクトリ外のファイルは返さない
            String rootPath = new File(mRootDirPath).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(rootPath)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", session.getUri());
            }
            if (!file.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", session.getUri());
            }
            return this.getResponseFromFile(file);
        } catch (Throwable e) {
            Logput.e(e.getMessage(), e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
    }

    private Response getResponseFromFile(File file) throws Exception {
        String mime = FileUtil.getMimeType(file);
        // If no file type was set, the switch on null throws, and serve() turns that into a 500.
        switch (mFileType) {
        case EPUB:
        case WCA:
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        case KREPUB:
        case KRWCA:
            try {
                // The header is parsed from its own stream, which is closed before the file is
                // read again for the payload.
                EpubFileHeader header = new EpubFileHeader();
                FileInputStream headerStream = new FileInputStream(file);
                try {
                    header.init(headerStream);
                } finally {
                    headerStream.close();
                }
                SecretKeySpec keySpec = new SecretKeySpec(mKey, "AES");
                IvParameterSpec paramSpec = new IvParameterSpec(header.getIv());
                // doFinal decrypts the whole payload in memory, starting at the header's offset,
                // and strips the PKCS5 padding. With a wrong key it usually fails on the padding,
                // which surfaces as a 500.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
                byte[] data = cipher.doFinal(FileUtil.readFileData(file, 4 * 1024, header.getOffset()));
                return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
            } catch (NoEncryptedFileException notUsed) {
                // When the header code reports the file is not encrypted, the raw file is sent
                // just as it is for EPUB and WCA.
                return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
            }
        default:
            // Types not listed above throw an error, which reaches the client as a 500.
            throw new IllegalArgumentException("file type: " + mFileType + " is not supported here.");
        }
    }
}
