package net.calmera.bookend.sdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.calmera.bookend.RunApp;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.DownloadURLInfo;
import net.calmera.bookend.sdk.api.data.RegistCodeParam;
import net.calmera.bookend.sdk.api.data.SDKInfo;
import net.calmera.bookend.sdk.api.data.StoreInfo;
import net.calmera.bookend.sdk.api.param.CancelDownloadMCSParam;
import net.calmera.bookend.sdk.api.param.DebugOpsParam;
import net.calmera.bookend.sdk.api.param.DeleteUserParam;
import net.calmera.bookend.sdk.api.param.DownloadThumbnailParam;
import net.calmera.bookend.sdk.api.param.GetAuthIDParam;
import net.calmera.bookend.sdk.api.param.GetContentsParam;
import net.calmera.bookend.sdk.api.param.GetDownloadURLParam;
import net.calmera.bookend.sdk.api.param.OpenOnlineHelpParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDAtOneTimeParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDEndParam;
import net.calmera.bookend.sdk.api.param.RegistAuthIDStartParam;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.api.param.StartDownloadMCSParam;
import net.calmera.bookend.sdk.api.param.SyncWithCloudLibraryParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDEndParam;
import net.calmera.bookend.sdk.api.param.UpdateAuthIDStartParam;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.Activate2;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.Deactivate;
import net.calmera.bookend.sdk.server.api.GetUserID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.bookendserver.BookendServer;

