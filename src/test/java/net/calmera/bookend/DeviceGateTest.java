package net.calmera.bookend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.param.SetSettingParam;
import net.calmera.bookend.sdk.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.bookendserver.BookendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device gate: ResumeApp's checks at every return to the app, and at the start (InitApp runs it too). */
@RunWith(RobolectricTestRunner.class)
public class DeviceGateTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();
  private BookendServer server;
  private ActivityController<MainActivity> controller;
  private List<String> errors;

  @After
  public void stop() {
    server.stop();
  }

  private void signIn() throws Exception {
    server = BookendServer.start(0, new File("stubs/bookend-server/data"));
    controller = RunApp.launch(server);
    errors = AppHost.errors(controller.get());
  }

  private void backToTheApp() {
    controller.pause().stop().restart().resume();
    RunApp.settle();
  }

  private void assertEnds(int message) {
    assertEquals(List.of("finish: " + context.getString(message)), errors);
  }

  @Test
  public void usbDebuggingEndsTheAppOnResume() throws Exception {
    signIn();
    Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
    backToTheApp();
    assertEnds(R.string.be_debug_mode_message);
  }

  @Test
  public void aServerClockOffByMoreThanTenMinutesStopsTheStart() throws Exception {
    File data = folder.newFolder();
    Files.writeString(new File(data, "server.properties").toPath(), "Time=2000-01-01 00:00:00\n");
    server = BookendServer.start(0, data);
    errors = new ArrayList<>();
    controller = AppHost.start(server, null, errors);
    assertEnds(R.string.be_clock_check_error);
  }

  @Test
  public void offlineAClockSetBackBeforeTheLastStartStopsTheApp() throws Exception {
    signIn();
    Preferences.getInstance(context).setLastStartUpDate("2999-01-01 00:00:00");
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    backToTheApp();
    assertEnds(R.string.be_clock_check_error);
  }

  @Test
  public void anAppThatProhibitsThemRefusesEmulatorsAndRootedDevices() throws Exception {
    signIn();
    // as InitAppTask passes prohibit_emulator_and_rooted_device=1
    Bookend.SetSetting(new SetSettingParam(8, 1, context));
    ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
    backToTheApp();
    assertEnds(R.string.be_device_is_emulator);

    ShadowBuild.reset();
    ShadowBuild.setTags("test-keys");
    errors.clear();
    backToTheApp();
    assertEnds(R.string.be_device_is_rooted);
  }
}
