package net.calmera.bookend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;


import androidx.core.content.FileProvider;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.bookendserver.BookendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the replacement API server from stubs/ on a free local port, the app's
 * customer staging setting pointed at it, then MainActivity under Robolectric, signed in on the first start. The
 * app is opened again, the reading-log consent is given, and what the screen shows is printed.
 * Not picked up by surefire's default includes (no Test suffix). Run with
 *   mvn -B -q test-compile exec:exec@run-app [-Dbookend.server.data=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(RunApp.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    File data = new File(System.getProperty("bookend.server.data", "stubs/bookend-server/data"));
    BookendServer server = BookendServer.start(0, data);
    launch(server).close();
    try (ActivityController<MainActivity> controller = reopen()) {
      consent(true);
      System.out.println("== " + controller.get().getClass().getName() + " ==");
      dump(controller.get().getWindow().getDecorView(), 1);
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
        if (!dialog.isShowing()) continue;
        System.out.println("== dialog ==");
        dump(dialog.getWindow().getDecorView(), 1);
      }
    } finally {
      server.stop();
    }
  }

  /** Points the app at the server, starts MainActivity and waits until the screen settles. */
  public static ActivityController<MainActivity> launch(BookendServer server) {
    return launch(server.apiUrl());
  }

  /** The same with the APIs at apiUrl. */
  public static ActivityController<MainActivity> launch(String apiUrl) {
    pointAt(apiUrl);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    signIn(controller);
    return controller;
  }

  /** The user opens the app again later: a new process starts MainActivity with what the last one left. */
  public static ActivityController<MainActivity> reopen() {
    newProcess();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    return controller;
  }

  /** A new process whose app setting points the SDK (environment 3) at the APIs at apiUrl. */
  static void pointAt(String apiUrl) {
    newProcess();
    RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
        .putString("CustomerStgApiUrl", apiUrl).commit();
    countTasks();
  }

  /**
   * The user's answer to the reading-log consent dialog, which a signed-in user is shown once when opening the app;
   * false if it is not on screen.
   */
  static boolean consent(boolean yes) {
    AlertDialog dialog = AppHost.shown(RuntimeEnvironment.getApplication().getString(R.string.reading_log_dialog_title));
    if (dialog == null) return false;
    dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    settle();
    return true;
  }

  /**
   * Robolectric keeps one class loader for the tests of a run, so the app's process-wide singletons are
   * dropped here as a new process would start without them.
   */
  public static void newProcess() {
    AppSetting.clear();
    BookendAppSetting.clear();
    try {
      for (Field field : new Field[] {Preferences.class.getDeclaredField("_this"), ContentsDB.class.getDeclaredField("instance")}) {
        field.setAccessible(true);
        field.set(null, null);
      }
      // FileProvider keeps the roots it found under the first test's data folder.
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The browser's part of the first start: OK on the sign-in prompt opens the cloud library's sign-in
   * page; an ID is entered there and the page hands its bectwa link back to the app.
   */
  static void signIn(ActivityController<MainActivity> controller) {
    AlertDialog prompt = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof AlertDialog && dialog.isShowing()) prompt = (AlertDialog) dialog;
    }
    if (prompt == null) return;
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (browser == null || !Intent.ACTION_VIEW.equals(browser.getAction())) return;
    try (InputStream in = new URL(browser.getDataString() + "&name=reader").openStream()) {
      Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      if (!link.find()) return;
      controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)))).resume();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    settle();
  }

  /** AsyncTasks in flight: the host runs them on its own pool, so it can tell when the app is quiet. */
  private static final AtomicInteger tasks = new AtomicInteger();
  private static final ExecutorService pool = Executors.newCachedThreadPool();

  /** Runs the main looper and the app's background tasks until nothing has moved for a while. */
  public static void settle() {
    countTasks();
    long quietSince = System.currentTimeMillis();
    long end = quietSince + 60_000;
    while (System.currentTimeMillis() < end) {
      boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || tasks.get() > 0;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (busy) quietSince = System.currentTimeMillis();
      else if (System.currentTimeMillis() - quietSince > 1500) return;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static void countTasks() {
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      tasks.incrementAndGet();
      pool.execute(() -> {
        try {
          task.run();
        } finally {
          tasks.decrementAndGet();
        }
      });
    });
  }

  private static void dump(View view, int depth) {
    if (view.getVisibility() != View.VISIBLE) return;
    String indent = "  ".repeat(depth);
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof AdapterView) {
      Adapter adapter = ((AdapterView<?>) view).getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        Object item = adapter.getItem(i);
        System.out.println(indent + "row " + i + (item instanceof ContentInfo ? ": " + ((ContentInfo) item).title : ""));
        dump(adapter.getView(i, null, (ViewGroup) view), depth + 1);
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1);
    }
  }
}
