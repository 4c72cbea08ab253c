/*
 * Main launcher screen that runs app startup and then shows the bookshelf of contents in a
 * thumbnail grid or a list. onResume either calls activityInit directly or first runs initApp,
 * which chains InitAppTask, then checkUpdate, then activityInit. activityInit dispatches on the
 * startup result to download, custom auth, content viewing or the normal shelf path.
 * updateBookshelf saves the scroll position and posts to mHandler, which runs _updateBookshelf
 * only when BookendAppSetting.isBookShelfDurty is set. _updateBookshelf inflates the layout for
 * shelf_mode and starts GetContentsTask, whose result goes through _showContentsList for search
 * filtering and adapter binding. The listeners share shelf_mode, shelf_search_mode, mSearchText
 * and the static scroll fields with these methods.
 */
package net.calmera.bookend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.BookendAppPref;
import net.calmera.bookend.BookendAppSetting;
import net.calmera.bookend.DownloadContent;
import net.calmera.bookend.R;
import net.calmera.bookend.asynctask.GetAppMessageTask;
import net.calmera.bookend.asynctask.GetContentsTask;
import net.calmera.bookend.asynctask.GetNewFuncInfoTask;
import net.calmera.bookend.asynctask.InitAppTask;
import net.calmera.bookend.asynctask.RegistCustomAuthTask;
import net.calmera.bookend.asynctask.StopViewContentTask;
import net.calmera.bookend.data.FilterItem;
import net.calmera.bookend.data.SortItem;
import net.calmera.bookend.data.SortOrder;
import net.calmera.bookend.dialog.PromoteRegistCloudLibraryDialog;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.ApiCallback;
import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;
import net.calmera.bookend.sdk.api.data.Callback;
import net.calmera.bookend.sdk.api.data.CallbackInfo;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.CustomAuthInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookend.sdk.api.data.LabelInfo;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.data.ProcessStartupResult;
import net.calmera.bookend.sdk.api.param.CheckUpdateParam;
import net.calmera.bookend.sdk.api.param.GetLabelsParam;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.api.param.ProcessStartupParam;
import net.calmera.bookend.sdk.api.param.ShowReadingLogDialogParam;
import net.calmera.bookend.sdk.morisawa.MCMagazineViewerUtil;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookend.util.Util;
import net.calmera.bookend.view.BookshelfView;
import net.calmera.bookendlib.Logput;

/**
 * メイン起動アクティビティ クラス
 */
public class MainActivity extends BookendActivity {

    private static final int STATE_INIT = 0;
    private static final int STATE_BOOTED = 1;

    private BookshelfView mThumbnailView;
    private ListView mMainList;
    private LinearLayout mLayout;
    /**
     * Set to this in onCreate so inner listeners and SDK callbacks can reach the activity without
     * qualifying this.
     */
    private MainActivity mActivity;
    private List<ContentInfo> mContentInfo;
    /**
     * Built once when the activity is constructed. activityInit dismisses it on every run and
     * shows it again only while the cloud library is unregistered.
     */
    private PromoteRegistCloudLibraryDialog promoteRegistCloudLibraryDialog =
            new PromoteRegistCloudLibraryDialog(this);

    // 本棚
    private  int shelf_mode;
    /**
     * 0 keeps the search bar hidden and 1 shows it. It starts at 0 in onCreate and is toggled by
     * the search button and close listeners.
     */
    private  int shelf_search_mode;
    /**
     * Static, so the saved scroll state is shared by every instance in the process. position is
     * the first visible adapter index and itemPosition is the top pixel offset of that first
     * child. _showContentsList restores both after a rebuild.
     */
    private static int position, itemPosition;

    private  TextView mNoContentsText;

    private  ImageButton mMenuButton, mShelfSearchButton, mSettingButton;

    /**
     * Written by setStatusBar on every focus change and used to size the statusbarbackground
     * spacer.
     */
    public  static int mStatusbarHeight;
    /**
     * An empty string means no search filter. Any other value makes _showContentsList keep only
     * matching contents.
     */
    private  String mSearchText;
    private  LinearLayout mSearchLayout;
    private  SearchView mSearchView;
    private boolean changedFilterSetting;  // true:FilterSetting使用中
    // 通知情報
    private ArrayList<MessageInfo> messageInfos;
    // フラグメントマネジャ
    FragmentManager mFragmentManager;
    // Initapp重複実行防止フラグ
    private boolean executingInitAppTask = false;

