/*
 * A replacement for the Bookend API server, written from the client's own requests and parsers
 * (sdk/server/api/*, sdk/http/HttpRequest, sdk/server/BookendServerResponse). It is not the real
 * server: it serves a small cloud library read from a data folder, keeps what clients send in
 * memory, gives sign-in a plain stand-in, hands out no licence and no key, and refuses every
 * licence API.
 */
package stubs.bookendserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The server. APIs are POSTed to {@link #apiUrl()} + name; content files, thumbnails and other
 * data files are fetched by GET from the same host. Data folder layout (UTF-8 properties files,
 * keys are the reply tag names, "{server}" in a value becomes http://127.0.0.1:port):
 * server.properties; titles/NAME.properties with File and Thumb beside it; labels/ID.properties;
 * sales/ID.properties; messages/ID.properties; stores/N.properties; optional stamps.zip.
 */
public class BookendServer {

    /** Tags of a title, in the order of a ContentsNew row of GetContents. */
    private static final List<String> TITLE_TAGS = Arrays.asList("DownloadID", "ContentsID", "FileType", "Product",
            "Title", "Author", "Keywords", "DistributorName", "DistributorURL", "FileSize", "OriginalFileName",
            "PageCount", "CRC32", "DownloadDate", "LastAccessDate", "LastModify", "LabelID", "NavigateMessage",
            "NavigateUrl", "SalesID", "ContentsURL", "ThumbURL", "ViewerType", "Annotation", "TitleKana", "AuthorKana",
            "Param1", "Param2", "Param3", "Param4", "Param5", "LoggingTag");
    /** The leaves of GetContentsInfo: a title without its ids, dates and per-user fields. */
    private static final List<String> INFO_TAGS = Arrays.asList("FileType", "Product", "Title", "Author", "Keywords",
            "DistributorName", "DistributorURL", "FileSize", "OriginalFileName", "PageCount", "CRC32", "ContentsURL",
            "ThumbURL", "ViewerType", "Annotation", "TitleKana", "AuthorKana",
            "Param1", "Param2", "Param3", "Param4", "Param5");
    /** The facts of a title's file, which the server computes from its data. */
    private static final List<String> FILE_TAGS = Arrays.asList("FileSize", "OriginalFileName", "PageCount", "CRC32",
            "ContentsURL", "ThumbURL");
    private static final List<String> USER_INFO_TAGS = Arrays.asList("DownloadDate", "LastAccessDate", "LastModify",
            "LabelID", "NavigateMessage", "NavigateUrl", "LoggingTag");
    private static final List<String> LABEL_TAGS = Arrays.asList("LabelID", "Name", "LastModify", "DeleteFlag");
    private static final List<String> SALES_TAGS = Arrays.asList("SalesID", "Title", "Type", "SalesURL", "IconURL",
            "DeleteFlag");
    /** MessageID comes first: the client starts a new message at each MessageID. */
    private static final List<String> MESSAGE_TAGS = Arrays.asList("MessageID", "Priority", "Title", "MessageText",
            "NavigationURL", "NavigationTitle", "ImageURL1", "LinkURL1", "ImageURL2", "LinkURL2", "ImageURL3",
            "LinkURL3", "ImageURL4", "LinkURL4", "ImageURL5", "LinkURL5", "NoticeDate");
    private static final List<String> STORE_TAGS = Arrays.asList("StoreName", "StoreURL", "StoreImageURL", "StoreType");

    /** Dates of the protocol: UTC, second resolution, so that they compare as strings. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String API_PATH = "/BookEnd/";

    private HttpServer server;
    private ExecutorService executor;
    /** http://127.0.0.1:port */
    private String base;
    private File dataDir;

    // The data folder
    private Map<String, String> settings;
    /** Titles by ContentsID. */
    private final Map<String, Title> titles = new LinkedHashMap<>();
    private Map<String, Map<String, String>> labels, sales, messages, stores;

    // What clients made and sent (guarded by this)
    private final Map<String, Library> libraries = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** PINs waiting for BookendPIN2, by CheckCode. */
    private final Map<String, Mail> mails = new HashMap<>();
    /** Mails the server would have sent: "address PIN". */
    private final List<String> outbox = new ArrayList<>();
    /** Custom sign-in: tokens of the sign-in page by token, and the users of its IDs by AuthID. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> customUsers = new HashMap<>();
    private final List<String> readingLogs = new ArrayList<>();

    private static class Title {
        final Map<String, String> tags = new HashMap<>();
        File file, thumb;
    }

    /** A title in a user's cloud library. */
    private static class Entry {
        final Map<String, String> tags = new HashMap<>();
        boolean deleted;
        byte[] annotation;
        String annotationUpdated;
    }

    private static class User {
        final String id;
        String mail;
        final Map<String, Entry> titles = new LinkedHashMap<>();
        final Map<String, Map<String, String>> labels = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static class Library {
        String userID, accessCode;
    }

    private static class Mail {
        String userID, address, pin;
    }

    /**
     * Starts the server on 127.0.0.1.
     * @param port port, 0 for a free one
     * @param dataDir data folder, or null for the system property bookend.server.data or else
     *                stubs/bookend-server/data
     */
    public static BookendServer start(int port, File dataDir) throws IOException {
        BookendServer s = new BookendServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
        s.load(dataDir != null ? dataDir : new File(System.getProperty("bookend.server.data", "stubs/bookend-server/data")));
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bookend-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** The base URL of the APIs, for BookendServerUrl case 3 (prefs "Settings" / CustomerStgApiUrl). */
    public String apiUrl() {
        return base + API_PATH;
    }

    /** The reading logs received, inflated, in arrival order. */
    public synchronized List<String> readingLogs() {
        return new ArrayList<>(readingLogs);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: arguments port (default 0) and data folder. */
    public static void main(String[] args) throws IOException {
        BookendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Bookend API replacement server: " + s.apiUrl() + " (data: " + s.dataDir.getAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------------------------------------
    // Data folder

    private void load(File dir) throws IOException {
        dataDir = dir;
        settings = props(new File(dir, "server.properties"));
        for (Map<String, String> p : records("titles", null).values()) {
            Title t = new Title();
            t.file = new File(dir, "titles/" + p.remove("File"));
            t.thumb = new File(dir, "titles/" + p.remove("Thumb"));
            byte[] data = Files.readAllBytes(t.file.toPath());
            // the ContentsID of a plain file is its MD5, as the client computes it
            String id = md5(data);
            CRC32 crc = new CRC32();
            crc.update(data);
            t.tags.putAll(p);
            t.tags.put("ContentsID", id);
            t.tags.put("FileSize", String.valueOf(data.length));
            t.tags.put("OriginalFileName", t.file.getName());
            t.tags.put("CRC32", String.format("%08x", crc.getValue()));
            t.tags.putIfAbsent("DownloadDate", p.get("LastModify"));
            t.tags.put("ContentsURL", base + "/contents/" + id.substring(0, 2) + "/" + id);
            t.tags.put("ThumbURL", base + "/contents/" + id.substring(0, 2) + "/" + id + "_thumb");
            titles.put(id, t);
        }
        labels = records("labels", "LabelID");
        sales = records("sales", "SalesID");
        messages = records("messages", "MessageID");
        stores = records("stores", null);
    }

    /** The records KIND/ID.properties in name order; idTag, if given, gets the file name. */
    private Map<String, Map<String, String>> records(String kind, String idTag) throws IOException {
        Map<String, Map<String, String>> m = new TreeMap<>();
        File[] files = new File(dataDir, kind).listFiles((d, n) -> n.endsWith(".properties"));
        if (files != null) {
            for (File f : files) {
                String id = f.getName().substring(0, f.getName().length() - ".properties".length());
                Map<String, String> p = props(f);
                if (idTag != null) p.put(idTag, id);
                m.put(id, p);
            }
        }
        return m;
    }

    private Map<String, String> props(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), UTF_8)) {
                p.load(r);
            }
        }
        Map<String, String> m = new HashMap<>();
        for (String k : p.stringPropertyNames()) m.put(k, p.getProperty(k).replace("{server}", base));
        m.putIfAbsent("LastModify", DATE.format(Instant.ofEpochMilli(f.lastModified())));
        return m;
    }

    /** The user with this id; a new user gets the data folder's library and labels. */
    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            for (Title t : titles.values()) {
                Entry e = new Entry();
                e.tags.putAll(t.tags);
                e.tags.put("DownloadID", md5((id + "/" + t.tags.get("ContentsID")).getBytes(UTF_8)));
                u.titles.put(e.tags.get("DownloadID"), e);
            }
            for (Map.Entry<String, Map<String, String>> l : labels.entrySet()) u.labels.put(l.getKey(), new HashMap<>(l.getValue()));
            users.put(id, u);
        }
        return u;
    }

    private User userByMail(String address) {
        for (User u : users.values()) if (u.mail != null && u.mail.equalsIgnoreCase(address)) return u;
        return null;
    }

    /** Makes a PIN for the address (it is "mailed" to the outbox) and returns its CheckCode. */
    private String mail(String userID, String address) {
        Mail m = new Mail();
        m.userID = userID;
        m.address = address;
        int[] n = new int[4];
        for (int i = 0; i < 4; i++) n[i] = RANDOM.nextInt(10);
        // the last digit is the check digit that BookendUtil.check_pin expects
        int c = (digitSum(n[3] * 2) + n[2] + digitSum(n[1] * 2) + n[0]) % 10;
        m.pin = "" + n[0] + n[1] + n[2] + n[3] + (c == 0 ? 0 : 10 - c);
        String checkCode = newId(8);
        mails.put(checkCode, m);
        outbox.add(address + " " + m.pin);
        System.out.println("Bookend API replacement server: PIN " + m.pin + " for " + address);
        return checkCode;
    }

    private static int digitSum(int n) {
        return n / 10 + n % 10;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.startsWith(API_PATH) && "POST".equals(ex.getRequestMethod())) {
                byte[] reply;
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    reply = api(path.substring(API_PATH.length()), body, ex.getRequestHeaders().getFirst("X-Bookend-Info"));
                }
                if (reply == null) send(ex, 404, "text/plain", "unknown API".getBytes(UTF_8));
                else send(ex, 200, reply[0] == '<' ? "text/xml; charset=UTF-8" : reply[0] == '{' ? "application/json" : "application/octet-stream", reply);
            } else if (get && path.startsWith("/contents/")) {
                // ContentsURL / ThumbURL, and the fallback URLs of BookendUtil.getS3URL
                String name = path.substring(path.lastIndexOf('/') + 1);
                boolean thumb = name.endsWith("_thumb");
                Title t = titles.get(thumb ? name.substring(0, name.length() - "_thumb".length()) : name);
                if (t == null) send(ex, 404, "text/plain", "no such content".getBytes(UTF_8));
                else send(ex, 200, "application/octet-stream", Files.readAllBytes((thumb ? t.thumb : t.file).toPath()));
            } else if (get && path.startsWith("/files/")) {
                File f = new File(dataDir, path.substring("/files/".length())).getCanonicalFile();
                if (!f.isFile() || !f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator)) send(ex, 404, "text/plain", "no such file".getBytes(UTF_8));
                else send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else if (get && path.equals("/customauth")) {
                send(ex, 200, "text/html; charset=UTF-8", customAuthPage(form(ex.getRequestURI().getRawQuery())).getBytes(UTF_8));
            } else if (get && path.equals("/outbox")) {
                synchronized (this) {
                    send(ex, 200, "text/plain; charset=UTF-8", String.join("\n", outbox).getBytes(UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /**
     * The custom sign-in site (GetAuthenticationSiteList's CustomAuthURL): asks for an ID, then
     * hands a token back to the app through bectwa&lt;custom name&gt;://auth?token_id=...
     */
    private String customAuthPage(Map<String, String> q) {
        String app = q.getOrDefault("app", "");
        String name = q.get("name");
        if (name == null || name.isEmpty()) {
            return "<html><body><form action=\"/customauth\"><input type=\"hidden\" name=\"app\" value=\"" + escape(app)
                    + "\"/>ID: <input name=\"name\"/> <input type=\"submit\" value=\"Sign in\"/></form></body></html>";
        }
        String token = newId(16);
        synchronized (this) {
            tokens.put(token, name);
        }
        String link = escape("bectwa" + app + "://auth?token_id=" + token);
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + link + "\"/></head><body><a href=\"" + link
                + "\">" + link + "</a></body></html>";
    }

    // ---------------------------------------------------------------------------------------------
    // APIs

    /** Answers one API call; null for an unknown API. */
    private byte[] api(String api, byte[] body, String info) throws IOException {
        if (api.equals("SendReadingLog")) {
            // the reading-log URL of environment 3 (setting 408) points here: a zlib-deflated log file
            readingLogs.add(new String(new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes(), UTF_8));
            return "OK".getBytes(UTF_8);
        }
        // UpdateAnnotationData sends the form, a line feed and the zip
        int lf = api.equals("UpdateAnnotationData") ? indexOf(body, (byte) '\n') : -1;
        Map<String, String> p = form(new String(body, 0, lf < 0 ? body.length : lf, UTF_8));
        byte[] zip = lf < 0 ? null : Arrays.copyOfRange(body, lf + 1, body.length);

        Library l = libraries.get(p.get("LibraryID"));
        // the library of the request, when LibraryID and AccessCode match
        Library lib = l != null && l.accessCode.equals(p.get("AccessCode")) ? l : null;
        User user = lib != null ? user(lib.userID) : null;
        String now = DATE.format(Instant.now());
        String since = p.get("LastSyncDate");
        Xml x;
        switch (api) {
            // Activation and sign-in: a plain stand-in that issues ids
            case "Activate2" -> {
                if (!p.containsKey("LibraryID")) x = new Xml(false, 20001, "LibraryID is required");
                else {
                    l = new Library();
                    // ResetCloudLibrary activates again with its user ID
                    l.userID = user(p.containsKey("UserID") ? p.get("UserID") : newId(8)).id;
                    l.accessCode = newId(16);
                    libraries.put(p.get("LibraryID"), l);
                    x = new Xml(false, 20000, "OK").add("UserID", l.userID).add("AccessCode", l.accessCode);
                }
            }
            case "CheckActivation" -> x = lib == null || !lib.userID.equals(p.get("UserID")) ? unknown(false, 23011)
                    : new Xml(false, 23000, "OK").add("UserID", lib.userID).add("AccessCode", lib.accessCode);
            case "Deactivate" -> x = libraries.remove(p.get("LibraryID")) == null ? unknown(false, 21011) : new Xml(false, 21000, "OK");
            case "Reset" -> {
                if (l == null) x = unknown(false, 22011);
                // server.properties may refuse resets with a fixed status (ResetStatus=22012: not available yet)
                else if (settings.containsKey("ResetStatus")) x = new Xml(false, Integer.parseInt(settings.get("ResetStatus")), "Reset is not available");
                else {
                    User u = user(l.userID);
                    for (Entry e : u.titles.values()) {
                        if (!e.deleted) {
                            e.deleted = true;
                            e.tags.put("LastModify", now);
                        }
                    }
                    for (Map<String, String> label : u.labels.values()) {
                        label.put("DeleteFlag", "true");
                        label.put("LastModify", now);
                    }
                    x = new Xml(false, 22000, "OK");
                }
            }
            case "ChangeUserId" -> {
                if (l == null) x = unknown(false, 26011);
                else if (!users.containsKey(p.get("NewUserID"))) x = new Xml(false, 26001, "Unknown NewUserID");
                else {
                    l.userID = p.get("NewUserID");
                    l.accessCode = newId(16);
                    x = new Xml(false, 26000, "OK").add("AccessCode", l.accessCode);
                }
            }
            case "client/api/v1.0/GetUserID" -> {
                User u = userByMail(p.get("MailAddress"));
                if (lib == null) x = unknown(false, 82011);
                else if (u != null) x = new Xml(false, 82000, "OK").add("UserID", u.id);
                else if (!"true".equals(p.get("Create")) || p.get("MailAddress") == null) x = new Xml(false, 82002, "Unknown MailAddress");
                else {
                    u = user(newId(8));
                    u.mail = p.get("MailAddress");
                    x = new Xml(false, 82001, "Created").add("UserID", u.id);
                }
            }
            case "RegistMailAddress2" -> {
                User u = users.get(p.get("UserID"));
                User owner = userByMail(p.get("MailAddress"));
                if (u == null || p.get("MailAddress") == null) x = new Xml(false, 71002, "Unknown UserID");
                else if (owner != null && owner != u) x = new Xml(false, 71001, "The mail address is in use");
                else x = new Xml(false, 71000, "OK").add("CheckCode", mail(u.id, p.get("MailAddress")))
                            .add("UserID", u.id).add("MailAddress", p.get("MailAddress"));
            }
            case "BookendMail" -> {
                User owner = userByMail(p.get("MailAddress"));
                x = owner == null ? new Xml(false, 73001, "Unknown MailAddress")
                        : new Xml(false, 73000, "OK").add("CheckCode", mail(owner.id, owner.mail));
            }
            case "BookendPIN2" -> {
                Mail m = mails.get(p.get("CheckCode"));
                if (m == null || !m.pin.equals(p.get("PIN"))) x = new Xml(false, 60001, "Wrong PIN or CheckCode");
                else {
                    mails.remove(p.get("CheckCode"));
                    user(m.userID).mail = m.address;
                    x = new Xml(false, 60000, "OK").add("UserID", m.userID).add("PIN", m.pin);
                }
            }
            case "CheckMailAddress" -> {
                User u = users.get(p.get("UserID"));
                x = u == null || u.mail == null ? new Xml(false, 70001, "No mail address")
                        : new Xml(false, 70000, "OK").add("MailAddress", u.mail);
            }
            case "GetAuthenticationSiteList" -> {
                // the custom name of the app, from X-Bookend-Info "Bookend/version (custom name)"
                String app = info != null && info.indexOf('(') > 0 ? info.substring(info.indexOf('(') + 1, info.lastIndexOf(')')) : "";
                String url = base + "/customauth?app=" + URLEncoder.encode(app, UTF_8);
                x = new Xml(false, 92100, "OK").add("CustomAuthURL", url).add("CustomAuthURLTest", url)
                        .add("CustomAuthUserName", settings.get("CustomAuthUserName"))
                        .add("CustomAuthUserNameJA", settings.get("CustomAuthUserNameJA"));
            }
            case "UseCustomAuthToken" -> {
                String authID = tokens.remove(p.get("Token"));
                x = authID == null ? new Xml(false, 47020, "Invalid token")
                        : new Xml(false, 47000, "OK").add("UserID", user(customUsers.computeIfAbsent(authID, k -> newId(8))).id)
                                // the client keeps AuthID as "owner-ID" and matches beopc links' AuthID against it so
                                .add("AuthID", p.get("OwnerID") + "-" + authID).add("AuthName", authID);
            }
            case "client/user/v1/delete" -> {
                if (lib == null || !lib.userID.equals(p.get("UserID"))) return json(1011, "Unknown library");
                libraries.remove(p.get("LibraryID"));
                users.remove(lib.userID);
                if (!"true".equals(p.get("KeepUserID"))) customUsers.values().remove(lib.userID);
                return json(0, "OK");
            }

            // Licences: always refused
            case "GetLicense" -> x = new Xml(false, 19002, "No licence is handed out by this server");
            case "UpdateLicense" -> x = new Xml(true, 16001, "Refused").open("Error").add("DownloadID", p.get("DownloadID1"))
                    .add("Status", "7").add("StatusDescription", "No licence is handed out by this server").close("Error");
            case "AuthWebSite" -> x = new Xml(false, 75001, "Web sites are not authorised by this server");
            case "owner/redeem/v1/register" -> {
                return json(8001, "Redeem codes are not accepted by this server");
            }

            // Infrastructure
            // server.properties may fix the answer (Time=yyyy-MM-dd HH:mm:ss) to try the client's clock check
            case "GetTime" -> x = new Xml(false, 30000, "OK").add("Time", settings.getOrDefault("Time", now));
            case "GetVersion" -> x = new Xml(false, 40000, "OK").add("Version", settings.getOrDefault("Version", p.get("Version")))
                    .add("ReferURL", settings.get("ReferURL")).add("DownloadURL", settings.get("DownloadURL"))
                    .add("ForceUpdate", settings.getOrDefault("ForceUpdate", "false"));
            case "GetAwsInfo" -> {
                // the client joins BucketName + "." + S3Host into the host of its fallback URLs
                String host = base.substring("http://".length());
                x = new Xml(false, 50000, "OK").add("S3Host", host.substring(host.indexOf('.') + 1))
                        .add("BucketName", host.substring(0, host.indexOf('.'))).add("AccessID", "none");
            }
            case "GetStoreList" -> {
                x = new Xml(true, 92000, "OK");
                for (Map<String, String> s : stores.values()) x.row("store", s, STORE_TAGS);
            }

            // The cloud library
            case "GetContents" -> {
                if (user == null) x = unknown(true, 11011);
                else {
                    List<Entry> rows = new ArrayList<>();
                    for (Entry e : user.titles.values()) if (changed(since, e.tags, e.deleted)) rows.add(e);
                    int offset = Math.min(number(p.get("Offset"), 0), rows.size());
                    int end = Math.min(rows.size(), offset + number(p.get("DataMax"), 50));
                    x = new Xml(true, end < rows.size() ? 11001 : 11000, "OK").add("Offset", String.valueOf(end))
                            .add("Total", String.valueOf(rows.size())).add("LastSyncDate", now);
                    for (Entry e : rows.subList(offset, end)) {
                        if (!e.deleted) x.row("ContentsNew", e.tags, TITLE_TAGS);
                        else x.open("ContentsUpdate").add("DownloadID", e.tags.get("DownloadID")).add("ContentsID", e.tags.get("ContentsID"))
                                .add("LastModify", e.tags.get("LastModify")).add("DeleteFlag", "true").close("ContentsUpdate");
                    }
                }
            }
            case "GetContentsInfo" -> {
                Entry e = null;
                if (user != null) for (Entry c : user.titles.values()) if (p.get("ContentsID") != null && p.get("ContentsID").equals(c.tags.get("ContentsID"))) e = c;
                if (user == null) x = unknown(true, 11111);
                else if (e == null) x = new Xml(true, 11101, "Unknown ContentsID");
                else {
                    x = new Xml(true, 11100, "OK");
                    for (String tag : INFO_TAGS) x.add(tag, e.tags.get(tag));
                }
            }
            case "GetUserContentsInfo" -> {
                Entry e = user == null ? null : user.titles.get(p.get("DownloadID"));
                if (user == null) x = unknown(true, 19011);
                else if (e == null) x = new Xml(true, 19002, "Unknown DownloadID");
                else {
                    x = new Xml(true, 19000, "OK");
                    for (String tag : USER_INFO_TAGS) x.add(tag, e.tags.get(tag));
                }
            }
            case "SetContents" -> {
                // a title downloaded from a web site; its licence fields are not kept
                String id = p.get("DownloadID1");
                Entry old = user == null ? null : user.titles.get(id);
                if (user == null) x = unknown(true, 10011);
                else if (id == null || old != null && !old.deleted) x = new Xml(true, 10001, "Error").open("Error").add("DownloadID", id)
                        .add("Status", "3").add("StatusDescription", "The DownloadID is already registered").close("Error");
                else {
                    Entry e = new Entry();
                    // a title of the catalog gets the facts of its file
                    Title t = titles.get(p.get("ContentsID1"));
                    if (t != null) for (String tag : FILE_TAGS) e.tags.put(tag, t.tags.get(tag));
                    for (String tag : TITLE_TAGS) if (p.get(tag + "1") != null) e.tags.put(tag, p.get(tag + "1"));
                    if (p.get("DistributorUrl1") != null) e.tags.put("DistributorURL", p.get("DistributorUrl1"));
                    e.tags.put("LastModify", now);
                    user.titles.put(id, e);
                    if (p.get("LabelID1") != null && p.get("LabelName1") != null) {
                        Map<String, String> label = new HashMap<>();
                        label.put("LabelID", p.get("LabelID1"));
                        label.put("Name", p.get("LabelName1"));
                        label.put("LastModify", now);
                        user.labels.put(p.get("LabelID1"), label);
                    }
                    x = new Xml(true, 10000, "OK");
                }
            }
            case "UpdateContents" -> {
                Entry e = user == null ? null : user.titles.get(p.get("DownloadID1"));
                if (user == null) x = unknown(true, 15011);
                else if (e == null) x = new Xml(true, 15001, "Error").open("Error").add("DownloadID", p.get("DownloadID1"))
                        .add("Status", "2").add("StatusDescription", "Unknown DownloadID").close("Error");
                else {
                    if (p.get("LastAccessDate1") != null) e.tags.put("LastAccessDate", p.get("LastAccessDate1"));
                    if ("true".equals(p.get("Delete1"))) e.deleted = true;
                    e.tags.put("LastModify", now);
                    x = new Xml(true, 15000, "OK");
                }
            }
            case "GetLabel" -> {
                if (user == null) x = unknown(true, 12011);
                else {
                    x = new Xml(true, 12000, "OK");
                    for (Map<String, String> label : user.labels.values()) {
                        if (changed(since, label, "true".equals(label.get("DeleteFlag")))) x.row("Label", label, LABEL_TAGS);
                    }
                }
            }
            case "GetSales" -> {
                if (user == null) x = unknown(true, 13011);
                else {
                    x = new Xml(true, 13000, "OK");
                    for (Map<String, String> s : sales.values()) if (changed(since, s, "true".equals(s.get("DeleteFlag")))) x.row("Sales", s, SALES_TAGS);
                }
            }
            case "GetAppMessage" -> {
                if (user == null) x = unknown(true, 93299);
                else {
                    // Type 0: notices, 1: new functions
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> m : messages.values()) {
                        if (m.getOrDefault("Type", "0").equals(p.getOrDefault("Type", "0")) && changed(since, m, false)) rows.add(m);
                    }
                    int offset = Math.min(number(p.get("Offset"), 0), rows.size());
                    int end = Math.min(rows.size(), offset + number(p.get("DataMax"), 50));
                    x = new Xml(true, end < rows.size() ? 93201 : 93200, "OK").add("Offset", String.valueOf(end)).add("LastSyncDate", now);
                    if (end > offset) {
                        x.open("Messages");
                        for (Map<String, String> m : rows.subList(offset, end)) x.row("Message", m, MESSAGE_TAGS);
                        x.close("Messages");
                    }
                }
            }
            case "GetAnnotationData" -> {
                Entry e = user == null ? null : user.titles.get(p.get("DownloadID"));
                if (user == null) x = unknown(false, 19111);
                else if (e == null || e.annotation == null) x = new Xml(false, 19102, "No annotation data");
                else if (since != null && e.annotationUpdated.compareTo(since) <= 0) x = new Xml(false, 19101, "Not updated");
                // the annotation zip itself, not XML
                else return e.annotation;
            }
            case "UpdateAnnotationData" -> {
                Entry e = user == null ? null : user.titles.get(p.get("DownloadID"));
                if (user == null) x = unknown(false, 19211);
                else if (e == null) x = new Xml(false, 19201, "Unknown DownloadID");
                else {
                    boolean delete = "true".equals(p.get("Delete"));
                    e.annotation = delete ? null : zip;
                    e.annotationUpdated = p.getOrDefault("Updated", now);
                    x = new Xml(false, 19200, "OK");
                }
            }
            case "api/v1.0/GetAnnotationStampInfo" -> {
                // custom stamps: stamps.zip in the data folder, if there is one
                File stamps = new File(dataDir, "stamps.zip");
                if (user == null) x = unknown(false, 19411);
                else if (stamps.isFile() && (since == null || DATE.format(Instant.ofEpochMilli(stamps.lastModified())).compareTo(since) >= 0))
                    x = new Xml(false, 19400, "OK").add("DownloadURL", base + "/files/stamps.zip");
                else x = new Xml(false, 19401, "No change");
            }
            default -> {
                return null;
            }
        }
        byte[] out = x.bytes();
        if (!"true".equals(p.get("Compress"))) return out;
        // a compressed reply is a zlib stream, which the client inflates when it does not start with "<?xml"
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(bos)) {
            d.write(out);
        }
        return bos.toByteArray();
    }

    /** Whether a record goes into a reply: everything not deleted, or since the client's last sync whatever changed. */
    private static boolean changed(String since, Map<String, String> record, boolean deleted) {
        return since == null ? !deleted : record.get("LastModify").compareTo(since) >= 0;
    }

    private static Xml unknown(boolean list, int status) {
        return new Xml(list, status, "Unknown LibraryID or AccessCode");
    }

    private static byte[] json(int status, String description) {
        return ("{\"Status\":" + status + ",\"StatusDescription\":\"" + description + "\"}").getBytes(UTF_8);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /**
     * An XML reply, starting with an XML declaration and without indentation. List replies (the
     * client reads them as rows) carry URL-encoded text, which the client decodes; map replies
     * carry plain XML text.
     */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        private final boolean list;

        Xml(boolean list, int status, String description) {
            this.list = list;
            add("Status", String.valueOf(status)).add("StatusDescription", description);
        }

        Xml add(String tag, String value) {
            if (value != null && !value.isEmpty()) {
                sb.append('<').append(tag).append('>').append(list ? URLEncoder.encode(value, UTF_8) : escape(value))
                        .append("</").append(tag).append('>');
            }
            return this;
        }

        /** An element with the given tags of a record; SalesID may list several ids, comma-separated. */
        Xml row(String tag, Map<String, String> record, List<String> tags) {
            open(tag);
            for (String t : tags) {
                if (t.equals("SalesID") && record.get(t) != null) for (String id : record.get(t).split(",")) add(t, id.trim());
                else add(t, record.get(t));
            }
            return close(tag);
        }

        Xml open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        byte[] bytes() {
            return (sb + "</Response>").getBytes(UTF_8);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int indexOf(byte[] data, byte b) {
        for (int i = 0; i < data.length; i++) if (data[i] == b) return i;
        return -1;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String newId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
