package net.calmera.bookend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download a title from a web site's link (behttp / bedlct) and open a cloud title from a link (beopc). */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private BookendServer server;
  private ActivityController<MainActivity> controller;
  private List<String> errors;
  /** The sample PDF on the shelf. */
  private ContentInfo pdf;

  @Before
  public void signedIn() throws Exception {
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    controller = RunApp.launch(server);
    errors = AppHost.errors(controller.get());
    pdf = (ContentInfo) shelf().getAdapter().getItem(1);
  }

  @After
  public void stop() {
    server.stop();
  }

  private GridView shelf() {
    return controller.get().findViewById(R.id.main_thumbnail);
  }

  private void open(String link) {
    AppHost.deliver(controller, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
  }

  /** A web site's link to a file of the server (the sample PDF), with what the SDK requires of it. */
  private String webLink(String extra) {
    String file = server.apiUrl().replace("/BookEnd/", "/contents/") + pdf.contents_id.substring(0, 2) + "/" + pdf.contents_id;
    return "behttpbookend://site.example/dl?DownloadID=web-1&AuthKey=key&SiteHost=127.0.0.1&ContentsType=1"
        + "&Title=Web%20PDF&Author=Web%20Author&DistributorName=Site&ContentsURL=" + Uri.encode(file)
        + "&ThumbURL=" + Uri.encode(file + "_thumb") + extra;
  }

  private Dialog downloadDialog() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog.findViewById(R.id.new_download_btn) != null) return dialog;
    }
    return null;
  }

  private String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  @Test
  public void aWebSiteLinkOffersTheTitleAndTheServerRefusesTheSite() {
    open(webLink(""));
    Dialog dialog = downloadDialog();
    assertNotNull("dl_dialog", dialog);
    assertEquals("Title: Web PDF", text(dialog, R.id.dl_dialog_title));
    assertEquals("Author: Web Author", text(dialog, R.id.dl_dialog_author));
    assertEquals("Distributor: Site", text(dialog, R.id.dl_dialog_distribution));
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.dl_dialog_thumb).getVisibility());

    dialog.findViewById(R.id.new_download_btn).performClick();
    RunApp.settle();
    // the file comes down, then AuthWebSite is refused by design: nothing is added
    assertEquals(List.of(context.getString(R.string.be_auth_website, "75001")), errors);
    assertEquals(2, shelf().getAdapter().getCount());
  }

  @Test
  public void linksTheAppCannotTakeAreRefusedBeforeTheDialog() {
    open(webLink("").replace("DownloadID=web-1&", ""));
    open(webLink("").replace("DownloadID=web-1", "GlobalDownloadID=" + pdf.download_id));
    open(webLink("&ProductID=paid-1"));
    assertEquals(List.of("DownloadID is required.", context.getString(R.string.be_already_downloaded_error),
        "In-App Billing is not supported."), errors);
    assertNull(downloadDialog());
  }

  @Test
  public void cancelledOrOfflineTheShelfStaysAsItIs() {
    open(webLink(""));
    downloadDialog().findViewById(R.id.new_dl_cancel_btn).performClick();
    RunApp.settle();
    assertNull(downloadDialog());
    assertEquals(List.of(), errors);

    open(webLink(""));
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    downloadDialog().findViewById(R.id.new_download_btn).performClick();
    RunApp.settle();
    assertEquals(List.of("This function requires an Internet connection."), errors);
    assertEquals(2, shelf().getAdapter().getCount());
  }

  // an app-info link without a query starts as usual, with no error
  @Test
  public void anAppInfoLinkWithoutAQueryKeepsTheShelf() {
    open("beinfobookend://launcher.example/info");
    assertEquals(List.of(), errors);
    assertEquals(2, shelf().getAdapter().getCount());
  }

  // the user ID goes back only to the host of the app's server, not to any site that fires the link
  @Test
  public void anAppInfoLinkReturnsTheUserOnlyToTheServersHost() {
    String back = server.apiUrl().replace("/BookEnd/", "/back");
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    open("beinfobookend://launcher.example/info?returl=https://other.example/back");
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    open("beinfobookend://launcher.example/info?returl=" + back);
    assertEquals(back + "?be_user_id=" + Preferences.getInstance(context).getUserID() + "&be_version=1.0",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
  }

  private String cloudLink(String authID) {
    return "beopcbookend://site.example/open?DownloadID=" + pdf.download_id + "&AuthID=" + authID + "&AuthName=" + authID
        + "&AuthKey=key&SiteHost=127.0.0.1";
  }

  @Test
  public void aCloudLibraryLinkIsRefusedWithTheSite() {
    open(cloudLink("reader"));
    assertEquals(1, errors.size());
    assertTrue(errors.get(0), errors.get(0).startsWith("Error: AuthWebSite"));
    assertEquals(2, shelf().getAdapter().getCount());
  }

  @Test
  public void withoutTheSiteCheckALinkFindsTheAccountOfItsTitle() {
    // an app may hand the link on with authWebsite=false
    Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse(cloudLink("other"))).putExtra("authWebsite", false);
    AppHost.deliver(controller, other);
    AlertDialog dialog = AppHost.shown(context.getString(R.string.be_open_cloud_lib_content_title));
    assertNotNull(dialog);
    assertEquals(context.getString(R.string.be_contents_empty_library, "Sample ID", "other"),
        shadowOf(dialog).getMessage().toString());

    // the account's own title is synced and downloaded, where the licence is refused by design
    AppHost.deliver(controller, new Intent(Intent.ACTION_VIEW, Uri.parse(cloudLink("reader"))).putExtra("authWebsite", false));
    assertEquals(List.of("UpdateLicense error: status = 7"), errors);
  }
}
