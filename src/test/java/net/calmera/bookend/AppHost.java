package net.calmera.bookend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.calmera.bookend.activity.BookendActivity;
import net.calmera.bookend.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the OS does around the app beyond RunApp: a start with a given intent, a link handed to the running app,
 * and the app's error dialogs. BookendActivity.showErrorDialog and showErrorDialogWithFinishApp (recorded with
 * "finish: ") build theirs through Activity.showDialog(int, Bundle), which Robolectric does not pass on to
 * onCreateDialog(int, Bundle), so the messages are read where the activity's mBaseHandler receives them.
 */
final class AppHost {

  /** Starts the app in a new process, as RunApp.launch does but without the sign-in, recording its error dialogs. */
  static ActivityController<MainActivity> start(BookendServer server, Intent intent, List<String> errors) {
    RunApp.pointAt(server.apiUrl());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
    record(controller.get(), errors);
    controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    RunApp.settle();
    return controller;
  }

  /** The error dialogs the activity shows from now on. */
  static List<String> errors(BookendActivity activity) {
    List<String> errors = new ArrayList<>();
    record(activity, errors);
    return errors;
  }

  /** A link opened in another app reaches the running app (singleTask): it comes back to the front with the intent. */
  static void deliver(ActivityController<MainActivity> controller, Intent intent) {
    controller.pause().stop();
    controller.newIntent(intent);
    controller.restart().resume();
    RunApp.settle();
  }

  /** The alert dialog on screen with this title, or null. */
  static AlertDialog shown(String title) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog instanceof AlertDialog
          && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) return (AlertDialog) dialog;
    }
    return null;
  }

  private static void record(BookendActivity activity, List<String> errors) {
    try {
      Field field = BookendActivity.class.getDeclaredField("mBaseHandler");
      field.setAccessible(true);
      Handler app = (Handler) field.get(activity);
      field.set(activity, new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1 || msg.what == 2) errors.add((msg.what == 2 ? "finish: " : "") + msg.obj);
          app.handleMessage(msg);
        }
      });
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
