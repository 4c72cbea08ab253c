/*
 * Reports connectivity as an integer code after confirming the SDK is initialised: 100 when
 * NetworkUtil reports the stored app context as connected, 101 otherwise. Unexpected exceptions
 * are rewrapped as a code-1 BookendException.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.util.NetworkUtil;

/**
 * Bookendライブラリのネットワーク状態を取得するAPIの実装クラスです。
 *
 */
public class BookendGetNetworkStateImpl {

    /**
     *  ネットワーク状態を取得する処理を実行します。
     */
    public static int exec() throws BookendException {
        try {

            // 初期化済みチェック
            ApiCommon.checkInitSDK();

            // オンライン・オフラインの判定
            if (NetworkUtil.isConnected(AppSetting.getInstance().app_context)) {
                // オンライン
                return 100;
            }

            // オフライン
            return 101;

        } catch (BookendException e) {
            throw e;

        } catch (Exception e) {
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }
}
