package net.calmera.bookend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import net.calmera.bookend.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at start: GetVersion, the update dialog, and a forced update. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();

  private BookendServer server(boolean force) throws Exception {
    File data = folder.newFolder();
    Files.writeString(new File(data, "server.properties").toPath(),
        "Version=9.9.9\nForceUpdate=" + force + "\nDownloadURL=https://store.example/app\n");
    return BookendServer.start(0, data);
  }

  private AlertDialog updateDialog() {
    AlertDialog dialog = AppHost.shown(context.getString(R.string.be_ver_dialog_title));
    assertNotNull("update dialog", dialog);
    return dialog;
  }

  @Test
  public void aNewerVersionIsOfferedAndLaterGoesOn() throws Exception {
    BookendServer server = server(false);
    try {
      ActivityController<MainActivity> controller = AppHost.start(server, null, new ArrayList<>());
      AlertDialog dialog = updateDialog();
      assertTrue(((TextView) dialog.findViewById(R.id.alert_message)).getText().toString().contains("9.9.9"));
      assertNull("still the splash", controller.get().findViewById(R.id.main_thumbnail));

      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      RunApp.settle();
      assertNotNull("the shelf", controller.get().findViewById(R.id.main_thumbnail));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aForcedUpdateLetsTheAppGoNoFurther() throws Exception {
    BookendServer server = server(true);
    try {
      // Download opens the store; back in the app the resume check stops it
      List<String> errors = new ArrayList<>();
      ActivityController<MainActivity> controller = AppHost.start(server, null, errors);
      updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      RunApp.settle();
      Intent store = shadowOf(controller.get()).getNextStartedActivity();
      assertEquals("https://store.example/app", store.getDataString());
      controller.pause().stop().restart().resume();
      RunApp.settle();
      String finish = "finish: " + context.getString(R.string.be_force_update);
      assertTrue(errors.toString(), errors.contains(finish));

      // Cancel ends the app
      controller = AppHost.start(server, null, new ArrayList<>());
      updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      RunApp.settle();
      assertTrue(controller.get().isFinishing());

      // offline the stored flag still ends the start
      shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      errors = new ArrayList<>();
      controller = AppHost.start(server, null, errors);
      assertTrue(errors.toString(), errors.contains(finish));
      assertNull("no shelf", controller.get().findViewById(R.id.main_thumbnail));
    } finally {
      server.stop();
    }
  }
}
