/*
 * Ends a content viewing session. exec checks the parameters and SDK state, removes leftover
 * decrypted files, and fails with code 100 if no content is marked as being viewed. It then clears
 * the viewing flag, may start a one-time Play in-app review, and may show a toast about deleted
 * screenshots. After that it sends reading logs and annotations through the viewer that the
 * content's file type maps to, and last it shows a navigation dialog when the database holds
 * navigation data for the content. The state it reads and changes lives in the shared AppSetting
 * singleton.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.StopViewContentParam;
import net.calmera.bookend.sdk.db.table.NaviSalesRecord;
import net.calmera.bookend.sdk.db.table.NaviSalesTable;
import net.calmera.bookend.sdk.dialog.NavigateWebSiteDialog;
import net.calmera.bookend.sdk.morisawa.MCComicViewerUtil;
import net.calmera.bookend.sdk.morisawa.MCMagazineViewerUtil;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.util.AnnotUtil;
import net.calmera.bookend.sdk.util.DecryptFileUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.NetworkUtil;
import net.calmera.bookend.sdk.util.ReadingLogUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * コンテンツの閲覧終了API.
 */
public class BookendStopViewContentImpl {
    /**
     * コンテンツの閲覧終了.
     *
     * @param param 引数の情報を格納.
     * @throws BookendException 処理に失敗した場合など.
     */
    public static void exec(final StopViewContentParam param) throws BookendException {
        // No error callback is made here. Failures reach the caller only as a BookendException.
        try {
            //パラメーターの確認.
            checkParameter(param);

            //SDKの初期化状態チェック.
            ApiCommon.checkInitSDK();

            // 復号済ファイル削除
            DecryptFileUtil.deleteRemainingDecryptedFiles();

            AppSetting setting = AppSetting.getInstance();

            //閲覧中コンテンツかどうかを確認.
            if(! setting.view_content_info.viewing) {
                // The decrypted files have already been deleted above, even when this check then
                // fails. This exception carries an empty message.
                throw new BookendException(100, "");
            }
            // The flag is cleared before the remaining steps. A second call therefore fails with
            // code 100, and the flag stays cleared even if a later step throws.
            setting.view_content_info.viewing = false;

            // アプリレビュー.
            requestReview(param.activity);

            //スクリーンショット削除メッセージの表示.
            if(setting.delete_screen_shot) {
                // Resetting the flag before showing the toast means the toast appears once each
                // time the flag is set.
                setting.delete_screen_shot = false;
                showToastForScreenShot(param.activity);
            }

            //アノテーションと閲覧ログの送信.
            sendAnnotAndReadingLog();

            //ナビゲーション表示.
            showNavigateDialog(param.activity, setting.view_content_info.content_info);
        } catch(BookendException e) {
            //例外.
            throw e;
        } catch(Exception e) {
            //その他の例外.
            String message = "Unknown error: " + e.getMessage();
            throw new BookendException(1, message, e);
        }
    }

    /**
     * パラメーターの確認を行う.
     * @param param パラメーター情報.
     * @throws BookendException エラー発生時.
     */
    private static void checkParameter(StopViewContentParam param) throws BookendException {
        // Both failures use code 2. The activity is required because the review flow, the toast
        // and the dialog all use it.
        if(param == null) {
            String message = "Parameter error: param is required.";
            throw new BookendException(2, message);
        }

        if(param.activity == null) {
            String message = "Parameter error: param.activity is required.";
            throw new BookendException(2, message);
        }
    }

