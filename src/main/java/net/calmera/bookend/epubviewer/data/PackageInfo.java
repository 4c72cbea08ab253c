package net.calmera.bookend.epubviewer.data;

/**
 * 書籍のパッケージ情報（OPFのメタデータ）
 */
public class PackageInfo {

    private String title; // タイトル
    private String author; // 著者
    private String publisher; // 出版社
    private String pubdate; // 出版日
    private String right; // 権利表記
    private String language; // 言語
    private int maxHeightMM; // 最大表示高さ(mm)、0は指定なし

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMaxHeightMM() {
        return maxHeightMM;
    }

    public void setMaxHeightMM(int maxHeightMM) {
        this.maxHeightMM = maxHeightMM;
    }
}
