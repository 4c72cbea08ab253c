/*
 * Pairs one manifest URL with its expected hash string. CacheManager.setManifestItemList turns a
 * list of these into a URL-to-hash map that createUrlCache checks downloads against, and
 * CreateCacheTask caches each item by its URL.
 */
package net.calmera.bookend.epubviewer.cache;

/**
 * ManifestItem data class
 */
public class ManifestItemData {
    /** Item Url */
    private String itemUrl;
    /** Item Hash */
    private String itemHash;

    /**
     * Leaves both fields null. A null hash makes CacheManager check a cached file by its
     * Content-Length instead.
     */
    public ManifestItemData() {
    }

    public ManifestItemData(String itemUrl, String itemHash) {
        this.itemUrl = itemUrl;
        this.itemHash = itemHash;
    }

    @Override
    public String toString() {
        return "ManifestItemData{" +
                "itemUrl='" + itemUrl + '\'' +
                ", itemHash='" + itemHash + '\'' +
                '}';
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    /**
     * Compared case-insensitively with the base16 MD5 of the downloaded file.
     */
    public String getItemHash() {
        return itemHash;
    }

    public void setItemHash(String itemHash) {
        this.itemHash = itemHash;
    }
}
