/*
 * Shows the settings screen, filling in the account name, app version, analytics log switch and
 * unread-message count once in onCreate, and refreshing the unread count on each resume. Taps on
 * the update, change and reset cloud library rows first require Util.isOnline. Change and reset
 * then ask for confirmation and run a background task. On success, that task's listener updates
 * the shared BookendAppSetting singleton and starts MainActivity. Errors inside click handlers are
 * shown with showErrorDialog, while errors in lifecycle methods are only logged through Logput.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.calmera.bookend.BookendAppSetting;
import net.calmera.bookend.R;
import net.calmera.bookend.asynctask.ChangeCloudLibraryTask;
import net.calmera.bookend.asynctask.ResetCloudLibraryTask;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookend.util.Util;
import net.calmera.bookend.view.SegmentedGroup;
import net.calmera.bookendlib.Logput;

public class SettingsActivity extends BookendActivity
{
    /**
     * Holds this activity so the anonymous listeners below can use it as a Context. It is assigned
     * in onCreate before setEventHandler registers any listener.
     */
    Activity      mActivity;
    SegmentedGroup analyticsSegmentSwitch;

    TextView mChangeCloudLibraryTextView;
    TextView mUpdateCloudLibraryTextView;
    TextView mAccountNameValueTextView;
    TextView mSettingsCancelTextView;
    TextView mResetCloudLibraryTextView;
    RelativeLayout mHelpRelativeLayout;
    RelativeLayout mMessageRelativeLayout;
    TextView mMessageUnreadTextView;
    TextView mAppVersionValueTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The whole setup shares one try block. If any step throws, for example the package lookup
        // in setText, the later steps such as setStatusBar are skipped and the error is only
        // logged, leaving the screen partly initialised.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.settings);

            mActivity = this;
            mSettingsCancelTextView = (TextView) findViewById(R.id.settings_back);
            mAccountNameValueTextView = (TextView) findViewById(R.id.settings_account_name_value);
            mUpdateCloudLibraryTextView = (TextView) findViewById(R.id.settings_update_cloud_library);
            mChangeCloudLibraryTextView = (TextView) findViewById(R.id.settings_change_cloud_library);
            mResetCloudLibraryTextView = (TextView) findViewById(R.id.settings_reset_cloud_library);
            mAppVersionValueTextView = (TextView) findViewById(R.id.settings_version_value);
            mHelpRelativeLayout = (RelativeLayout) findViewById(R.id.settings_help);
            mMessageRelativeLayout = (RelativeLayout) findViewById(R.id.settings_message);
            mMessageUnreadTextView = (TextView) findViewById(R.id.settings_message_unread);


            this.analyticsSegmentSwitch = (SegmentedGroup) findViewById(R.id.analyticsSegmentSwitch);

            // Must run after all findViewById calls above, because every handler is attached to
            // one of those fields; a missing view id would throw here and land in the outer catch.
            setEventHandler();

            setText();


            setStatusBar();
        } catch (Throwable e) {
            Logput.e("onCreate", e);
        }
    }

    @Override
    protected void onResume() {
        try {
            // The unread count is recomputed on every resume, so it is refreshed when the user
            // comes back to this screen, for example from the message list opened below.
            super.onResume();

            // check unread
            updateUnread();

        } catch (Throwable e) {
            Logput.e("onResume", e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {
            Logput.e("onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            Logput.e("onPause", e);
        }
    }

    /**
     * Registers one listener per control. Each handler wraps its work in its own try and reports
     * any Throwable by its message in an error dialog, so one failing action does not affect the
     * others.
     */
    private void setEventHandler() {

        // Cancel
        mSettingsCancelTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });

        mUpdateCloudLibraryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Update cloudlibrary でオフライン起動はアラートを出す
                    if (!Util.isOnline()) {

                        // When offline, the user sees an alert titled with this action's name plus
                        // the connection message, and nothing else happens.
                        Util.showAlert(mActivity,
                                getString(R.string.settings_update_cloud_library),
                                getString(R.string.connected));
                        return;
                    }
                    // Clearing the sync flag makes MainActivity treat the cloud library as not yet
                    // synced when it is started below. The interval set here is 60, while a
                    // successful reset sets it to 0.
                    BookendAppSetting.getInstance().didSyncWithCloudLibrary = false;
                    BookendAppSetting.getInstance().syncWithCloudLibraryTimeInterval = 60;

                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        });

        mChangeCloudLibraryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // cloudlibrary切り替えでオフライン起動はアラートを出す
                    if (!Util.isOnline()) {
                        Util.showAlert(mActivity,
                                getString(R.string.settings_switch_cloud_library),
                                getString(R.string.connected));
                        return;
                    }

                    // Only shows the confirmation dialog; the actual change starts from that
                    // dialog's OK button.
                    changeCloudLibraryCheck();
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        });

        mResetCloudLibraryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // オフライン時のcloudlibraryリセットの場合はアラートを出す
                    if (!Util.isOnline()) {
                        Util.showAlert(mActivity,
                                getString(R.string.settings_reset_cloud_library),
                                getString(R.string.connected));
                        return;
                    }

                    // As with change, this only asks for confirmation; resetCloudLibrary runs from
                    // the dialog's OK button.
                    resetCloudLibraryCheck();
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        });

        mHelpRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    openHelpPage();
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        });

        mMessageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    openMessageList();
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        });

        // Analytics Log Button
        analyticsSegmentSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids change the setting. Any other id, including -1
                // when the group is cleared, leaves it untouched.
                if( checkedId == R.id.logSelButtonOn ){
                    try {
                        Util.setReadingLogEnabled(true);
                    }
                    catch(Throwable e)
                    {
                        showErrorDialog(e.getMessage());
                    }
                }
                else if( checkedId == R.id.logSelButtonOff ) {
                    try {
                        Util.setReadingLogEnabled(false);
                    }
                    catch(Throwable e)
                    {
                        showErrorDialog(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Lets content draw under the status bar, then sizes a spacer view to cover that area. Below
     * API 21 the translucent-status flag is set. From 21 on, that flag is cleared and the bar
     * colour is made transparent instead, since setStatusBarColor only exists from API 21.
     */
    private void setStatusBar() {

        if (Build.VERSION.SDK_INT < 21) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }


        View decorView = getWindow().getDecorView();
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lays the content out from the top of the
        // screen, behind the status bar, which is why the spacer below is needed.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        if (Build.VERSION.SDK_INT >= 21) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }



        View statusbar = findViewById(R.id.statusbarbackground);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusbar.getLayoutParams();

        // The spacer height is copied from MainActivity's static field rather than measured here,
        // so it is only as accurate as the value MainActivity last stored there.
        params.height = MainActivity.mStatusbarHeight;
        statusbar.setLayoutParams(params);


    }
    /**
     * ウィンドウフラグの設定切替
     * @param activity　アクティビティ
     * @param bits フラグ
     * @param on フラグを立てる場合はtrue 外す場合はfalse
     */

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        // Reads the current attributes, sets or clears only the given bits, and writes the whole
        // set back, so other flags are kept. For example, on=false with FLAG_TRANSLUCENT_STATUS
        // clears just that one bit.
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns the top edge of the window's visible display frame, which is the height covered by
     * the status bar when the window starts at the screen top.
     */
    private static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }


    // 設定文字列をViewに実装
    private void setText() throws BookendException, PackageManager.NameNotFoundException {

        // Cloud library account name
        String family_name = Util.getCloudLibraryCustomAuthIdDispName();
        // The same display name is also the first line of the reset confirmation text.
        mAccountNameValueTextView.setText(family_name);

        // App Version
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        // The NameNotFoundException declared by this method can only come from this lookup. It
        // propagates to onCreate's catch, where it is logged.
        mAppVersionValueTextView.setText( packageInfo.versionName );

        // Analytics Log
        if (Util.hasReadingLogFunction()) {
            // enable log
            if (Util.isReadingLogEnabled()) {
                // The switch is preset only when the reading-log function exists; otherwise this
                // method checks neither button.
                analyticsSegmentSwitch.check(R.id.logSelButtonOn);
            } else {
                analyticsSegmentSwitch.check(R.id.logSelButtonOff);
            }
        }

        // 未読メッセージ数
        int unreadCount = Util.getNumberOfUnreadAppMessage(this);
        // settings_message_unread is a format string that takes the count, so a count of 3 is
        // inserted as 3. updateUnread repeats this same step on resume.
        mMessageUnreadTextView.setText(getString(R.string.settings_message_unread, unreadCount));
    }

    /**
     * Same as the last step of setText. A BookendException thrown here reaches onResume's catch
     * and is logged there.
     */
    private void updateUnread() throws BookendException {

        // 未読メッセージ数
        int unreadCount = Util.getNumberOfUnreadAppMessage(this);
        mMessageUnreadTextView.setText(getString(R.string.settings_message_unread, unreadCount));
    }

    // HELPページオープン
    private void openHelpPage() throws BookendException  {
        Intent intent = new Intent(mActivity, HelpActivity.class);
        // HelpActivity receives the help URL under the extra key "help_url" and must read it with
        // that same key.
        intent.putExtra( "help_url", CustomAppUtil.getHelpURL( mActivity ) );
        mActivity.startActivity(intent);
    }

    // メッセージリストページオープン
    private void openMessageList() throws BookendException {

        // The total message count decides, not the unread count. With zero messages, an alert
        // replaces the message list, so an empty list is never opened.
        if (Util.getNumberOfAllAppMessage(mActivity) > 0) {
            Intent intent = new Intent(getApplicationContext(), InfoListActivity.class);
            startActivity(intent);
        } else {
            Util.showAlert(mActivity,
                    getString(R.string.be_no_info_title),
                    getString(R.string.be_no_info_body)
            );
        }
    }

    // クラウドライブラリ切替確認ダイヤログを表示する
    public void changeCloudLibraryCheck() throws BookendException {

        // The dialog is built through Util. OK runs changeCloudLibrary, and the cancel button's
        // null listener means it only dismisses the dialog.
        AlertDialog.Builder builder = Util.getAlertDialogBuilder(mActivity,
                getString(R.string.be_change_cloudlib_title),
                getString(R.string.be_change_cloudlib_message)
        );

        builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                changeCloudLibrary();
            }
        });

        builder.setNegativeButton(mActivity.getString(R.string.cancel), null);

        builder.show();
    }

    private void changeCloudLibrary() {

        // The listener receives the task's outcome. On OK it marks the bookshelf as needing
        // refresh before MainActivity is started. Any Type other than OK or ERROR gets no handling
        // here.
        ChangeCloudLibraryTask.ResultListener listener = new ChangeCloudLibraryTask.ResultListener() {
            @Override
            public void onResult(ChangeCloudLibraryTask task, ChangeCloudLibraryTask.ResultListener.Type type, String errorMessage) {
                try {
                    switch (type) {
                        case OK:

                            // 本棚情報更新
                            BookendAppSetting.getInstance().isBookShelfDurty = true;

                            Intent intent = new Intent(mActivity, MainActivity.class);
                            mActivity.startActivity(intent);
                            break;

                        case ERROR:
                            showErrorDialog(errorMessage);
                            break;
                    }
                }
                catch(Throwable e)
                {
                    showErrorDialog(e.getMessage());
                }
            }
        };

        ChangeCloudLibraryTask task = new ChangeCloudLibraryTask(this, listener);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default serial
        // executor, so it does not wait behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // クラウドライブラリリセット確認ダイヤログを表示する
    private void resetCloudLibraryCheck() throws BookendException {

        // accountDispName
        String family_name = Util.getCloudLibraryCustomAuthIdDispName();

        // AppName
        String appname = getString(R.string.app_name);

        // The body is the account name, a newline, then the reset message formatted with the app
        // name.
        String body = family_name + "\n" + getString(R.string.be_reset_cloudlib_message, appname);

        AlertDialog.Builder builder = Util.getAlertDialogBuilder(mActivity,
                getString(R.string.be_reset_cloudlib_title),
                body
        );

        builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ローカルデータをクリア
                resetCloudLibrary();
            }
        });

        builder.setNegativeButton(mActivity.getString(R.string.cancel), null);

        builder.show();

    }

    // すべてのクラウドライブラリローカルデータをクリア
    private void resetCloudLibrary() {

        // Captured because inside the anonymous listener `this` refers to the listener, while the
        // Toast below needs this activity as its Context.
        final SettingsActivity activity = this;

        ResetCloudLibraryTask.ResultListener listener = new ResetCloudLibraryTask.ResultListener() {
            @Override
            public void onResult(ResetCloudLibraryTask task, ResetCloudLibraryTask.ResultListener.Type type, String errorMessage) {

                try {

                    switch (type) {

                        case OK:

                            // 本棚情報更新
                            BookendAppSetting.getInstance().isBookShelfDurty = true;

                            // 強制的にクラウドライブラリとの同期
                            BookendAppSetting.getInstance().didSyncWithCloudLibrary = false;
                            // With the sync flag cleared and the interval set to 0, MainActivity
                            // syncs with the cloud library again when it is opened below.
                            BookendAppSetting.getInstance().syncWithCloudLibraryTimeInterval = 0;

                            // メインページを開きなおす
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            mActivity.startActivity(intent);

                            // 完了
                            Toast.makeText(activity, getString(R.string.reset_complete), Toast.LENGTH_SHORT).show();

                            break;

                        // This status shows a fixed string resource rather than the task's
                        // errorMessage.
                        case STIL_NOT_AVAILABE:
                            showErrorDialog(getString(R.string.reset_status_22012));
                            break;

                        case ERROR:
                            showErrorDialog(errorMessage);
                            break;
                    }
                } catch (Throwable e) {
                    showErrorDialog(e.getMessage());
                }
            }
        };

        // Uses the same parallel executor as changeCloudLibrary.
        ResetCloudLibraryTask task = new ResetCloudLibraryTask(this, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