/**
 * SDK calls that no screen reaches, made as a caller makes them after the app's start
 * (InitApp, sign-in, sync) against the replacement server; then the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    private static final File DATA = new File("stubs/bookend-server/data");

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private BookendServer server;
    private ActivityController<MainActivity> app;
    private Context context;

    private Activity launch(File data) throws IOException {
        server = BookendServer.start(0, data);
        app = RunApp.launch(server);
        context = app.get().getApplicationContext();
        return app.get();
    }

    @After
    public void stop() {
        if (app != null) app.close();
        if (server != null) server.stop();
        worker.shutdownNow();
    }

    /** Runs a call on a worker thread, as the app's tasks do. */
    private <T> T call(Callable<T> call) throws Exception {
        try {
            return worker.submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The return code of a call that fails. */
    private int code(Callable<?> c) throws Exception {
        try {
            call(c);
        } catch (BookendException e) {
            return e.getReturnCode();
        }
        fail("no error");
        return 0;
    }

    /** The PIN the server last "mailed" to the address. */
    private String mailedPin(String address) throws IOException {
        try (InputStream in = new URL(new URL(server.apiUrl()), "/outbox").openStream()) {
            String outbox = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int line = outbox.lastIndexOf(address + " ");
            assertTrue(outbox, line >= 0);
            return outbox.substring(line + address.length() + 1, line + address.length() + 6);
        }
    }

    private String authID() throws Exception {
        return call(() -> Bookend.GetAuthID(new GetAuthIDParam())).auth_id;
    }

    private Preferences prefs() {
        return Preferences.getInstance(context);
    }

    private List<ContentInfo> shelf() throws Exception {
        GetContentsParam p = new GetContentsParam();
        p.size = -1;
        p.sort_type = GetContentsParam.SORT_TYPE_TITLE_ASCENDANT;
        return Bookend.GetContents(p);
    }

    /** A caller that signs in by e-mail sets auth type 1. */
    private void useEmailSignIn() throws BookendException {
        Bookend.SetSetting(new SetSettingParam(130, "1", context));
    }

    @Test
    public void signUpByMailedPinThenChangeTheAddress() throws Exception {
        Activity activity = launch(DATA);
        useEmailSignIn();
        String user = prefs().getUserID();

        RegistAuthIDStartParam start = new RegistAuthIDStartParam();
        start.mail_address = " reader@example.com ";
        RegistAuthIDEndParam end = new RegistAuthIDEndParam();
        end.check_code = call(() -> Bookend.RegistAuthIDStart(start)).check_code;
        end.pin_code = mailedPin("reader@example.com");
        end.activity = activity;
        call(() -> { Bookend.RegistAuthIDEnd(end); return null; });
        assertEquals("reader@example.com", authID());
        assertEquals(user, prefs().getUserID());

        UpdateAuthIDStartParam update = new UpdateAuthIDStartParam();
        update.new_mail_address = "other@example.com";
        UpdateAuthIDEndParam confirm = new UpdateAuthIDEndParam();
        confirm.check_code = call(() -> Bookend.UpdateAuthIDStart(update)).check_code;
        // a PIN whose check digit is wrong is refused before the server is asked
        String pin = mailedPin("other@example.com");
        confirm.pin_code = pin.substring(0, 4) + (pin.charAt(4) - '0' + 1) % 10;
        assertEquals(102, code(() -> { Bookend.UpdateAuthIDEnd(confirm); return null; }));
        confirm.pin_code = pin;
        call(() -> { Bookend.UpdateAuthIDEnd(confirm); return null; });
        assertEquals("other@example.com", authID());
    }

    @Test
    public void signInAtOneTimeSwitchesToTheAddressUser() throws Exception {
        Activity activity = launch(DATA);
        useEmailSignIn();
        String user = prefs().getUserID();
        String accessCode = prefs().getAccessCode();

        RegistAuthIDAtOneTimeParam p = new RegistAuthIDAtOneTimeParam();
        p.mail_address = "third@example.com";
        p.activity = activity;
        call(() -> { Bookend.RegistAuthIDAtOneTime(p); return null; });
        assertNotEquals(user, prefs().getUserID());
        assertNotEquals(accessCode, prefs().getAccessCode());
        assertEquals("third@example.com", authID());
    }

    /** RegistMailAddress2 answers 71001 for an address of another user: the PIN goes to that user by BookendMail. */
    @Test
    public void anAddressInUseSignsInToItsUser() throws Exception {
        Activity activity = launch(DATA);
        useEmailSignIn();
        AppSetting s = AppSetting.getInstance();
        // another device made a user with the address
        Activate2.Param a = new Activate2.Param();
        a.libraryID = "another-device";
        Activate2.Response device = call(() -> Activate2.exec(a, s.environment, s.network_setting));
        GetUserID.Param g = new GetUserID.Param();
        g.libraryID = a.libraryID;
        g.accessCode = device.accessCode;
        g.mailAddress = "shared@example.com";
        g.create = true;
        String owner = call(() -> GetUserID.exec(g, s.environment, s.network_setting)).userID;

        RegistAuthIDStartParam start = new RegistAuthIDStartParam();
        start.mail_address = "shared@example.com";
        RegistAuthIDEndParam end = new RegistAuthIDEndParam();
        end.check_code = call(() -> Bookend.RegistAuthIDStart(start)).check_code;
        end.pin_code = mailedPin("shared@example.com");
        end.activity = activity;
        call(() -> { Bookend.RegistAuthIDEnd(end); return null; });
        assertEquals(owner, prefs().getUserID());
        assertEquals("shared@example.com", authID());
    }

    /** A ChangeUserId error other than 26011 reaches the caller and leaves the stored user as it was. */
    @Test
    public void changeUserIdRefusedKeepsTheUser() throws Exception {
        Activity activity = launch(DATA);
        String user = prefs().getUserID();
        try {
            call(() -> { ApiCommon.changeUserID("unknown-user", activity); return null; });
            fail();
        } catch (ApiErrorException e) {
            assertEquals(26001, e.getStatus());
        }
        assertEquals(user, prefs().getUserID());
    }

    @Test
    public void deleteUserStartsAsANewUser() throws Exception {
        Activity activity = launch(DATA);
        String user = prefs().getUserID();
        assertEquals(2, shelf().size());

        DeleteUserParam p = new DeleteUserParam();
        p.activity = activity;
        call(() -> { Bookend.DeleteUser(p); return null; });
        assertNotNull(prefs().getUserID());
        assertNotEquals(user, prefs().getUserID());
        assertFalse(AppSetting.getInstance().isCloudLibraryRegistered());
        assertEquals(0, shelf().size());
    }

    /** DeleteUser answered 1011 (library unknown): the data is reset behind the finish dialog. */
    @Test
    public void deleteUserOfAnUnknownLibraryResetsTheApp() throws Exception {
        Activity activity = launch(DATA);
        AppSetting s = AppSetting.getInstance();
        // the library is given up elsewhere, as ChangeCloudLibrary gives it up
        Deactivate.Param d = new Deactivate.Param();
        d.libraryID = prefs().getLibraryID();
        call(() -> Deactivate.exec(d, s.environment, s.network_setting));

        DeleteUserParam p = new DeleteUserParam();
        p.activity = activity;
        assertEquals(5, code(() -> { Bookend.DeleteUser(p); return null; }));
        RunApp.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.settle();
        assertNull(prefs().getUserID());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeList() throws Exception {
        launch(DATA);
        List<StoreInfo> stores = call(Bookend::GetStoreList);
        assertEquals(1, stores.size());
        StoreInfo store = stores.get(0);
        assertEquals("Sample Store", store.name);
        assertEquals("https://store.example/", store.url);
        assertEquals(server.apiUrl().replace("/BookEnd/", "/files/titles/sample-pdf.png"), store.image_url);
        assertEquals(1, store.type);
    }

    /** Redeem codes are licences: the server refuses them (8001), which the call reports as an invalid code. */
    @Test
    public void registCodeIsRefused() throws Exception {
        Activity activity = launch(DATA);
        RegistCodeParam p = new RegistCodeParam();
        p.activity = activity;
        p.code = "CODE-1234";
        p.name = "reader";
        try {
            call(() -> Bookend.RegistCode(p));
            fail();
        } catch (BookendException e) {
            assertEquals(BookendRegistCode.RETURN_CODE_REGIST_CODE_INVALID_CODE, e.getReturnCode());
            assertTrue(e.getErrorMessage(), e.getErrorMessage().endsWith("(Status:8001)"));
        }
    }

    @Test
    public void infoStateHelpAndDebugOps() throws Exception {
        launch(DATA);
        SDKInfo info = Bookend.GetSDKInfo();
        assertEquals("1.0.0", info.major_ver + "." + info.minor_ver + "." + info.build_num);
        assertEquals(100, Bookend.GetNetworkState());

        String help = Bookend.OpenOnlineHelp(new OpenOnlineHelpParam()).help_url;
        assertTrue(help, help.startsWith("http://help.example/support/link.php?ver="));
        assertTrue(help, help.endsWith("&custom=" + AppSetting.getInstance().custom_name));

        DebugOpsParam dump = new DebugOpsParam();
        dump.type = DebugOpsParam.TYPE_DUMP_DB_FILE;
        dump.db_file_path = folder.newFile("copy.db").getPath();
        Bookend.DebugOps(dump);
        byte[] head = new byte[15];
        System.arraycopy(Files.readAllBytes(new File(dump.db_file_path).toPath()), 0, head, 0, 15);
        assertEquals("SQLite format 3", new String(head, StandardCharsets.US_ASCII));

        String thumb = shelf().get(0).thumb_path;
        assertTrue(new File(thumb).isFile());
        DebugOpsParam delete = new DebugOpsParam();
        delete.type = DebugOpsParam.TYPE_DELETE_ALL_THUMB_FILE;
        Bookend.DebugOps(delete);
        assertFalse(new File(thumb).exists());
    }

    /** A streaming title needs its licence first, which the server refuses. */
    @Test
    public void streamingDownloadEndsInTheLicenceRefusal() throws Exception {
        File data = folder.newFolder("data");
        File titles = new File(data, "titles");
        titles.mkdir();
        Files.write(new File(titles, "comic.xml").toPath(), "<ContentsID>c1</ContentsID>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(titles, "comic.png").toPath(), new byte[] {1});
        Files.write(new File(titles, "comic.properties").toPath(),
                "File=comic.xml\nThumb=comic.png\nFileType=22\nTitle=Comic\nPageCount=1\n".getBytes(StandardCharsets.UTF_8));
        Activity activity = launch(data);
        String id = shelf().get(0).download_id;

        List<Integer> states = new ArrayList<>();
        StartDownloadMCSParam p = new StartDownloadMCSParam();
        p.activity = activity;
        p.download_id = id;
        p.callback_info = new CallbackInfo();
        p.callback_info.callback = new Callback() {
            @Override
            public void onProcess(int status, int progress, String message, Object data, Object arg) {
                states.add(status);
            }
        };
        try {
            call(() -> { Bookend.StartDownloadMCS(p); return null; });
            fail();
        } catch (BookendException e) {
            assertEquals(1, e.getReturnCode());
            assertEquals(19002, ((ApiErrorException) e.getCause()).getStatus());
        }
        assertEquals(List.of(Callback.STATUS_PRE_EXEC, Callback.STATUS_FINISH_ERROR), states);

        CancelDownloadMCSParam cancel = new CancelDownloadMCSParam();
        cancel.download_id = id;
        call(() -> { Bookend.CancelDownloadMCS(cancel); return null; });
        cancel.download_id = "unknown";
        assertEquals(100, code(() -> { Bookend.CancelDownloadMCS(cancel); return null; }));
    }

    @Test
    public void downloadUrlAndThumbnail() throws Exception {
        launch(DATA);
        ContentInfo epub = shelf().get(0);
        GetDownloadURLParam u = new GetDownloadURLParam();
        u.download_id = epub.download_id;
        DownloadURLInfo urls = call(() -> Bookend.GetDownloadURL(u));
        String prefix = server.apiUrl().replace("/BookEnd/", "/contents/") + epub.contents_id.substring(0, 2) + "/" + epub.contents_id;
        assertEquals(prefix, urls.content_url);
        assertEquals(prefix + "_thumb", urls.thumb_url);

        DownloadThumbnailParam t = new DownloadThumbnailParam();
        t.download_id = epub.download_id;
        t.overwrite = 1;
        String path = call(() -> Bookend.DownloadThumbnail(t)).thumb_path;
        assertNotEquals(epub.thumb_path, path);
        assertFalse(new File(epub.thumb_path).exists());
        assertArrayEquals(Files.readAllBytes(new File(DATA, "titles/sample-epub.png").toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, shelf().get(0).thumb_path);
    }

    /** Parameters are checked first (code 2), then that InitApp ran (code 3). */
    @Test
    public void parametersThenInitialisation() throws Exception {
        AppSetting.clear();
        List<Callable<?>> noParam = List.of(
                () -> Bookend.RegistAuthIDStart(null), () -> { Bookend.RegistAuthIDEnd(null); return null; },
                () -> { Bookend.RegistAuthIDAtOneTime(null); return null; }, () -> Bookend.UpdateAuthIDStart(null),
                () -> { Bookend.UpdateAuthIDEnd(null); return null; }, () -> Bookend.GetAuthID(null),
                () -> { Bookend.DeleteUser(null); return null; }, () -> Bookend.RegistCode(new RegistCodeParam()),
                () -> Bookend.OpenOnlineHelp(null), () -> { Bookend.DebugOps(new DebugOpsParam()); return null; },
                () -> { Bookend.StartDownloadMCS(new StartDownloadMCSParam()); return null; },
                () -> { Bookend.CancelDownloadMCS(new CancelDownloadMCSParam()); return null; },
                () -> Bookend.GetDownloadURL(new GetDownloadURLParam()), () -> Bookend.DownloadThumbnail(new DownloadThumbnailParam()));
        for (Callable<?> c : noParam) assertEquals(2, code(c));

        RegistCodeParam code = new RegistCodeParam();
        code.code = "C";
        code.name = "N";
        DebugOpsParam debug = new DebugOpsParam();
        debug.type = DebugOpsParam.TYPE_DELETE_ALL_THUMB_FILE;
        CancelDownloadMCSParam cancel = new CancelDownloadMCSParam();
        cancel.download_id = "D";
        GetDownloadURLParam url = new GetDownloadURLParam();
        url.download_id = "D";
        List<Callable<?>> notInit = List.of(
                () -> Bookend.GetAuthID(new GetAuthIDParam()), Bookend::GetStoreList, () -> Bookend.RegistCode(code),
                Bookend::GetNetworkState, () -> Bookend.OpenOnlineHelp(new OpenOnlineHelpParam()),
                () -> { Bookend.DebugOps(debug); return null; }, () -> { Bookend.CancelDownloadMCS(cancel); return null; },
                () -> Bookend.GetDownloadURL(url));
        for (Callable<?> c : notInit) assertEquals(3, code(c));
    }

    /** A title's deletion that the server could not take stays queued through a failed sync and goes with the next one. */
    @Test
    public void aDeletionTheServerMissedIsSentAtTheNextSync() throws Exception {
        launch(DATA);
        String id = shelf().get(0).download_id;
        AppSetting setting = AppSetting.getInstance();
        String url = setting.getCloudLibraryApiUrlUserStg();
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        setting.setCloudLibraryApiUrlUserStg("http://127.0.0.1:" + closed + "/BookEnd/");
        SyncWithCloudLibraryParam sync = new SyncWithCloudLibraryParam();
        sync.force_sync = true;
        call(() -> { ApiCommon.deleteContentFromCloudLibrary(id); return null; });
        assertEquals(1, code(() -> { Bookend.SyncWithCloudLibrary(sync); return null; }));

        setting.setCloudLibraryApiUrlUserStg(url);
        call(() -> { Bookend.SyncWithCloudLibrary(sync); return null; });
        // a sync from scratch does not bring the title back
        prefs().setLastSyncDate("");
        call(() -> { Bookend.SyncWithCloudLibrary(sync); return null; });
        assertEquals(1, shelf().size());
    }

    /** Without a network the calls that need the server stop with code 4 before sending anything. */
    @Test
    public void offline() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppSetting.clear();
        AppSetting.getInstance().app_context = context;
        AppSetting.getInstance().init = true;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(101, Bookend.GetNetworkState());

        RegistAuthIDStartParam start = new RegistAuthIDStartParam();
        start.mail_address = "reader@example.com";
        RegistCodeParam code = new RegistCodeParam();
        code.code = "C";
        code.name = "N";
        CancelDownloadMCSParam cancel = new CancelDownloadMCSParam();
        cancel.download_id = "D";
        List<Callable<?>> online = List.of(
                () -> Bookend.RegistAuthIDStart(start), () -> Bookend.GetAuthID(new GetAuthIDParam()),
                () -> { Bookend.DeleteUser(new DeleteUserParam()); return null; }, () -> Bookend.RegistCode(code),
                () -> { Bookend.CancelDownloadMCS(cancel); return null; });
        for (Callable<?> c : online) assertEquals(4, code(c));
    }
}