    /**
     * トーストでスクリーンショット削除のメッセージを表示.
     * @param activity メッセージの表示元.
     */
    private static void showToastForScreenShot(final Activity activity) {
        // Posting to the activity's main looper shows the toast on the UI thread, whatever thread
        // exec runs on. The message string is read when the runnable runs, not when this method is
        // called.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //トーストの表示.
                String message = activity.getString(R.string.be_delete_capture);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * アノテーションと閲覧ログをサーバーに送信する.
     */
    private static void sendAnnotAndReadingLog() {
        AppSetting setting = AppSetting.getInstance();
        //閲覧コンテンツ情報.
        ContentInfo contentInfo = setting.view_content_info.content_info;
        //ネットワークオンラインかどうか.
        boolean connected = NetworkUtil.isConnected(setting.app_context);

        // The file type picks the viewer whose log and annotation data are sent, and types not
        // listed send nothing. Each send has its own try block, so one failure neither skips the
        // other send nor reaches exec.
        switch(contentInfo.file_type) {
            case 1:
            case 2:
            case 5:
            case 10: {
                // For these file types only viewer type 1 is handled. Any other viewer type sends
                // nothing.
                switch(ApiCommon.getViewerType(contentInfo)) {
                    case 1 : {
                        //BookendPDFViewer.
                        try {
                            //ログ送信.
                            sendLogForBookendPDFViewer(setting.app_context, contentInfo, connected);
                        } catch(Throwable e) {
                            //処理を継続するためにエラーを無視.
                            Logput.e("Ignore error", e);
                        }

                        try {
                            //アノテーション送信.
                            Integer[] params = new Integer[0];
                            // The annotation upload runs on the AsyncTask thread pool with an
                            // empty params array, so exec does not wait for it. It is started
                            // without checking connectivity, unlike the other viewers' sends.
                            SendAnnotationDataAsyncTask task = new SendAnnotationDataAsyncTask(contentInfo, null);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } catch(Throwable e) {
                            //処理を継続するためにエラーを無視.
                            Logput.e("Ignore error", e);
                        }
                        break;
                    }
                }
                break;
            }
            case 6 :
            case 7 :
            case 32 :
            case 33 : {
                //EPUBビューア.
                try {
                    //ログ送信.
                    sendLogForEPUBViewer(setting.app_context, contentInfo, connected);
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }

                try {
                    //アノテーション送信.
                    AnnotUtil.createOrUpdateAnnotationRecordToUpdated(contentInfo.download_id);
                    // The annotation record is marked as updated locally in every case, but it is
                    // sent to the server only when online.
                    if(connected) {
                        AnnotUtil.sendAnnotationDataToServer();
                    }
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }
                break;
            }
            case 11 :
            case 22 :
            case 23 : {
                //雑誌ビューア.
                try {
                    //ログ送信.
                    MCMagazineViewerUtil.getLogAndSend(connected);
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }

                try {
                    //アノテーション送信.
                    MCMagazineViewerUtil.saveAnnotationAndSend(connected);
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }
                break;
            }
            case 13 :
            case 24 :
            case 25 : {
                //コミックビューア.
                try {
                    //ログ送信.
                    MCComicViewerUtil.getInstance().getLogAndSend(connected);
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }

                try {
                    //アノテーション送信.
                    MCComicViewerUtil.getInstance().saveAnnotationAndSend(connected);
                } catch(Throwable e) {
                    //処理を継続するためにエラーを無視.
                    Logput.e("Ignore error", e);
                }
                break;
            }
        }
    }

    /**
     * 閲覧ログを送信する.
     * @param context Android情報.
     * @param contentInfo コンテンツ情報.
     * @param connected ネットワークの接続状態.
     * @throws IOException 入出力例外.
     */
    private static void sendLogForBookendPDFViewer(Context context, ContentInfo contentInfo, boolean connected) throws IOException {
        // The log comes from the PDF viewer's temporary file and goes through the same sendLog
        // steps as the EPUB log.
        File temp_file = ReadingLogUtil.getTempFileForBookendPDFViewer(false);
        sendLog(context, contentInfo, connected, temp_file);
    }

    /**
     * 閲覧ログを送信する.
     * @param context Android情報.
     * @param contentInfo コンテンツ情報.
     * @param connected ネットワークの接続状態.
     * @throws IOException 入出力例外.
     */
    private static void sendLogForEPUBViewer(Context context, ContentInfo contentInfo, boolean connected) throws IOException {
        File temp_file = ReadingLogUtil.getTempFileForReadingLog();
        sendLog(context, contentInfo, connected, temp_file);
    }

    /**
     * 閲覧ログを送信する.
     * @param context Android情報.
     * @param contentInfo コンテンツ情報.
     * @param connected ネットワークの接続状態.
     * @param temp_file 一時ファイルパス.
     * @throws IOException 入出力例外.
     */
    private static void sendLog(Context context, ContentInfo contentInfo, boolean connected, File temp_file) throws IOException {
        // Nothing happens when the log function is off or when no temporary file exists.
        if(! ReadingLogUtil.isEnabledLogFunc()) {
            //閲覧ログを送信しない.
            return;
        }

        if(! temp_file.exists()) {
            return;
        }

        byte[] data = FileUtil.readFileData(temp_file);
        Logput.i("log data = "+new String(data, "UTF-8"));
        // The temporary file is deleted right after it is read and before the empty check. An
        // empty file is removed too, and the same data is never read twice.
        temp_file.delete();

        if(data.length == 0) {
            return;
        }

        //閲覧ログファイルの作成.
        ReadingLogUtil.createReadingLogFileOfBookend(contentInfo, "1.0", data);

        //オンラインの場合だけログ送信処理.
        if (connected) {
            // When offline, the reading log file has still been created above but is not sent
            // here.
            ReadingLogUtil.sendReadingLog(context);
        }
    }

    /**
     * 紹介ダイアログを表示.
     * @param activity Activity情報.
     * @param contentInfo コンテンツ情報.
     */
    private static void showNavigateDialog(Activity activity, ContentInfo contentInfo) {
        AppSetting setting = AppSetting.getInstance();

        //ナビゲーション情報取得.
        NaviSalesRecord naviInfo = NaviSalesTable.selectByDownloadID(setting.app_context, contentInfo.download_id);
        // Content without a navigation record ends exec with no dialog.
        if(naviInfo == null) {
            //ナビ情報がない場合.
            return;
        }

        //表示ロケールにあったメッセージを取得.
        String message = Util.getLocaleMessageFromMultiLanguageString(naviInfo.getNaviMessage());
        String url = naviInfo.getNaviURL();

        //ナビゲーションダイアログの表示.
        NavigateWebSiteDialog dialog = new NavigateWebSiteDialog(activity, setting.icon_id, url, message);
        dialog.show();
    }

    // Google Play アプリ内レビュー
    private static void requestReview(Activity activity) {
        // Review requests depend on the app setting and on a stored flag. The flag is written
        // before the request, so at most one request is made for the stored preferences, even if
        // the flow later fails.
        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);

        // レビュー機能が利用可能化どうか判断
        if (! setting.review_request) {
            return;
        }

        // 既にリクエスト済みの場合
        if (pref.getRequestReviewDone()) {
            return;
        }

        // リクエスト済みフラグを記録
        pref.setRequestReviewDone(true);

        Logput.i("request review: start.");

        // 準備
        final ReviewManager manager = ReviewManagerFactory.create(setting.app_context);
        // レビュー情報をリクエスト
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The listener runs when Play returns the review info, after requestReview has returned.
        // On success the review flow is launched on the activity, and its outcome is only logged.
        request.addOnCompleteListener(task -> {
            // レビュー情報取得が完了した場合
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                // レビューフローを起動
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // 結果に関わらず終了.
                    Logput.i("request review: completed.");
                });

                Logput.i("request review: requested.");
            }
            else {
                Logput.i("request review: error. "+((ReviewException)task.getException()).getErrorCode());
            }
        });
    }
}
