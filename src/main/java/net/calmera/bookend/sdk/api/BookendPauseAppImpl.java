package net.calmera.bookend.sdk.api;

/**
 * アプリを一時停止するAPIの実装クラスです。
 *
 */
public class BookendPauseAppImpl {

    /**
     * アプリを一時停止状態にします。
     *
     */
    public static void exec() throws BookendException {
        // 何も行わない
    }
}
