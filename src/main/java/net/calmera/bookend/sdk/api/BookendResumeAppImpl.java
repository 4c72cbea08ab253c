/*
 * Runs a fixed sequence of start-up checks and housekeeping through exec, which reads shared
 * settings from the AppSetting singleton and stored values from Preferences. Each failed check
 * stops the sequence with a BookendException carrying one of the RETURN_CODE values or another
 * code, and any other exception is wrapped with code 1. Once every check passes, the current UTC
 * time is stored, a content view left pending in AppSetting is started on the given activity, and
 * the notification channels are registered. Dialogs and the view task are posted to the activity's
 * main looper, so the work that touches the UI runs there.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.util.Calendar;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.ResumeAppParam;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookend.sdk.asynctask.StartViewContentTask;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.GetTime;
import net.calmera.bookend.sdk.service.ProcessCheckService;
import net.calmera.bookend.sdk.util.DateUtil;
import net.calmera.bookend.sdk.util.DecryptFileUtil;
import net.calmera.bookend.sdk.util.DeviceUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookendlib.Logput;

public class BookendResumeAppImpl {

    /* RUNTIME ERROR */
    public static final int RETURN_CODE_USB_DEBUG_IS_ENABLED        = 100;
    /**
     * Failure codes raised by exec's checks and seen by callers through BookendException; exec
     * also uses 7 for a forced update and 1 for unexpected errors.
     */
    public static final int RETURN_CODE_ONLINE_CLOCK_ERROR          = 101;
    public static final int RETURN_CODE_OFFLINE_CLOCK_ERROR         = 102;
    public static final int RETURN_CODE_SD_CARD_ERROR               = 103;
    public static final int RETURN_CODE_DEVICE_IS_ROOTED            = 104;
    public static final int RETURN_CODE_DEVICE_IS_EMULATOR          = 105;

    // ネットワークON時のサーバー時刻によるクロックチェック (±10分)
    private static void checkClockOnline() throws Exception
    {
        AppSetting app_setting = AppSetting.getInstance();

        // Asks the server for its time with the current environment and network settings; an
        // exception from the request or the parsing reaches exec, which passes a BookendException
        // on as it is and wraps anything else with code 1.
        Calendar templ_server_time = DateUtil.stringToCalendar(GetTime.exec(app_setting.environment, app_setting.network_setting).time);
        Logput.d("[Server Time]: " + DateUtil.calendarToString(templ_server_time));

        Calendar current_time = DateUtil.getNowUTC();
        Logput.d("[Device Time]: " + DateUtil.calendarToString(current_time));

        // The server time is shifted in place, so the check is an inclusive window of ten minutes
        // either side. With a server time of 12:00, a device at 11:49 is rejected because it is
        // before 11:50, while 11:50 and 12:10 are both accepted.
        templ_server_time.add(Calendar.MINUTE, -10);
        if (current_time.before(templ_server_time)) {
            throw new BookendException(RETURN_CODE_ONLINE_CLOCK_ERROR, app_setting.app_context.getString(R.string.be_clock_check_error));
        }

        // Adding 20 to the already lowered value moves the bound to server time plus ten minutes;
        // adding only 10 would land back on the server time itself.
        templ_server_time.add(Calendar.MINUTE, 20);
        if (current_time.after(templ_server_time)) {
            throw new BookendException(RETURN_CODE_ONLINE_CLOCK_ERROR, app_setting.app_context.getString(R.string.be_clock_check_error));
        }
    }

    private static void createAllNotificationChannels() {
        final AppSetting app_setting = AppSetting.getInstance();
        createNotificationChannel("net.calmera.bookend.channel.general",
                app_setting.app_context.getString(R.string.be_channel_name_general),
                app_setting.app_context.getString(R.string.be_channel_description_general));
        createNotificationChannel("net.calmera.bookend.channel.push",
                app_setting.app_context.getString(R.string.be_channel_name_push),
                app_setting.app_context.getString(R.string.be_channel_description_push));
    }

    private static void createNotificationChannel(String channel_id, String channel_name, String channel_description) {
        // NotificationChannel and NotificationManager.createNotificationChannel exist only from
        // API 26, so older devices skip channel creation entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)  return; // API 26以上で利用
        final AppSetting app_setting = AppSetting.getInstance();
        // Both channels get default importance; registering an id that already exists does not add
        // a second channel, so exec can call this on every run.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channel_id, channel_name, importance);
        channel.setDescription(channel_description);
        NotificationManager notification_manager = app_setting.app_context.getSystemService(NotificationManager.class);
        notification_manager.createNotificationChannel(channel);
    }

    private static void viewContent(final StartViewContentParam param)
    {
        // The task is created and started inside a Runnable on the activity's main looper, which
        // is where AsyncTask instances are expected to be created and executed.
        Handler handler = new Handler(param.activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                StartViewContentTask task = new StartViewContentTask(param.activity, param.content_info, new StartViewContentTask.ResultListener() {
                    @Override
                    public void onResult(StartViewContentTask task, StartViewContentTask.ResultListener.Type result_type, String message) {
                        // Only an ERROR result is acted on, by showing its message in a dialog;
                        // every other result type is ignored here.
                        switch (result_type) {
                            case ERROR:
                                showErrorDialog(param.activity, message);
                                break;
                            default:
                                break;
                        }
                    }
                });
                task.setTemporary(param.temporary);
                task.setTrial(param.trial);
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    static void showErrorDialog(Activity activity, String message)
    {
        final AppSetting app_setting = AppSetting.getInstance();
        // The builder is filled on the calling thread, but create and show are posted to the main
        // looper, so this method can be called from any thread.
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Error");
        alert.setMessage(message);
        // The OK listener does nothing, so pressing the button only dismisses the dialog.
        alert.setPositiveButton(app_setting.app_context.getString(R.string.be_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    public static void exec(ResumeAppParam param) throws BookendException
    {
        try {
            AppSetting app_setting = AppSetting.getInstance();
            Preferences preferences = Preferences.getInstance(app_setting.app_context);

            // 復号化したファイルの削除
            DecryptFileUtil.deleteRemainingDecryptedFiles();

            // サービスの停止
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ProcessCheckService.stopService(app_setting.app_context);
            }

            // ★root化チェック
            if (app_setting.prohibit_emulator_and_rooted_device == 1) {
                // エミュレータかどうか
                if (DeviceUtil.isEmulator(app_setting.app_context)) {
                    // Emulator and root checks apply only when the prohibit flag is exactly 1. The
                    // emulator test runs first, so a rooted emulator reports code 105.
                    throw new BookendException(RETURN_CODE_DEVICE_IS_EMULATOR, app_setting.app_context.getString(R.string.be_device_is_emulator));
                }
                // ルート化したデバイスかどうか
                if (DeviceUtil.isRootDevice(app_setting.app_context)) {
                    throw new BookendException(RETURN_CODE_DEVICE_IS_ROOTED, app_setting.app_context.getString(R.string.be_device_is_rooted));
                }
            }

            // SDカードチェック
            if (!DeviceUtil.isAvailableExternalStorage(app_setting.app_context)) {
                // The checks run in a fixed order and the first failure wins. For example, a
                // device with no usable external storage and USB debugging on gets code 103, never
                // 100.
                throw new BookendException(RETURN_CODE_SD_CARD_ERROR, app_setting.app_context.getString(R.string.be_caution_sdcard));
            }

            // USBデバッグ
            if (DeviceUtil.isUsbDebugModeOn(app_setting.app_context)) {
                throw new BookendException(RETURN_CODE_USB_DEBUG_IS_ENABLED, app_setting.app_context.getString(R.string.be_debug_mode_message));
            }

            if (app_setting.init && preferences.getForceUpdate()) {
                // An update is forced with code 7 only when the SDK is marked initialised and the
                // stored force-update flag is set.
                throw new BookendException(7, app_setting.app_context.getString(R.string.be_force_update));
            }

            // ★時刻チェック
            if (NetworkUtil.isConnected(app_setting.app_context)) {
                // With a connection, the device clock is compared with the server's; without one,
                // ApiCommon.checkClockOffline decides, and a false result gives code 102.
                checkClockOnline();
            } else {
                if (!ApiCommon.checkClockOffline()) {
                    throw new BookendException(RETURN_CODE_OFFLINE_CLOCK_ERROR, app_setting.app_context.getString(R.string.be_clock_check_error));
                }
            }

            // 起動日の保存
            Calendar current_time = DateUtil.getNowUTC();
            // The start-up date is saved as a UTC string and only after every check has passed.
            preferences.setLastStartUpDate(DateUtil.calendarToString(current_time));

            // A pending view request is taken from AppSetting and cleared before it is started, so
            // it runs at most once. Its activity is replaced with the one passed now, so the view
            // opens on the caller's current activity.
            StartViewContentParam startViewContentParam = app_setting.suspended_start_view_param;
            if (startViewContentParam != null) {
                app_setting.suspended_start_view_param = null;
                startViewContentParam.activity = param.activity;
                viewContent(startViewContentParam);
            }

            // Notification Channelの作成
            createAllNotificationChannels();
        }
        catch (BookendException e) {
            // A BookendException is rethrown unchanged to keep its code; any other exception
            // becomes code 1, with its message and cause attached.
            throw e;
        }
        catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }
}
