package net.calmera.bookend;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.google.firebase.messaging.RemoteMessage;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.service.MyFirebaseMessagingServiceEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message: the Firebase service posts a notification, and tapping it opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final ShadowNotificationManager notifications =
      shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
  private BookendServer server;

  @Before
  public void usedBefore() throws Exception {
    // the app has run (and made its notification channels) and is closed; the message comes to a new process
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    RunApp.launch(server).pause().stop().destroy();
    RunApp.newProcess();
  }

  @After
  public void stop() {
    server.stop();
  }

  /** A message as the library hands it to the service: the intent's extras, data pairs among them. */
  private void receive(String... extras) {
    Bundle bundle = new Bundle();
    bundle.putString("from", "1234567890");
    bundle.putString("google.message_id", "0:1");
    for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
    Robolectric.buildService(MyFirebaseMessagingServiceEx.class).create().get().onMessageReceived(new RemoteMessage(bundle));
  }

  @Test
  public void aMessageIsNotifiedAndItsNotificationOpensTheShelf() {
    receive("default", "A new book is in your library");
    Notification notification = notifications.getNotification(2);
    assertEquals("A new book is in your library", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(R.drawable.ic_stat_icon_notify, notification.getSmallIcon().getResId());
    assertEquals(notification.getChannelId(), ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotificationChannel(notification.getChannelId()).getId());

    // the tap: the OS resolves the intent to the app's activity and starts it
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    List<String> errors = new ArrayList<>();
    ActivityController<MainActivity> controller = AppHost.start(server, tap, errors);
    GridView shelf = controller.get().findViewById(R.id.main_thumbnail);
    assertEquals(2, shelf.getAdapter().getCount());
    assertEquals(List.of(), errors);
  }

  @Test
  public void onlyDataMessagesAreNotifiedAndMessageStandsInForDefault() {
    receive("gcm.notification.body", "shown by the system");
    assertEquals(0, notifications.size());
    receive("message", "From the message field");
    assertEquals("From the message field", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
  }
}
