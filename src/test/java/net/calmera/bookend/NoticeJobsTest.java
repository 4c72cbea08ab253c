package net.calmera.bookend;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.calmera.bookend.activity.InfoListActivity;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up notices and app messages. The messages are synced at a start of a signed-in app, so the first
 * start (the sign-in) has none yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private BookendServer server;
  private ActivityController<MainActivity> controller;

  @Before
  public void signedIn() throws Exception {
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    controller = RunApp.launch(server);
  }

  @After
  public void stop() {
    server.stop();
  }

  private void startAgain() {
    controller.pause().stop().destroy();
    controller = AppHost.start(server, null, new ArrayList<>());
  }

  private View fragment(String tag) {
    Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    return fragment == null ? null : fragment.getView();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void theNextStartShowsTheNoticesOnce() {
    startAgain();
    View newFunctions = fragment("NewfuncMessage");
    assertEquals("New: reading log", text(newFunctions, R.id.dialog_title));
    assertNotNull(((ImageView) newFunctions.findViewById(R.id.info_detail_image1)).getDrawable());
    assertEquals(View.INVISIBLE, newFunctions.findViewById(R.id.next_button).getVisibility());
    assertEquals("Maintenance notice", text(fragment("ImportantMessage"), R.id.dialog_title));
    AlertDialog news = AppHost.shown(context.getString(R.string.be_new_info_title));
    news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    RunApp.settle();
    assertEquals(InfoListActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

    startAgain();
    assertEquals(List.of(), controller.get().getSupportFragmentManager().getFragments());
    assertNull(AppHost.shown(context.getString(R.string.be_new_info_title)));
  }

  @Test
  public void settingsOpenTheMessagesWithTheirBadges() {
    startAgain();
    controller.get().findViewById(R.id.setting_button).performClick();
    ActivityController<SettingsActivity> settings =
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
    TextView unread = settings.get().findViewById(R.id.settings_message_unread);
    assertEquals(context.getString(R.string.settings_message_unread, 3), unread.getText().toString());
    settings.get().findViewById(R.id.settings_message).performClick();
    ActivityController<InfoListActivity> messages =
        Robolectric.buildActivity(InfoListActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();

    // newest first; every one unread, the priority badge on the priority 1 message
    ListView list = messages.get().findViewById(R.id.info_list_view);
    shadowOf(list).populateItems();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      rows.add(text(row, R.id.info_list_item_title) + (row.findViewById(R.id.info_list_badge_read).getVisibility() == View.VISIBLE ? " unread" : "")
          + (row.findViewById(R.id.info_list_badge_priority).getVisibility() == View.VISIBLE ? " priority" : ""));
    }
    assertEquals(List.of("New: reading log unread", "Maintenance notice unread priority", "Welcome unread"), rows);

    // the image is fetched off the main thread, so it is there only once the tasks have run
    List<Runnable> held = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    shadowOf(list).performItemClick(2);
    shadowOf(Looper.getMainLooper()).idle();
    FragmentManager fragments = messages.get().getSupportFragmentManager();
    View detail = fragments.findFragmentByTag("Message").getView();
    ImageView image = detail.findViewById(R.id.info_detail_image1);
    assertNull(image.getDrawable());
    held.forEach(Runnable::run);
    RunApp.settle();
    assertEquals("Welcome", text(detail, R.id.dialog_title));
    assertEquals(View.VISIBLE, image.getVisibility());
    assertNotNull(image.getDrawable());
    image.performClick();
    assertEquals("https://store.example/sample-epub", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    detail.findViewById(R.id.info_detail_link_button).performClick();
    assertEquals("https://store.example/news", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.info_list_badge_read).getVisibility());

    // the system kills the process and restores the dialog from the saved state
    Bundle state = new Bundle();
    messages.saveInstanceState(state).pause().stop().destroy();
    messages = Robolectric.buildActivity(InfoListActivity.class).setup(state);
    RunApp.settle();
    assertEquals("Welcome", text(messages.get().getSupportFragmentManager().findFragmentByTag("Message").getView(), R.id.dialog_title));

    messages.pause().stop().destroy();
    settings.restart().resume();
    assertEquals(context.getString(R.string.settings_message_unread, 2), unread.getText().toString());
  }

  @Test
  public void beforeAnySyncSettingsSaysThereAreNoMessages() {
    controller.get().findViewById(R.id.setting_button).performClick();
    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
    settings.findViewById(R.id.settings_message).performClick();
    AlertDialog none = AppHost.shown(context.getString(R.string.be_no_info_title));
    assertNotNull(none);
    assertEquals(context.getString(R.string.be_no_info_body), shadowOf(none).getMessage().toString());
    assertNull(shadowOf(settings).getNextStartedActivity());
  }
}
