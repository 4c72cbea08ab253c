package net.calmera.bookend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.calmera.bookend.activity.HelpActivity;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.activity.SettingsActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.util.Util;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the settings screen and help, each from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private BookendServer server;

  @After
  public void stopServer() {
    if (server != null) server.stop();
  }

  private ActivityController<MainActivity> start(File data) throws IOException {
    server = BookendServer.start(0, data);
    return RunApp.launch(server);
  }

  private ActivityController<MainActivity> start() throws IOException {
    return start(new File("stubs/bookend-server/data"));
  }

  /** Opens settings from the shelf's button; the shelf goes to the background. */
  private static SettingsActivity settings(ActivityController<MainActivity> main) {
    main.get().findViewById(R.id.setting_button).performClick();
    main.pause().stop();
    return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
  }

  /** The shelf (singleTask) comes back with the intent the screen started it with. */
  private static void backToShelf(ActivityController<MainActivity> main, Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    main.restart().newIntent(intent).resume();
    RunApp.settle();
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    RunApp.settle();
  }

  private static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    RunApp.settle();
  }

  private static int shelfSize(MainActivity activity) {
    AdapterView<?> grid = activity.findViewById(R.id.main_thumbnail);
    return grid.getAdapter().getCount();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void customSignInRegistersTheCloudLibraryUnderTheEnteredID() throws Exception {
    ActivityController<MainActivity> main = start();
    assertTrue(Util.isCloudLibraryRegistered());
    assertEquals(2, shelfSize(main.get()));
    assertEquals("reader", text(settings(main), R.id.settings_account_name_value));
  }

  @Test
  public void aSignInLinkWithoutAValidTokenIsRefused() throws Exception {
    ActivityController<MainActivity> main = start();
    List<String> errors = AppHost.errors(main.get());
    AppHost.deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("bectwabookend://auth?token_id=")));
    AppHost.deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("bectwabookend://auth?token_id=0123456789abcdef")));
    assertEquals(List.of("token_id is required.", main.get().getString(R.string.be_invalid_token)), errors);
    assertEquals("reader", Util.getCloudLibraryCustomAuthIdDispName());
  }

  @Test
  public void settingsShowTheVersionAndSwitchTheReadingLog() throws Exception {
    SettingsActivity settings = settings(start());
    assertEquals("1.0", text(settings, R.id.settings_version_value));
    click(settings, R.id.logSelButtonOn);
    assertTrue(Util.isReadingLogEnabled());
    // Settings opened again shows the choice
    SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertEquals(R.id.logSelButtonOn, ((RadioGroup) again.findViewById(R.id.analyticsSegmentSwitch)).getCheckedRadioButtonId());
    click(settings, R.id.logSelButtonOff);
    assertFalse(Util.isReadingLogEnabled());
  }

  /** A title leaves the cloud library on the server (UpdateContents with Delete, as a client of the account sends it). */
  private void removeElsewhere(MainActivity activity) throws IOException {
    Preferences pref = Preferences.getInstance(activity);
    String id = ((ContentInfo) ((AdapterView<?>) activity.findViewById(R.id.main_thumbnail)).getAdapter().getItem(0)).download_id;
    HttpURLConnection http = (HttpURLConnection) new URL(server.apiUrl() + "UpdateContents").openConnection();
    http.setDoOutput(true);
    try (OutputStream out = http.getOutputStream()) {
      out.write(("LibraryID=" + pref.getLibraryID() + "&AccessCode=" + pref.getAccessCode() + "&DataCount=1&DownloadID1=" + id
          + "&Delete1=true").getBytes(StandardCharsets.UTF_8));
    }
    assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<Status>15000</Status>"));
  }

  @Test
  public void updateBringsTheShelfUpToDateOnceAMinuteHasPassed() throws Exception {
    ActivityController<MainActivity> main = start();
    removeElsewhere(main.get());

    SettingsActivity settings = settings(main);
    click(settings, R.id.settings_update_cloud_library);
    backToShelf(main, settings);
    // synced less than a minute ago: the library is not asked again
    assertEquals(2, shelfSize(main.get()));

    Preferences pref = Preferences.getInstance(main.get());
    pref.setLastSyncDate(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        .format(Instant.now().minusSeconds(120)));
    settings = settings(main);
    click(settings, R.id.settings_update_cloud_library);
    backToShelf(main, settings);
    assertEquals(1, shelfSize(main.get()));
  }

  @Test
  public void resetEmptiesTheCloudLibraryAndSyncsTheShelf() throws Exception {
    ActivityController<MainActivity> main = start();
    SettingsActivity settings = settings(main);
    click(settings, R.id.settings_reset_cloud_library);
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("reader\n"));
    confirm();
    assertEquals(settings.getString(R.string.reset_complete), ShadowToast.getTextOfLatestToast());
    backToShelf(main, settings);
    assertTrue(Util.isCloudLibraryRegistered());
    assertEquals(0, shelfSize(main.get()));
  }

  @Test
  public void aResetTheServerDoesNotAllowYetShowsItsStatus() throws Exception {
    File data = folder.newFolder("data");
    Files.writeString(new File(data, "server.properties").toPath(), "ResetStatus=22012\n");
    SettingsActivity settings = settings(start(data));
    List<String> errors = AppHost.errors(settings);
    click(settings, R.id.settings_reset_cloud_library);
    confirm();
    assertEquals(List.of(settings.getString(R.string.reset_status_22012)), errors);
    assertNull(shadowOf(settings).getNextStartedActivity());
  }

  @Test
  public void switchingSignsOutAndTheNextSignInSyncsAgain() throws Exception {
    ActivityController<MainActivity> main = start();
    SettingsActivity settings = settings(main);
    click(settings, R.id.settings_change_cloud_library);
    confirm();
    backToShelf(main, settings);
    assertFalse(Util.isCloudLibraryRegistered());

    // the sign-in prompt is up again
    RunApp.signIn(main);
    assertTrue(Util.isCloudLibraryRegistered());
    assertEquals(2, shelfSize(main.get()));
  }

  @Test
  public void offlineTheCloudLibraryButtonsOnlyAlert() throws Exception {
    SettingsActivity settings = settings(start());
    shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    for (int id : new int[] {R.id.settings_update_cloud_library, R.id.settings_change_cloud_library, R.id.settings_reset_cloud_library}) {
      click(settings, id);
      AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(text(settings, id), shadowOf(alert).getTitle().toString());
      assertEquals(settings.getString(R.string.connected), shadowOf(alert).getMessage().toString());
      alert.dismiss();
    }
    assertNull(shadowOf(settings).getNextStartedActivity());
    assertTrue(Util.isCloudLibraryRegistered());
  }

  @Test
  public void helpOpensTheHelpPageAndItsTopLinkReturnsThere() throws Exception {
    SettingsActivity settings = settings(start());
    click(settings, R.id.settings_help);
    Intent intent = shadowOf(settings).getNextStartedActivity();
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    WebView web = help.findViewById(R.id.help_webview);
    assertEquals(settings.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());
    web.loadUrl("http://docs.example/help/other.html");
    click(help, R.id.help_top_page);
    assertEquals(settings.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());
  }
}
