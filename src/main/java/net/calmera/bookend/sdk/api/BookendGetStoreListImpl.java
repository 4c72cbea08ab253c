/*
 * Fetches the e-book store list from the server and converts it for callers. exec checks
 * initialisation, then getStoreList calls GetStoreList.exec with the owner id, environment and
 * network settings held in AppSetting and copies each returned Store into a new StoreInfo.
 * Network, HTTP, API and XML parse errors from that call all reach exec's generic catch and
 * surface as a code-1 BookendException.
 */
package net.calmera.bookend.sdk.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.StoreInfo;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetStoreList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバから取得した電子書籍ストアのリストを取得するAPIの実行クラスです。
 *
 */
public class BookendGetStoreListImpl {

    /**
     * 電子書籍ストアのリストを取得する処理を実行します。
     *
     * @return 電子書籍ストアのリスト
     */
    public static List<StoreInfo> exec() throws BookendException {
        try {
            // SDKの初期化状態判定
            ApiCommon.checkInitSDK();

            // リストを取得
            return getStoreList();
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    private static List<StoreInfo> getStoreList() throws HttpErrorException, IOException, ApiErrorException, XmlPullParserException {
        final AppSetting app_setting = AppSetting.getInstance();

        GetStoreList.Response response = GetStoreList.exec(app_setting.owner_id, app_setting.environment, app_setting.network_setting);

        ArrayList<StoreInfo> storeList = new ArrayList<StoreInfo>();

        // サーバから受け取ったstoreListを設定
        for (GetStoreList.Store storeSrc : response.storeList) { {
            StoreInfo store = new StoreInfo();
            store.type = storeSrc.storeType;
            store.name = storeSrc.storeName;
            store.url = storeSrc.storeURL;
            store.image_url = storeSrc.storeImageURL;

            storeList.add(store);
        }}

        return storeList;
    }
}
