package net.calmera.bookend.sdk.server.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.NetworkSetting;
import net.calmera.bookend.sdk.http.HttpErrorException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server APIs through their exec, against a local server reached as environment 3
 * (the base URL set by SetSetting 141).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static final int ENV = 3;
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private HttpServer server;
    /** API name -> {status, body}; a Location header is sent for 302 */
    private final Map<String, Object[]> replies = new HashMap<>();
    private final Map<String, String> requests = new HashMap<>();
    private String lastInfoHeader;
    private final NetworkSetting noRetry = new NetworkSetting();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/BookEnd/", ex -> {
            String api = ex.getRequestURI().getPath().substring("/BookEnd/".length());
            try (InputStream in = ex.getRequestBody()) {
                requests.put(api, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            lastInfoHeader = ex.getRequestHeaders().getFirst("X-Bookend-Info");
            Object[] r = replies.get(api);
            byte[] body = (byte[]) r[1];
            if ((Integer) r[0] == 302) ex.getResponseHeaders().add("Location", new String(body, StandardCharsets.UTF_8));
            ex.sendResponseHeaders((Integer) r[0], body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        AppSetting.clear();
        AppSetting.getInstance().app_context = RuntimeEnvironment.getApplication();
        AppSetting.getInstance().setCloudLibraryApiUrlUserStg(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/BookEnd/");
        noRetry.timeout = 10;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String api, int status, String body) {
        replies.put(api, new Object[] { status, body.getBytes(StandardCharsets.UTF_8) });
    }

    private static byte[] deflate(String s) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(bos)) {
            dos.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    @Test
    public void mapStyleReplyAndStatusCheck() throws Exception {
        reply("CheckActivation", 200, XML + "\n<Response>\n  <Status>23000</Status>\n"
                + "  <StatusDescription>OK</StatusDescription>\n  <UserID>U1</UserID>\n"
                + "  <AccessCode>AC2</AccessCode>\n</Response>");
        CheckActivation.Param p = new CheckActivation.Param();
        p.libraryID = "L1";
        p.userID = "U1";
        p.accessCode = "A C";
        CheckActivation.Response res = CheckActivation.exec(p, ENV, noRetry);

        assertEquals("AC2", res.accessCode);
        assertEquals("LibraryID=L1&UserID=U1&AccessCode=A+C", requests.get("CheckActivation"));
        assertTrue(lastInfoHeader.startsWith("Bookend/"));

        reply("CheckActivation", 200, XML + "<Response><Status>23012</Status>"
                + "<StatusDescription>NG</StatusDescription></Response>");
        try {
            CheckActivation.exec(p, ENV, noRetry);
            fail();
        } catch (ApiErrorException e) {
            assertEquals(23012, e.getStatus());
        }
    }

    @Test
    public void compressedListReply() throws Exception {
        String xml = XML + "<Response><Status>11001</Status><Offset>50</Offset><Total>51</Total>"
                + "<ContentsNew><DownloadID>D1</DownloadID><FileType>6</FileType>"
                + "<Title>%E6%9C%AC+A</Title><SalesID>S1</SalesID><SalesID>S2</SalesID></ContentsNew>"
                + "<License><DownloadID>D1</DownloadID><Browse>3/5</Browse></License>"
                + "<Sales><SalesID>S1</SalesID><Title>T1</Title><Type>1</Type></Sales>"
                + "<Sales><SalesID>S2</SalesID><Title>T2</Title><DeleteFlag>true</DeleteFlag></Sales>"
                + "</Response>";
        replies.put("GetContents", new Object[] { 200, deflate(xml) });
        GetContents.Param p = new GetContents.Param();
        p.libraryID = "L1";
        p.compress = true;
        GetContents.Response res = GetContents.exec(p, ENV, noRetry);

        assertEquals(Integer.valueOf(50), res.offset);
        GetContents.ContentsNew c = res.contentsNewList.get(0);
        assertEquals("本 A", c.title);
        assertEquals(Integer.valueOf(6), c.fileType);
        assertEquals(2, c.salesIDList.size());
        assertEquals(3, res.licenseList.get(0).browse.getRemainingCount());
        // one Sales per Sales row, not one per field
        assertEquals(2, res.salesList.size());
        assertEquals("T1", res.salesList.get(0).title);
        assertTrue(res.salesList.get(1).deleteFlag);
    }

    @Test
    public void errorRowsReachTheException() throws Exception {
        reply("UpdateLicense", 200, XML + "<Response><Status>16001</Status>"
                + "<StatusDescription>partly</StatusDescription>"
                + "<Error><DownloadID>D1</DownloadID><Status>7</Status><StatusDescription>no device</StatusDescription></Error>"
                + "</Response>");
        UpdateLicense.Param p = new UpdateLicense.Param();
        p.downloadID = "D1";
        p.browse = -1;
        try {
            UpdateLicense.exec(p, ENV, noRetry);
            fail();
        } catch (ApiErrorException e) {
            assertEquals(16001, e.getStatus());
            assertEquals(1, e.getError_info().size());
            assertEquals(7, e.getError_info().get(0).status.intValue());
        }
        assertEquals("DataCount=1&DownloadID1=D1&Browse1=-1", requests.get("UpdateLicense"));
    }

    // a POST with a body that gets an HTTP error is retried and ends in that error
    @Test
    public void aPostWithABodyIsRetriedOnAFreshConnection() throws Exception {
        NetworkSetting oneRetry = new NetworkSetting();
        oneRetry.timeout = 10;
        oneRetry.retry_count = 1;
        reply("GetContents", 503, "busy");
        GetContents.Param p = new GetContents.Param();
        p.libraryID = "L1";
        try {
            GetContents.exec(p, ENV, oneRetry);
            fail();
        } catch (HttpErrorException e) {
            // the last attempt's HTTP error, not an IllegalStateException from the reused connection
        }
    }

    @Test
    public void redirectIsPostedAgainAndHttpErrorIsNoIOException() throws Exception {
        reply("GetTime", 302, "/BookEnd/GetTime2");
        reply("GetTime2", 200, XML + "<Response><Status>30000</Status><Time>2024-01-02 03:04:05</Time></Response>");
        assertEquals("2024-01-02 03:04:05", GetTime.exec(ENV, noRetry).time);

        reply("GetTime", 503, "busy");
        try {
            GetTime.exec(ENV, noRetry);
            fail();
        } catch (HttpErrorException e) {
            // the callers tell HTTP errors from transport errors (IOException)
        }
    }
}
