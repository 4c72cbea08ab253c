package net.calmera.bookend;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;

/** The start and the bookshelf, from the launcher's path against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void startShowsTheCloudLibraryOnTheShelf() throws Exception {
    BookendServer server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    try (ActivityController<MainActivity> controller = RunApp.launch(server)) {
      GridView shelf = controller.get().findViewById(R.id.main_thumbnail);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
        titles.add(((ContentInfo) shelf.getAdapter().getItem(i)).title);
      }
      assertEquals(List.of("Sample EPUB", "Sample PDF"), titles);
    } finally {
      server.stop();
    }
  }

  @Test
  public void anEmptyLibraryShowsTheNoContentsText() throws Exception {
    BookendServer server = BookendServer.start(0, folder.newFolder("data"));
    try (ActivityController<MainActivity> controller = RunApp.launch(server)) {
      TextView text = controller.get().findViewById(R.id.no_contents_text);
      assertEquals(View.VISIBLE, text.getVisibility());
      assertEquals(controller.get().getString(R.string.no_contents), text.getText().toString());
    } finally {
      server.stop();
    }
  }
}
