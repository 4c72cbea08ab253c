/*
 * Plain data holder describing a store: its type, version, connection URL, display image URL and
 * name.
 */
package net.calmera.bookend.sdk.api.data;

public class StoreInfo {
    //ストアタイプ
    public int type;
    public int version = 1;

    //ストアに接続するためのUrl
    public String url;

    //画面に表示するための画像のUrl
    public String image_url;

    //ストア名称
    public String name;
}
