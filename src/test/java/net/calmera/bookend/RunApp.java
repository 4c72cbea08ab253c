package net.calmera.bookend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;


import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.data.ContentInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.bookendserver.BookendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the replacement API server from stubs/ on a free local port, the app's
 * customer staging setting pointed at it, then MainActivity under Robolectric. Prints what the screen shows.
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
    try (ActivityController<MainActivity> controller = launch(server)) {
      System.out.println("== " + controller.get().getClass().getName() + " ==");
      dump(controller.get().getWindow().getDecorView(), 1);
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        System.out.println("== dialog ==");
        dump(dialog.getWindow().getDecorView(), 1);
      }
    } finally {
      server.stop();
    }
  }

  /** Points the app at the server, starts MainActivity and waits until the screen settles. */
  public static ActivityController<MainActivity> launch(BookendServer server) {
    Context context = RuntimeEnvironment.getApplication();
    context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
        .putString("CustomerStgApiUrl", server.apiUrl()).commit();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    return controller;
  }

  /** Runs the main looper and the app's background tasks until nothing has moved for a while. */
  public static void settle() {
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    long quietSince = System.currentTimeMillis();
    long end = quietSince + 60_000;
    while (System.currentTimeMillis() < end) {
      boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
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