    /**
     * 起動時処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step is inside a Throwable catch, so a failure is only logged and the activity
        // stays on the start layout.
        try {
            super.onCreate(savedInstanceState);
            Logput.v("----< MainActivity:onCreate >----");
            mActivity = this;

            // Lifts all StrictMode thread-policy checks for the main thread, so later work this
            // class does on the UI thread is neither flagged nor penalized.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The start (splash) layout stays until _updateBookshelf replaces the content view
            // with the grid or list layout.
            setContentView(R.layout.start);

            MCMagazineViewerUtil.initialize(this);

            SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
            // With no saved value this defaults to 0, the thumbnail grid.
            shelf_mode = settings.getInt("ShelfMode", 0);
            mSearchText = "";
            shelf_search_mode = 0;
        } catch (Throwable e) {
            Logput.e("onCreate", e);
        }
    }

    /**********************************************************************************************/
    private void setStatusBar() {
        // Below Lollipop the status bar is made translucent by flag. From Lollipop on, that flag
        // is cleared and the bar colour is set to transparent instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        //给decorView设置flag，表明其fitsSystemWindow应该被适应
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The height is the top of the visible display frame. It is read here, on focus change,
        // when the window is already on screen.
        mStatusbarHeight = getStatusBarHeight(mActivity);
        View statusbarbackground = (View)findViewById(R.id.statusbarbackground);
        // The spacer is resized only when the current layout contains it.
        if (statusbarbackground != null) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) statusbarbackground.getLayoutParams();
            p.height = mStatusbarHeight;
            statusbarbackground.setLayoutParams(p);
        }
    }

    /**
     * Sets or clears only the given bits in the window's flags and then reapplies the attributes.
     * For example, on=false with FLAG_TRANSLUCENT_STATUS clears that one flag and keeps all the
     * others.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns the top edge of the decor view's visible frame, which is the area taken by the
     * status bar.
     */
    private static int getStatusBarHeight(Activity activity) {
        Rect rectangle= new Rect();
        Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top; //状态栏高度
        return statusBarHeight;
    }

    /**
     * アクティビティのフォーカス変更時処理
     */
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        try {
            super.onWindowFocusChanged( hasFocus );
            Logput.v("----< MainActivity: onWindowFocusChanged >----");

            // Runs on every focus change, gain or loss. Because _updateBookshelf swaps the whole
            // layout, the status-bar spacer in each new layout gets sized this way.
            setStatusBar();
        } catch (Throwable e) {
            Logput.e("onWindowFocusChanged", e);
        }
    }

    /**********************************************************************************************/

    /**
     * 再開時処理
     */
    @Override
    public void onRestart() {
        try {
            super.onRestart();
            Logput.v("----< MainActivity:onRestart >----");
        } catch (Throwable e) {
            Logput.e("onRestart", e);
        }
    }

    /**
     * 再開時処理
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            Logput.v("----< MainActivity:onStart >----");

            // Splash画面に背景色を適用
            try {
                // This NullPointerException has its own catch, so a missing splash colour does not
                // skip the StopViewContentTask step below.
                int bgColor = CustomAppUtil.getSplashBackgroundColor(this);

                RelativeLayout rl = (RelativeLayout) findViewById( R.id.start );
                if (rl != null) {
                    rl.setBackgroundColor(bgColor);
                }
            } catch (NullPointerException e ) {
                Logput.i("ignored exception", e);
            }

            // 一度ベースに戻す（要は、再シェルフ表示）
            boolean showBookshelf = Bookend.GetSetting(new GetSettingParam(1)).getValueByBool();
            // When setting 1 is true, StopViewContentTask runs in the background with no result
            // listener.
            if ( showBookshelf ) {
                new StopViewContentTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Throwable e) {
            Logput.e("onStart", e);
        }
    }

    /**
     * 再開時処理
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            Logput.v("----< MainActivity:onResume >----");
            // The same setting 1 picks the path. When true, activityInit runs now. When false,
            // initApp runs first and activityInit only runs after the init task and update check
            // succeed.
            boolean showBookshelf = Bookend.GetSetting(new GetSettingParam(1)).getValueByBool();
            if ( showBookshelf ) {
                activityInit();
            } else {
                initApp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activityInit();
                        } catch (BookendException e) {
                            Logput.e("activityInit", e);
                            showErrorDialog(e.getMessage());
                        } catch (Throwable e) {
                            Logput.e("activityInit", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions are logged and shown in an error dialog. Errors that are not Exceptions
            // are only logged.
            Logput.e("onResume", e);
            showErrorDialog(e.getMessage());
        } catch (Throwable e) {
            Logput.e("onResume", e);
        }
    }

    /**
     * InitAppTaskを実行し、成功時はアップデート確認を経由してonSuccessを実行する。
     */
    private void initApp(final Runnable onSuccess) {
        // Drops a second call while an InitAppTask is still running, so repeated onResume calls
        // start only one task. The dropped call's Runnable is never run.
        if (executingInitAppTask) return;
        executingInitAppTask = true;

        new InitAppTask(this, new InitAppTask.ResultListener(){
            @Override
            public void onResult(InitAppTask task, Type type, String message) {
                try {
                    // The flag is cleared before anything else, so a later onResume can start a
                    // new task even if checkUpdate throws below.
                    executingInitAppTask = false;
                    switch (type) {
                        case OK:
                            checkUpdate(onSuccess);
                            break;

                        case ERROR:
                            // Return code 7 is handled like OK and continues to the update check.
                            // Every other error message goes to showErrorDialogWithFinishApp, and
                            // onSuccess is never run.
                            if(task.getReturnCode() == 7) {

                                checkUpdate(onSuccess);
                                break;
                            }
                            // エラーメッセージ表示
                            showErrorDialogWithFinishApp(message);
                            break;
                    }
                } catch (BookendException e) {
                    Logput.e("InitAppTask.onResult()", e);
                    showErrorDialog(e.getMessage());
                } catch (Throwable e) {
                    Logput.e("InitAppTask.onResult()", e);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * アップデートの有無を確認する
     * @param onSuccess
     * @throws BookendException
     */
    private void checkUpdate(final Runnable onSuccess) throws BookendException {
        // The SDK reports progress through onProcess. Steps 1 and 4 run onSuccess, step 6 shows
        // the message through showErrorDialogWithFinishApp, step 5 calls finish(), and any other
        // step is ignored.
        CheckUpdateParam checkParam = new CheckUpdateParam();
        checkParam.callback_info = new CallbackInfo();
        checkParam.callback_info.callback = new Callback() {
            @Override
            public void onProcess(int step, int max, String message, Object data, Object tag) {
                if (step == 1) {
                    try {
                        onSuccess.run();
                        return;
                    } catch (Throwable e) {
                        // 都合上、catchはここに書く
                        Logput.e("Callback.onProcess", e);
                    }
                    return;
                }

                // NoUpdate
                if (step == 4) {
                    try {
                        onSuccess.run();
                        return;
                    } catch (Throwable e) {
                        // 都合上、catchはここに書く
                        Logput.e("Callback.onProcess", e);
                    }
                    return;
                }
                if (step == 6) {
                    try {
                        showErrorDialogWithFinishApp(message);
                        return;
                    } catch (Throwable e) {
                        Logput.e("Callback.onProcess", e);
                    }
                }
                if (step == 5) {
                    try {
                        finish();
                        return;
                    } catch (Throwable e) {
                        Logput.e("Callback.onProcess", e);
                    }
                }
            }
        };
        // The SDK receives this activity, presumably so it can show its own UI over it.
        checkParam.activity = MainActivity.this;
        Bookend.CheckUpdate(checkParam);
    }

    private void showReadingLogDialog() {
        // Runs only when the custom app has the reading-log function and its notify option is on.
        // All dialog texts come from CustomAppUtil.
        if ( CustomAppUtil.hasReadingLogFunc(this) &&
                CustomAppUtil.getReadingLogShowNotify(this) ) {

            ShowReadingLogDialogParam param = new ShowReadingLogDialogParam();
            param.title = CustomAppUtil.getReadingLogConfirmDialogTitle(this);
            param.message = CustomAppUtil.getReadingLogConfirmDialogMessage(this);
            param.yes_button = CustomAppUtil.getReadingLogConfirmDialogButtonYes(this);
            param.no_button = CustomAppUtil.getReadingLogConfirmDialogButtonNo(this);
            param.activity = MainActivity.this;
            try {
                Bookend.ShowReadingLogDialog(param);
            } catch (BookendException e) {
                // 既に読書ログダイアログが開いている場合
                if ( e.getReturnCode() == 101 ) {
                    return;
                }

                // other
                Logput.e("ignore errro", e);
            }
        }
    }

    /**
     * Reads the "emailid" extra from the launching intent and stores it as the authorized email in
     * BookendAppPref. It then reports RESULT_OK. With no intent or no extra it returns without
     * changes.
     */
    private void getEmailFromNovatiumMDMIntent() {
        Intent intent  = getIntent();
        Logput.i("intent = " + intent);
        if ( intent == null )
            return;
        String email = intent.getStringExtra("emailid");
        Logput.i("email = " + email);
        if ( email == null )
            return;
        BookendAppPref.getInstance(this).setAuthorizedEmail(email);
        if (email != null) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Activity初期化
     *
     * @throws BookendException
     */
    private void activityInit() throws BookendException {
        // Fetched again on every init, because the activity's fragment manager can change across
        // recreation.
        mFragmentManager = getSupportFragmentManager();

        // Show text to indicate STG AP
        if(Bookend.GetSetting(new GetSettingParam(2)).getValueByInt() == 2){
            Toast.makeText(this, "STG MODE", Toast.LENGTH_SHORT).show();
        }

        // 組織用登録促進ダイアログ表示用フラグの初期化
        promoteRegistCloudLibraryDialog.dismiss();
        try {
            // The SDK reads getIntent(). Since onNewIntent calls setIntent, this startup pass
            // handles the newest launch intent.
            ProcessStartupParam param = new ProcessStartupParam();
            param.version = 1;
            param.intent = getIntent();
            param.activity = this;
            ApiCallbackInfo api_callback_info = new ApiCallbackInfo();
            api_callback_info.callback = new ApiCallback() {
                @Override
                public void onResult(int result_code, String message, Object result_data, Object tag) {
                    // Result 0 is success. Result 5 is a user cancel and is ignored silently. 406
                    // (downloaded from the cloud library) refreshes the shelf. Any other code is
                    // logged and shown.
                    if (result_code == 406) {
                        updateBookshelf(true);
                    } else if (result_code != 0) {
                        // 共通エラー処理（ユーザーキャンセル以外）
                        if (result_code != 5) {
                            Logput.e(message);
                            showErrorDialog(message);
                        }
                    }
                }
            };
            param.api_callback_info = api_callback_info;
            ProcessStartupResult result = Bookend.ProcessStartupParam(param);
            // Dispatches on result.type: 1 starts a download, 3 runs custom auth, 4 opens a
            // content, and any other value runs the normal shelf path.
            if (result.type == 1) {
                // コンテンツダウンロード
                DownloadContent.start(this, (DownloadContentInfo) result.data);
            } else if (result.type == 3) {
                // カスタム認証
                CustomAuthInfo info = (CustomAuthInfo) result.data;
                RegistCustomAuthTask auth_task = new RegistCustomAuthTask(this, info, new RegistCustomAuthTask.ResultListener() {
                    @Override
                    public void onResult(RegistCustomAuthTask task, Type type, String message) {
                        try {
                            switch (type) {
                                case OK:
                                    // 組織用アプリから実行された場合は
                                    // 実行時に1回だけCloudLibraryを開くようにする
                                    BookendAppSetting.getInstance().didSyncWithCloudLibrary=true;
                                    // The flag is set before opening the cloud library, so the
                                    // normal-path check below will not open it a second time.
                                    openCloudLibrary(mActivity);
                                    break;
                                case ERROR:
                                    // エラーメッセージ表示
                                    showErrorDialog(message);
                                    break;
                            }
                        } catch (Throwable e) {
                            Logput.e("RegistCustomAuthTask.onResult", e);
                        }
                    }
                });
                auth_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result.type == 4) {
                // コンテンツ閲覧
                viewContent(this, (ContentInfo) result.data);
            } else {
                // Only registered users get the new-function notice (first launch or after an
                // update), the reading-log prompt and the app messages.
                if (Util.isCloudLibraryRegistered()) {
                    // 初回起動判断
                    if (isFirstInitCheck()) {
                        // NEW FUNC情報取得画面表示
                        ShowNewFuncMessage();
                    }

                    // 読書ログ
                    showReadingLogDialog();

                    // お知らせ取得画面表示
                    ShowAppMessage();
                }

                // Unregistered users see the promotion dialog. Registered users who are online and
                // not yet synced have the flag set and the cloud library opened once.
                if (!Util.isCloudLibraryRegistered()) {
                    // CloudLibrary未登録の場合 登録促進ダイアログ表示
                    promoteRegistCloudLibraryDialog.show();
                } else {
                    // CloudLibrary登録済みの場合、一度だけ注目のお手本を開く
                    if ( !BookendAppSetting.getInstance().didSyncWithCloudLibrary ) {
                        // オンライン状態のみ
                        if (Util.isOnline() ) {
                            BookendAppSetting.getInstance().didSyncWithCloudLibrary=true;
                            openCloudLibrary(this);
                            // Returns before updateBookshelf, so the shelf is not drawn while the
                            // cloud library is opened.
                            return;
                        }
                    }
                }

                // 本棚表示
                updateBookshelf(false);
            }
        } catch (BookendException e) {
            int returnCode = e.getReturnCode();
            // Only these two return codes (not registered, another account) show an info dialog
            // that opens the cloud library on OK. Every other BookendException is rethrown to the
            // caller, which logs it and shows the error dialog.
            if (returnCode == 402 ||
                    returnCode == 403) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setTitle(getString(R.string.be_open_cloud_lib_content_title));
                alert.setMessage(e.getMessage());
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses mActivity because this code runs inside the anonymous
                        // OnClickListener.
                        openCloudLibrary(mActivity);
                    }
                });
                alert.show();
            } else {
                throw e;
            }
        }
    }

    /**
     * 初回起動判定<br>
     * バージョンコードを見て、初回起動orアップデートかを判定して返す
     * @return true:初回起動orアップデートされた　false:2回目以降起動
     */
    private boolean isFirstInitCheck() {
        // Worked example: with InitState missing it reads 0, so this counts as a first launch.
        // With InitState 1, a stored VersionCode of 3 and an installed versionCode of 4, it
        // returns true and stores 4. On the next launch 4 is not less than 4, so it returns false.
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean firstinit =
                (settings.getInt("InitState", 0) == 0);

        int prev_version_code = settings.getInt("VersionCode",1);

        int new_version_code=-1;

        try {
            // 該当パッケージのバージョン情報を取得する
            PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);

            // バージョンコードの取得
            new_version_code = pkg.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logput.e("ignored error",e);
            // If the package info cannot be read, it returns false and leaves both preferences
            // untouched.
            return false;
        }

        // 初回起動かアップデートされた場合
        // 次回起動時に使用するのでバージョンコードを記憶する
        if (firstinit || prev_version_code < new_version_code) {
            // Both values are committed before returning true, so the next launch with the same
            // version returns false.
            settings.edit().putInt("InitState", 1).commit();
            settings.edit().putInt("VersionCode", new_version_code).commit();
            return true;
        }
        return false;


    }


    private void ShowNewFuncMessage() throws BookendException {
        // If the cached fragment manager is already destroyed, a fresh one is taken before it is
        // handed to the task.
        if(mFragmentManager.isDestroyed()){
            mFragmentManager = getSupportFragmentManager();
        }

        GetNewFuncInfoTask task = new GetNewFuncInfoTask(this, mFragmentManager, new GetNewFuncInfoTask.ResultListener(){
            @Override
            public void onResult(GetNewFuncInfoTask task, Type type, String message) {
            }
        });
        // The task is run with the argument 0, and its result listener does nothing.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    private void ShowAppMessage(){
        if(mFragmentManager.isDestroyed()){
            mFragmentManager = getSupportFragmentManager();
        }

        GetAppMessageTask task = new GetAppMessageTask(this, mFragmentManager, new GetAppMessageTask.ResultListener() {
            @Override
            public void onResult(GetAppMessageTask task, Type type, String message) {
            }
        });
        // Same pattern as ShowNewFuncMessage: argument 0, and the result is ignored.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }


    /**
     * 停止時処理
     */
    @Override
    protected void onPause() {
        try {
            Logput.v("----< MainActivity:onPause >----");
            // The SDK is told to pause before the framework's onPause runs.
            Bookend.PauseApp();
            super.onPause();
        } catch (Throwable e) {
            Logput.e("onPause", e);
        }
    }

    /**
     * Destroy時処理
     */
    @Override
    protected void onDestroy() {
        try {
            Logput.v("----< MainActivity:onDestroy >----");

            // アプリ強制終了の場合、CloudLibraryなどはIO-SDK側の自動が追い付かないので明示的にクリアする
            BookendAppSetting.getInstance().isBookShelfDurty = true;

            // 設定に応じてアプリデータを消す
            if (Bookend.GetSetting(new GetSettingParam(14)).getValueByBool()) {
                Util.destroyAppData(this);
            }
            super.onDestroy();
        } catch (Throwable e1) {
            Logput.e("onPause", e1);
        }
    }

    /**
     * onNewIntentイベントハンドラ<br>
     * 受け取ったIntentを現在のIntentとして設定する
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Logput.v("----< MainActivity:onNewIntent >----");
            // Replaces the stored intent so that the next activityInit, run from onResume, reads
            // this one through getIntent.
            setIntent(intent);
        } catch (Throwable e) {
            Logput.e("onNewIntent", e);
        }
    }

    /**
     * アクティビティリザルト時処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logput.v("----< MainActivity:onActivityResult >----");
            super.onActivityResult( requestCode, resultCode, data );
            Logput.v("requestCode=" + requestCode +
                    ", resultCode=" + resultCode + ", data=" + data);
            // フィルター画面からの復帰
            if (requestCode == 100) {
                // Request code 100 is the FilterActivity launched by
                // OpenFilterActivityClickListener. The flag is reset first, so only a return with
                // changes can trigger the filter_no_contents message.
                changedFilterSetting = false;

                // resultCode 1 marks the shelf dirty and reloads it. Any other result leaves the
                // current shelf as it is.
                if (resultCode == 1) {
                    // FilterActivityで何らかの変更が加えられた場合のみ
                    // 続くupdateBookshelf処理を実行する
                    changedFilterSetting = true;
                    updateBookshelf(true);
                }

            } else {
                // リアルからの復帰
                new StopViewContentTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Throwable e) {
            Logput.e("onActivityResult", e);
        }
    }

    /**
     * 本棚更新処理<br>
     * スクロール位置を記憶し、isBookShelfDurtyが立っている場合のみmHandler経由で_updateBookshelf()を実行する
     */
    public void updateBookshelf(boolean isReloadData) {
        // スクロール位置を記憶
        if (shelf_mode == 0) {
            // Saves the scroll state of whichever view matches shelf_mode, and only if that view
            // exists and has children. Otherwise the previous static values are kept.
            if (mThumbnailView != null) {
                if (mThumbnailView.getChildCount() > 0) {
                    position = mThumbnailView.getFirstVisiblePosition();
                    itemPosition = mThumbnailView.getChildAt(0).getTop();
                }
            }
        }
        else {
            if (mMainList != null) {
                if (mMainList.getChildCount() > 0) {
                    position = mMainList.getFirstVisiblePosition();
                    itemPosition = mMainList.getChildAt(0).getTop();
                }
            }
        }

        // true forces the next handler pass to rebuild. false only rebuilds if some other path has
        // already set the dirty flag.
        if(isReloadData) BookendAppSetting.getInstance().isBookShelfDurty = true;

        // The rebuild is queued to mHandler, so it runs later on the handler's thread rather than
        // inside the caller.
        mHandler.sendMessage(mHandler.obtainMessage(100));
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100) {
                    // The flag is cleared before rebuilding, so several queued messages cause one
                    // rebuild. For example, two quick updateBookshelf(true) calls queue two
                    // messages: the first clears the flag and rebuilds, and the second finds false
                    // and does nothing.
                    if (BookendAppSetting.getInstance().isBookShelfDurty == true) {
                        BookendAppSetting.getInstance().isBookShelfDurty = false;
                        _updateBookshelf();
                    }
                }
            } catch (Exception e) {
                Logput.e("handleMessage", e);
                showErrorDialog(e.getMessage());
            } catch (Throwable e) {
                Logput.e("handleMessage", e);
            }
        }
    };

    private void _updateBookshelf() throws BookendException {
        // setContentView replaces the whole view tree. Every view field below is looked up again,
        // and _showContentsList re-attaches all click listeners.
        if (shelf_mode == 0) {
            // サムネイル表示
            setContentView(R.layout.main_grid);
            mLayout = (LinearLayout)findViewById(R.id.main_bookshelf);
            mThumbnailView = (BookshelfView)mLayout.findViewById(R.id.main_thumbnail);
        } else {
            // リスト表示
            setContentView(R.layout.main);
            mLayout = (LinearLayout)findViewById(R.id.main_bookshelf);
            mMainList = (ListView)mLayout.findViewById(R.id.main_list);
        }
        mNoContentsText = (TextView)findViewById(R.id.no_contents_text);
        mMenuButton = (ImageButton)findViewById(R.id.menu_button);
        // The menu button shows the icon of the other mode, which is the mode a tap switches to.
        if (shelf_mode == 0)
            mMenuButton.setImageResource(R.drawable.list_button);
        else
            mMenuButton.setImageResource(R.drawable.thumbnail_button);

        mShelfSearchButton = (ImageButton)findViewById(R.id.search_button);
        if (shelf_search_mode == 0) {
            mSearchLayout = (LinearLayout)findViewById(R.id.search_bar);
            mSearchLayout.setVisibility(View.GONE);
        }
        else {
            mSearchLayout = (LinearLayout)findViewById(R.id.search_bar);
            mSearchLayout.setVisibility(View.VISIBLE);   //設置search_bar出現

            mSearchView = (SearchView)findViewById(R.id.search_window);
            mSearchView.setVisibility(View.VISIBLE);    //設置searchview出現
            mSearchView.setIconified(false);            //設置輸入框出現
            // setQuery is posted so it runs after the view is attached. Passing false restores the
            // text without submitting it, so onQueryTextSubmit does not call updateBookshelf
            // again.
            mSearchView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.setQuery(mSearchText, false); //設置為true輸入框中為空白但下方搜索結果正常；設置為false輸入假如為空白下方搜索也空白
                }
            });
            mSearchView.setOnQueryTextListener(new ShelfSearchTextInputListener());
            mSearchView.setOnCloseListener(new ShelfSearchTextInputCloseListener());
        }
        mSettingButton = (ImageButton)findViewById(R.id.setting_button);
        mNoContentsText.setVisibility(View.GONE);

        // The sort type and label filter are read from the preferences on this thread before the
        // task starts.
        int sortType = getSDKSortTypeFromGrajapaPrefSortType(this);
        List<String> labelIds = getLabelIdFromGrajapaFilterItem();
        GetContentsTask task = new GetContentsTask(MainActivity.this, new GetContentsTask.ResultListener() {
            @Override
            public void onResult(GetContentsTask task, Type type, String message) {
                try {
                    switch (type) {
                        case OK:
                            List<ContentInfo> contentsList = task.getContentsList();

                            // The filter-specific message is shown only when the result is empty
                            // and the last FilterActivity return reported a change.
                            if ( contentsList.size() == 0  && changedFilterSetting ) {
                                showMsgDialog( getString( R.string.filter_no_contents ));
                            }

                            _showContentsList(contentsList);
                            break;
                        case ERROR:
                            // エラーメッセージ表示
                            showErrorDialog(message);
                            break;
                    }
                } catch (Throwable e) {
                    Logput.e("GetContentsTask.onResult()", e);
                    showErrorDialog(e.getMessage());
                }
            }
        }, sortType, 0, labelIds);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void _showContentsList(List<ContentInfo> contentsList) throws BookendException {
        // Empties the previous result list before it is refilled or replaced.
        if(this.mContentInfo != null)
            this.mContentInfo.clear();

        // For each content, the checks run in order: title ignoring case, title_kana as is,
        // title_kana turned to hiragana, author ignoring case, author_kana both ways, then param_2
        // ignoring case. The first match adds the content once. For example, the query "あい"
        // matches a title_kana of "アイ" through the hiragana conversion.
        if(!"".equals(mSearchText)){
            // タイトル、タイトルかな、著者、著者かな、param_2の順に検索文字列を含むか判定
            for(int i = 0;i < contentsList.size();i++){
                String str1 = contentsList.get(i).title;
                String str1_kana = contentsList.get(i).title_kana;
                String str2 = contentsList.get(i).author;
                String str2_kana = contentsList.get(i).author_kana;
                String str3 = contentsList.get(i).param_2;
                if((str1 != null)&&(str1.toLowerCase().contains(mSearchText.toLowerCase()))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str1_kana != null)&&(str1_kana.contains(mSearchText))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str1_kana != null)&&(Katakana2Hiragana(contentsList.get(i).title_kana).toString().contains(mSearchText))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str2 != null)&&(str2.toLowerCase().contains(mSearchText.toLowerCase()))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str2_kana != null)&&(str2_kana.contains(mSearchText))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str2_kana != null)&&(Katakana2Hiragana(contentsList.get(i).author_kana).toString().contains(mSearchText))){
                    mContentInfo.add(contentsList.get(i));
                }
                else if((str3 != null)&&(str3.toLowerCase().contains(mSearchText.toLowerCase()))){
                    mContentInfo.add(contentsList.get(i));
                }
            }
            // A search with no match shows the no_contents dialog, and the empty shelf is still
            // bound below.
            if(this.mContentInfo.size() == 0){
                showSearchMsgDialog(this.getString(R.string.no_contents));
            }
        }
        else{
            // With no search text, the shelf shows the full result list as returned.
            mContentInfo = contentsList.subList(0, contentsList.size());
        }
        mNoContentsText.setVisibility(mContentInfo.isEmpty() ? View.VISIBLE : View.GONE);
        if (shelf_mode == 0) {
            // サムネイル表示
            MainThumbnailAdapter adapter = null;
            adapter = new MainThumbnailAdapter(this, mContentInfo);
            mThumbnailView.setFocusable(false);
            mThumbnailView.setAdapter(adapter);
            mThumbnailView.setScrollingCacheEnabled(false);
            mThumbnailView.setTextFilterEnabled(true);
        }
        else {
            // リスト表示
            MainListAdapter adapter = null;
            adapter = new MainListAdapter(this, mContentInfo);
            mMainList.setFocusable(false);
            mMainList.setAdapter(adapter);
            mMainList.setScrollingCacheEnabled(false);
            mMainList.setTextFilterEnabled(true);
        }
        ImageView open = (ImageView)findViewById(R.id.main_drawer_icon);
        open.setOnClickListener(new OpenFilterActivityClickListener());
        mMenuButton.setOnClickListener(new OpenMenuDialogClickListener());
        mShelfSearchButton.setOnClickListener(new ShelfSearchButtonClickListener());
        mSettingButton.setOnClickListener(new SettingButtonClickListener());

        // Worked example: if the first grid child's top was -40 pixels, the grid selects the saved
        // index and then scrolls by 40 to restore the partial offset. The list only restores the
        // index.
        if (shelf_mode == 0) {
            mThumbnailView.setSelection(position);
            mThumbnailView.smoothScrollBy(-itemPosition, 0);
        }
        else {
            mMainList.setSelection(position);
        }
    }

    /**
     * Grajapa用 FilterItemからラベルIDリストへの変換.
     * Bookendライブラリに「FilterItem.All」指定時には、引数null相当で問題ないが。それ以外の場合
     * 得られたFilterItemの内部保持のラベル名リストからラベルIDを持ってきて、List<String>に格納してリターンする。
     * @return FilterItemを得られ、そのラベルリストを持っている場合、そのlabelID配列をListに格納。それ以外null
     * @throws BookendException
     */
    private List<String> getLabelIdFromGrajapaFilterItem() throws BookendException {
        // FilterItem.All returns null, and so does a filter with no label names. A null list makes
        // the contents task fetch everything.
        List<String> labelIds = null;
        FilterItem filterItemFromPref = BookendAppPref.getInstance(this).getGrajapaFilterItem();
        if (filterItemFromPref == FilterItem.All){
            return labelIds;
        }

        String[] nameFromFilterItem = filterItemFromPref.getLabelName();
        if (nameFromFilterItem == null) {
            return labelIds;
        }

        // このリストがnullの場合にはすべて取得する
        labelIds = new ArrayList<>();
        // The placeholder is always the first entry, so even a filter whose names match no label
        // passes a non-empty list instead of null.
        labelIds.add("no_exist");
        GetLabelsParam param = new GetLabelsParam();
        param.sort_type = 2;
        List<LabelInfo> labels = Bookend.GetLabels(param);
        // Each label is compared with every filter name and added once on its first exact match.
        // Labels that share a matching name each add their own id.
        for (int i = 0; i < labels.size(); i++) {

            for(String s : nameFromFilterItem) {
                if (labels.get(i).name.compareTo(s) == 0) {
                    labelIds.add(labels.get(i).id);
                    break;
                }
            }
        }

        return labelIds;
    }



    /**
     * Grajapa用 SortItemとSortOrderからSDK用のsortTypeへの変換
     * @return Grajapa用 SortItemとSortOrderからSDK用のsortTypeを
     */
    public int getSDKSortTypeFromGrajapaPrefSortType(Context applicationContext){

        // The mapping pairs each field with a descending and an ascending code: PurchaseDate 1/2,
        // Title 3/4, Author 5/6, Param1 7/8. For example, Title with Ascending gives 4.
        SortOrder sortOrder = BookendAppPref.getInstance(applicationContext).getGrajapaSortOrder();
        SortItem sortItem = BookendAppPref.getInstance(applicationContext).getGrajapaSortItem();

        int sortType;
        // Any other enum value throws IllegalArgumentException. A null sortItem or sortOrder
        // throws NullPointerException at its switch.
        switch (sortItem) {
            case PurchaseDate:
                switch (sortOrder) {
                    case Ascending:
                        sortType = 2;
                        break;
                    case Descending:
                        sortType = 1;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid sortOrder: " + sortOrder);
                }
                break;
            case Title:
                switch (sortOrder) {
                    case Ascending:
                        sortType = 4;
                        break;
                    case Descending:
                        sortType = 3;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid sortOrder: " + sortOrder);
                }
                break;
            case Author:
                switch (sortOrder) {
                    case Ascending:
                        sortType = 6;
                        break;
                    case Descending:
                        sortType = 5;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid sortOrder: " + sortOrder);
                }
                break;
            case Param1:
                switch (sortOrder) {
                    case Ascending:
                        sortType = 8;
                        break;
                    case Descending:
                        sortType = 7;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid sortOrder: " + sortOrder);
                }
                break;
            default:
                throw new IllegalArgumentException("invalid sortItem: " + sortItem);
        }
        return sortType;
    }

    /**
     * カタカナをひらがなに変換
     *
     * @return 変換後のひらがな
     */
    private StringBuffer Katakana2Hiragana(String txt) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);
            // Katakana from U+30A1 to U+30F3 is shifted down by 0x60 into the matching hiragana,
            // and every other char is copied as is. For example, "ブック" becomes "ぶっく", while the
            // long-vowel mark "ー" (U+30FC) is left as it is. A null txt throws, so callers check
            // for null first.
            if ((ch >= '\u30a1' && ch <= '\u30f3')) {
                ch = (char) (ch - 0x60);
                result.append(ch);
            }
            else{
                result.append(ch);
            }
        }
        return result;
    }

    /**
     * フィルター画面起動リスナー<br>
     */
    class OpenFilterActivityClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(mActivity, FilterActivity.class);
                // Request code 100 is the one onActivityResult treats as a return from the filter
                // screen.
                mActivity.startActivityForResult(i, 100);
            } catch (Throwable e) {
                Logput.e("OpenLabelMenuClickListener.onClick", e);
            }
        }
    }

    /**
     * 本棚表示モード切替リスナー<br>
     */
    class OpenMenuDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v){
            try {
                // シェルフ表示モード変更
                if (shelf_mode == 0) {
                    // Flips the mode between grid (0) and list (1).
                    shelf_mode = 1;
                }
                else {
                    shelf_mode = 0;
                }

                // 本棚表示のみ変更
                _updateBookshelf();

                // 本棚モード保存
                SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ShelfMode", shelf_mode);
                // Saved so onCreate restores the same mode on the next launch.
                editor.commit();

            } catch (Throwable e) {
                Logput.e("OpenMenuDialogClickListener.onClick", e);
            }
        }
    }

    /******************************************/
    class ShelfSearchButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            try {
                // シェルフ検索モード変更
                if (shelf_search_mode == 0) {
                    mSearchLayout = (LinearLayout)findViewById(R.id.search_bar);
                    mSearchView = (SearchView)findViewById(R.id.search_window);
                    mSearchView.setOnQueryTextListener(new ShelfSearchTextInputListener());
                    mSearchView.setOnCloseListener(new ShelfSearchTextInputCloseListener());
                    shelf_search_mode = 1;
                    mSearchLayout.setVisibility(View.VISIBLE);
                    mSearchView.setIconified(false);
                }
                else {
                    // Closing clears the search text and reloads, which brings back the unfiltered
                    // shelf.
                    shelf_search_mode = 0;
                    mSearchLayout.setVisibility(View.GONE);
                    mSearchText = "";
                    updateBookshelf(true);  //点击搜索图标关闭返回初始状态
                }

            } catch (Throwable e) {
                Logput.e("ShelfSearchButtonClickListener.onClick", e);
            }
        }
    }

    class ShelfSearchTextInputListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query){
            // A submit stores the query and forces a rebuild. Returning false leaves the
            // SearchView's default submit handling in place.
            mSearchText = query;
            updateBookshelf(true);
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText){
            // Typing only stores the text. Filtering waits for a submit or for any later rebuild.
            mSearchText = newText;
            return false;
        }
    }

    class ShelfSearchTextInputCloseListener implements SearchView.OnCloseListener {
        @Override
        public boolean onClose(){
            // Resets the search state and reloads the unfiltered shelf. Returning false lets the
            // SearchView clear and collapse itself as usual.
            shelf_search_mode = 0;
            mSearchText = "";
            mSearchLayout.setVisibility(View.GONE);
            updateBookshelf(true);
            return false;
        }
    }

    /******************************************/

    /**
     * 設定ボタンリスナー<br>
     */
    class SettingButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v){
            try {
                // Opened with startActivity, so no result comes back to onActivityResult.
                Intent i = new Intent(mActivity, SettingsActivity.class);
                mActivity.startActivity(i);
            } catch (Throwable e) {
                Logput.e("SettingButtonClickListener.onClick", e);
            }
        }
    }
}
