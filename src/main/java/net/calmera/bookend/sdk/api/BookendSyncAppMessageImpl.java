/*
 * Syncs app messages from the server into the local message table. exec checks the parameter, SDK
 * state and network. getAppMessage then pages through the server results, stores each message
 * through processMessage, and returns the sync date from the final page, which exec saves as the
 * new last sync date. The page size comes from a static value that setDataMax can change.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.SyncAppMessageParam;
import net.calmera.bookend.sdk.db.table.MessageRecord;
import net.calmera.bookend.sdk.db.table.MessageTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetAppMessage;
import net.calmera.bookend.sdk.server.api.data.AppMessage;
import net.calmera.bookend.sdk.util.Util;

import org.xmlpull.v1.XmlPullParserException;

/**
 * お知らせ同期API
 */
public class BookendSyncAppMessageImpl {
    /**
     * Page size for each later sync. getAppMessage reads it once at its start, so a change made
     * during a sync does not affect that run.
     */
    private static int DATA_MAX = 50;
    /**
     * The value is stored as given, with no range check.
     */
    public static void setDataMax(int max) {
        DATA_MAX = max;
    }

    /**
     * お知らせ同期APIの実行.
     *
     * @param param 引数の情報を格納.
     * @throws BookendException 処理に失敗した場合など.
     */
    public static void exec(SyncAppMessageParam param) throws BookendException {
        try {
            AppSetting setting = AppSetting.getInstance();
            Preferences pref = Preferences.getInstance(setting.app_context);

            //パラメーターの確認.
            checkParameter(param);

            //SDKの初期化状態チェック.
            ApiCommon.checkInitSDK();

            //オンラインチェック.
            ApiCommon.checkOnline();

            //お知らせ情報同期.
            String syncDate = getAppMessage(param);
            // The sync date is saved only after every page has succeeded. If a page fails, earlier
            // pages are already in the table but the old date is kept, so the next sync fetches
            // them again and processMessage updates them.
            pref.setLastSyncDateAppMessage(syncDate);
        } catch(BookendException e) {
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
    private static void checkParameter(SyncAppMessageParam param) throws BookendException {
        if(param == null) {
            String message = "Parameter error: param is required.";
            throw new BookendException(2, message);
        }
    }

    /**
     * 全ページ分のお知らせを同期し、最終同期日時を返す.
     *
     * @param param 引数の情報を格納.
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ApiErrorException
     * @throws HttpErrorException
     */
    private static String getAppMessage(SyncAppMessageParam param) throws IOException, XmlPullParserException, ApiErrorException, HttpErrorException, BookendException {
        AppSetting setting = AppSetting.getInstance();
        Preferences pref = Preferences.getInstance(setting.app_context);
        int dataMax = DATA_MAX;
        int offset = 0;
        // Each request sends the same stored last sync date and the offset returned by the
        // previous response, starting at 0. The loop ends only on the last-page status or on an
        // exception.
        while(true) {
            //APIのパラメータを作成
            GetAppMessage.Param apiParams = new GetAppMessage.Param();
            apiParams.libraryID = pref.getLibraryID();           //ライブラリーID
            apiParams.accessCode = pref.getAccessCode();         //アクセスコード
            apiParams.userID = pref.getUserID();                 //ユーザーID
            apiParams.lastSyncDate = pref.getLastSyncDateAppMessage(); //前回同期日時
            apiParams.dataMax = dataMax;                         //同期数
            apiParams.offset = offset;                           //オフセット
            apiParams.compress = true;                           //圧縮有無
            apiParams.Type = param.Type;                         //表示対象
            // The app version is sent only for Type 1, and other types send an empty string.
            if (param.Type == 1){
                apiParams.AppVersion = Util.getAppVer(setting.app_context);//アプリバージョン
            }else {
                apiParams.AppVersion = "";
            }
            GetAppMessage.Response resp = null;
            try{
                //お知らせ取得実行
                resp = GetAppMessage.exec(apiParams, setting.environment, setting.network_setting);

                //処理開始
                if(resp.messageList != null) {
                    // A null list means this page added no messages, but the offset still
                    // advances.
                    for(AppMessage message : resp.messageList) {
                        //メッセージデータ情報をDBに登録します。
                        processMessage(message);
                    }
                }

                //オフセット処理.
                String newestDate = resp.lastSyncDate;
                // Only a response with status 93200 returns, and its lastSyncDate becomes the
                // stored date.
                if (resp.status == 93200) {
                    //最終ページだったので、ループ終了.
                    return newestDate;
                }
                //オフセット値の取得.
                offset = resp.offset;
            } catch (ApiErrorException e) {
                //ライブラリーの設定と異なった場合.
                if (e.getStatus() == 93299) {
                    // On status 93299 the app data is reset and a finish-app dialog is shown
                    // before the cancel exception is thrown. Other API errors are rethrown
                    // unchanged.
                    ApiCommon.resetAppDataAndShowFinishAppDialog(param.activity);
                    throw BookendException.cancelException(e);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * メッセージ情報の登録
     *
     * @param message メッセージ
     */
    private static void processMessage(AppMessage message){
        AppSetting setting = AppSetting.getInstance();
        MessageRecord message_info = new MessageRecord();
        message_info.setMessage_id(message.messageID);				//メッセージID
        message_info.setTitle(message.title);						//タイトル
        message_info.setMessage_text(message.messageText);			//メッセージ本文
        message_info.setNavigation_url(message.navigationURL);		//ボタン表示対象URL
        message_info.setNavigation_title(message.navigationTitle);	//ボタン表示用名称
        message_info.setImage1_url(message.imageURL1);				//画像URL1
        message_info.setImage1_link(message.linkURL1);				//画像リンクURL1
        message_info.setImage2_url(message.imageURL2);				//画像URL2
        message_info.setImage2_link(message.linkURL2);				//画像リンクURL2
        message_info.setImage3_url(message.imageURL3);				//画像URL3
        message_info.setImage3_link(message.linkURL3);				//画像リンクURL3
        message_info.setImage4_url(message.imageURL4);				//画像URL4
        message_info.setImage4_link(message.linkURL4);				//画像リンクURL4
        message_info.setImage5_url(message.imageURL5);				//画像URL5
        message_info.setImage5_link(message.linkURL5);				//画像リンクURL5
        message_info.setNotice_date(message.noticeDate);			//表示日時
        message_info.setPriority(message.priority);			        //プライオリティ

        // 重複チェック
        MessageRecord dbMessage = MessageTable.selectByMessageID(setting.app_context, message.messageID);
        // An existing row with the same message ID keeps its view date, so syncing a message again
        // does not reset its viewed state. Rows new to the table get no view date here.
        if(dbMessage != null){
            message_info.setView_date(dbMessage.getView_date());
        }
        // 重複していた場合は更新で登録
        MessageTable.insertOrUpdate(setting.app_context, message_info);
    }
}
