package net.calmera.bookend;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.epubviewer.webview.ViewerActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.db.table.ContentsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download behind the licence check: a web site's bedlct link to a title of the server's catalog. The test answers the
 * licence calls itself (the replacement server refuses them) and hands every other request on to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTitleTest {

  private BookendServer server;
  private HttpServer licenceDesk;

  @Before
  public void start() throws Exception {
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    licenceDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    licenceDesk.createContext("/", exchange -> {
      String api = exchange.getRequestURI().getPath();
      byte[] body = exchange.getRequestBody().readAllBytes();
      String licence = api.endsWith("/AuthWebSite") ? "<Status>75000</Status>"
          : api.endsWith("/GetLicense") ? "<Status>19000</Status><SharedDevice>-1/-1</SharedDevice><Browse>-1/-1</Browse>"
              + "<Print>-1/-1</Print><ExpiryDate>9999-12-31 23:59:59</ExpiryDate>" : null;
      byte[] reply;
      int code = 200;
      if (licence != null) {
        reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + licence + "</Response>").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
      } else {
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(server.apiUrl()), exchange.getRequestURI().toString()).openConnection();
        c.setRequestMethod(exchange.getRequestMethod());
        exchange.getRequestHeaders().forEach((name, values) -> c.setRequestProperty(name, values.get(0)));
        if (body.length > 0) {
          c.setDoOutput(true);
          try (OutputStream out = c.getOutputStream()) {
            out.write(body);
          }
        }
        code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
          reply = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", c.getContentType());
      }
      exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    licenceDesk.start();
  }

  @After
  public void stop() {
    licenceDesk.stop(0);
    server.stop();
  }

  private static GridView shelf(ActivityController<MainActivity> controller) {
    return controller.get().findViewById(R.id.main_thumbnail);
  }

  @Test
  public void aLinkedCatalogTitleIsAddedWithItsFileFactsAndOpened() {
    String desk = "http://127.0.0.1:" + licenceDesk.getAddress().getPort() + "/BookEnd/";
    ActivityController<MainActivity> controller = RunApp.launch(desk);
    List<String> errors = AppHost.errors(controller.get());
    ContentInfo epub = (ContentInfo) shelf(controller).getAdapter().getItem(0);
    String file = server.apiUrl().replace("/BookEnd/", "/contents/") + epub.contents_id.substring(0, 2) + "/" + epub.contents_id;
    AppHost.deliver(controller, new Intent(Intent.ACTION_VIEW, Uri.parse("bedlctbookend://site.example/dl?DownloadID=web-1"
        + "&AuthKey=key&SiteHost=127.0.0.1&ContentsType=6&Title=Web%20EPUB&Open=true&ContentsURL=" + Uri.encode(file)
        + "&ThumbURL=" + Uri.encode(file + "_thumb"))));
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.new_download_btn).performClick();
    RunApp.settle();

    assertEquals(List.of(), errors);
    assertEquals(3, shelf(controller).getAdapter().getCount());
    ContentInfo added = null;
    for (int i = 0; i < 3; i++) {
      ContentInfo cell = (ContentInfo) shelf(controller).getAdapter().getItem(i);
      if ("Web EPUB".equals(cell.title)) added = cell;
    }
    assertEquals(new File("stubs/bookend-server/data/titles/sample.epub").length(), added.file_size);
    assertEquals(2, ContentsTable.selectByDownloadID(RuntimeEnvironment.getApplication(), added.download_id).getPage_count());
    Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());

    // the next start syncs the shelf with the server's library, the linked title in it
    controller.close();
    List<String> later = new ArrayList<>();
    assertEquals(3, shelf(AppHost.start(server, null, later)).getAdapter().getCount());
    assertEquals(List.of(), later);
  }
}
