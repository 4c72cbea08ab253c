package net.calmera.bookend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import net.calmera.bookend.activity.FilterActivity;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shelf's jobs, each from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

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

  private static File samples() {
    return new File("stubs/bookend-server/data");
  }

  /** A cloud library of titles "title|title kana|author[|label id]" bought in this order; label L1 is "コミック". */
  private File library(String... titles) throws IOException {
    File data = folder.newFolder("data");
    File dir = new File(data, "titles");
    dir.mkdirs();
    new File(data, "labels").mkdirs();
    Files.writeString(new File(data, "labels/L1.properties").toPath(), "Name=\\u30b3\\u30df\\u30c3\\u30af\n");
    for (int n = 1; n <= titles.length; n++) {
      String[] f = titles[n - 1].split("\\|");
      Files.writeString(new File(dir, n + ".pdf").toPath(), "%PDF-1.4 " + f[0]);
      Files.copy(new File(samples(), "titles/sample-pdf.png").toPath(), new File(dir, n + ".png").toPath());
      Properties p = new Properties();
      p.put("File", n + ".pdf");
      p.put("Thumb", n + ".png");
      p.put("FileType", "1");
      p.put("PageCount", "1");
      p.put("Title", f[0]);
      p.put("TitleKana", f[1]);
      p.put("Author", f[2]);
      p.put("LastModify", "2024-04-0" + n + " 00:00:00");
      if (f.length > 3) p.put("LabelID", f[3]);
      try (Writer w = Files.newBufferedWriter(new File(dir, n + ".properties").toPath())) {
        p.store(w, null);
      }
    }
    return data;
  }

  /** The titles the shelf shows, grid or list. */
  private static List<String> shelf(MainActivity activity) {
    AdapterView<?> view = activity.findViewById(R.id.main_thumbnail);
    if (view == null) view = activity.findViewById(R.id.main_list);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < view.getAdapter().getCount(); i++) titles.add(((ContentInfo) view.getAdapter().getItem(i)).title);
    return titles;
  }

  private static AlertDialog latestAlert() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void ok(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    RunApp.settle();
  }

  private static View firstCell(MainActivity activity) {
    return ((ViewGroup) activity.findViewById(R.id.main_thumbnail)).getChildAt(0);
  }

  @Test
  public void menuButtonSwitchesBetweenGridAndListAndTheNextStartKeepsIt() throws Exception {
    MainActivity activity = start(samples()).get();
    activity.findViewById(R.id.menu_button).performClick();
    RunApp.settle();
    assertNull(activity.findViewById(R.id.main_thumbnail));
    assertEquals(List.of("Sample EPUB", "Sample PDF"), shelf(activity));

    activity = RunApp.launch(server).get();
    assertNull(activity.findViewById(R.id.main_thumbnail));
    activity.findViewById(R.id.menu_button).performClick();
    RunApp.settle();
    assertNull(activity.findViewById(R.id.main_list));
    assertEquals(List.of("Sample EPUB", "Sample PDF"), shelf(activity));
  }

  @Test
  public void searchMatchesKanaAuthorsAndClosesBackToTheWholeShelf() throws Exception {
    MainActivity activity = start(library("Cherry|\u30c1\u30a7\u30ea\u30fc|Zed Writer", "Apple|\u30a2\u30c3\u30d7\u30eb|Yan",
        "Banana|\u30d0\u30ca\u30ca|Xu")).get();
    activity.findViewById(R.id.search_button).performClick();
    SearchView search = activity.findViewById(R.id.search_window);
    // a hiragana query finds the katakana reading
    search.setQuery("\u3070\u306a", true);
    RunApp.settle();
    assertEquals(List.of("Banana"), shelf(activity));
    search = activity.findViewById(R.id.search_window);
    search.setQuery("WRITER", true);
    RunApp.settle();
    assertEquals(List.of("Cherry"), shelf(activity));
    search = activity.findViewById(R.id.search_window);
    search.setQuery("durian", true);
    RunApp.settle();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contents_text).getVisibility());

    activity.findViewById(R.id.search_button).performClick();
    RunApp.settle();
    assertEquals(View.GONE, activity.findViewById(R.id.search_bar).getVisibility());
    assertEquals(List.of("Banana", "Apple", "Cherry"), shelf(activity));
  }

  /** Opens FilterActivity from the drawer icon, lets the user act on it and hands its result back. */
  private static void filter(MainActivity activity, int sortItem, int... clicks) {
    activity.findViewById(R.id.main_drawer_icon).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    if (sortItem >= 0) {
      filter.findViewById(R.id.filter_sort_item_layout).performClick();
      AlertDialog dialog = latestAlert();
      ((Spinner) dialog.findViewById(R.id.spinner_sort_type)).setSelection(sortItem);
      ok(dialog);
    }
    for (int id : clicks) filter.findViewById(id).performClick();
    filter.findViewById(R.id.filter_completed).performClick();
    assertTrue(filter.isFinishing());
    shadowOf(activity).receiveResult(intent, shadowOf(filter).getResultCode(), null);
    RunApp.settle();
  }

  @Test
  public void filterSortsByTitleAscendingAndKeepsTheComicLabel() throws Exception {
    MainActivity activity = start(library("Cherry|\u30c1\u30a7\u30ea\u30fc|Zed|L1", "Apple|\u30a2\u30c3\u30d7\u30eb|Yan|L1",
        "Banana|\u30d0\u30ca\u30ca|Xu")).get();
    assertEquals(List.of("Banana", "Apple", "Cherry"), shelf(activity));
    filter(activity, 1, R.id.sortAscSelButton, R.id.filter_filter_comic);
    assertEquals(List.of("Apple", "Cherry"), shelf(activity));
  }

  @Test
  public void aCategoryWithoutItsLabelShowsNoTitles() throws Exception {
    // the sample library's only label is "Samples", which no category names
    MainActivity activity = start(samples()).get();
    filter(activity, -1, R.id.filter_filter_pictures);
    assertEquals(List.of(), shelf(activity));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contents_text).getVisibility());
  }

  @Test
  public void openingATitleDownloadsItAndEndsInTheLicenceRefusal() throws Exception {
    MainActivity activity = start(samples()).get();
    List<String> errors = AppHost.errors(activity);
    firstCell(activity).findViewById(R.id.thumbnail).performClick();
    RunApp.settle();
    assertEquals(List.of("UpdateLicense error: status = 7"), errors);
    assertNull(shadowOf(activity).getNextStartedActivity());

    // the server said no device is left: the next try is refused on the device
    firstCell(activity).findViewById(R.id.thumbnail).performClick();
    RunApp.settle();
    assertEquals(activity.getString(net.calmera.bookend.sdk.R.string.be_shared_device_error), errors.get(1));
  }

  /** The shelf's record of a title, as the synced library stored it. */
  private static ContentsRecord record(MainActivity activity, int position) {
    AdapterView<?> grid = activity.findViewById(R.id.main_thumbnail);
    return ContentsTable.selectByDownloadID(activity, ((ContentInfo) grid.getAdapter().getItem(position)).download_id);
  }

  @Test
  public void anExpiredTitleIsRefusedBeforeAnyDownload() throws Exception {
    MainActivity activity = start(samples()).get();
    ContentsRecord title = record(activity, 0);
    title.setExpiry_date("2000-01-01 00:00:00");
    ContentsTable.update(activity, title);
    activity.updateBookshelf(true);
    RunApp.settle();
    List<String> errors = AppHost.errors(activity);

    firstCell(activity).findViewById(R.id.thumbnail).performClick();
    RunApp.settle();
    assertEquals(activity.getString(R.string.expiry_date_error), shadowOf(latestAlert()).getMessage().toString());
    assertEquals(List.of(), errors);
    assertNull(record(activity, 0).getFile_path());
  }

  @Test
  public void longPressRemovesADownloadedTitleFromTheDevice() throws Exception {
    MainActivity activity = start(samples()).get();
    // the title as a download would have left it (the server hands out no licence to download it here)
    Context context = RuntimeEnvironment.getApplication();
    File file = new File(context.getFilesDir(), "sample.pdf");
    Files.copy(new File(samples(), "titles/sample.pdf").toPath(), file.toPath());
    ContentsRecord title = record(activity, 1);
    title.setFile_path(file.getPath());
    ContentsTable.update(context, title);
    List<String> errors = AppHost.errors(activity);

    ((ViewGroup) activity.findViewById(R.id.main_thumbnail)).getChildAt(1).findViewById(R.id.thumbnail).performLongClick();
    ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    assertEquals(activity.getString(R.string.deleteCache), ((TextView) popup.getChildAt(0)).getText().toString());
    popup.getChildAt(0).performClick();
    RunApp.settle();
    assertEquals(activity.getString(R.string.put_back_document_message), shadowOf(latestAlert()).getMessage().toString());
    ok(latestAlert());

    assertEquals(List.of(), errors);
    assertFalse(file.exists());
    assertNull(record(activity, 1).getFile_path());
    assertEquals(List.of("Sample EPUB", "Sample PDF"), shelf(activity));
  }

  @Test
  public void removingATitleThatIsNotDownloadedIsRefused() throws Exception {
    MainActivity activity = start(samples()).get();
    activity.findViewById(R.id.menu_button).performClick();
    RunApp.settle();
    List<String> errors = AppHost.errors(activity);
    AdapterView<?> list = activity.findViewById(R.id.main_list);
    list.getChildAt(0).findViewById(R.id.remove_button).performClick();
    ok(latestAlert());
    assertEquals(List.of("content is not downloaded."), errors);
  }
}
