package net.calmera.bookend;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.epubviewer.Books;
import net.calmera.bookend.epubviewer.webview.ViewerActivity;
import net.calmera.bookend.epubviewer.webview.WebAppInterface;
import net.calmera.bookend.sdk.api.LicensedTitle;
import net.calmera.bookend.sdk.util.ReadingLogUtil;
import net.calmera.bookend.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading log: the consent a signed-in user gives once, and the viewer's log that reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingLogTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private BookendServer server;

  @Before
  public void signedIn() throws Exception {
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    RunApp.launch(server).close();
  }

  @After
  public void stop() {
    server.stop();
  }

  /**
   * An EPUB with a licence on the shelf is opened, its page hands the viewer a line of the log, and the user goes
   * back to the shelf; with serverUp false the server is down by then.
   */
  private void readAnEpub(ActivityController<MainActivity> shelf, boolean serverUp) throws Exception {
    File book = Books.writeEpub(new File(context.getFilesDir(), "E1.unzip"), null);
    LicensedTitle.store(context, "E1", "6", book, null);
    shelf.get().viewContent(shelf.get(), Util.getContentInfoFromDownloadID("E1"));
    RunApp.settle();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
    shelf.pause().stop();
    ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, started).setup();
    WebAppInterface page = (WebAppInterface) shadowOf((WebView) viewer.get().findViewById(
        net.calmera.bookend.epubviewer.R.id.webView1)).getJavascriptInterface("AndroidJSInterface");
    page.readerViewCreated("true");
    page.getAnalyticsLog("2024-04-01 10:00:00,CE1,0,open,start,,1,\n");
    viewer.pause().stop().destroy();
    if (!serverUp) server.stop();
    shelf.restart().resume();
    RunApp.settle();
  }

  @Test
  public void withConsentTheViewersLogReachesTheServer() throws Exception {
    ActivityController<MainActivity> shelf = RunApp.reopen();
    assertTrue(RunApp.consent(true));
    assertTrue(Util.isReadingLogEnabled());
    readAnEpub(shelf, true);
    List<String> logs = server.readingLogs();
    assertEquals(1, logs.size());
    assertTrue(logs.get(0), logs.get(0).contains("&cid=CE1"));
    assertTrue(logs.get(0), logs.get(0).endsWith("2024-04-01 10:00:00,CE1,0,open,start,,1,\n"));
    // asked once only
    RunApp.reopen();
    assertFalse(RunApp.consent(true));
  }

  // a log that cannot be sent is kept for the next attempt
  @Test
  public void aLogTheServerDoesNotTakeIsKept() throws Exception {
    ActivityController<MainActivity> shelf = RunApp.reopen();
    assertTrue(RunApp.consent(true));
    readAnEpub(shelf, false);
    assertEquals(1, new File(ReadingLogUtil.getReadingLogDir()).listFiles().length);
  }

  @Test
  public void withoutConsentNothingIsSent() throws Exception {
    ActivityController<MainActivity> shelf = RunApp.reopen();
    assertTrue(RunApp.consent(false));
    assertFalse(Util.isReadingLogEnabled());
    readAnEpub(shelf, true);
    assertEquals(List.of(), server.readingLogs());
  }
}
