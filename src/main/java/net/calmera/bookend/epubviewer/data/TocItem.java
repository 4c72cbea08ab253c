package net.calmera.bookend.epubviewer.data;

/**
 * 目次の1項目
 */
public class TocItem {

    private String text; // 表示テキスト
    private String url; // リンク先（なければ空文字）
    private double page; // ページ（リフローは進捗率）、なければ-1
    private int depth; // 階層の深さ（最上位は0）

    /**
     * コンストラクタ
     *
     * @param text  表示テキスト
     * @param url   リンク先
     * @param page  ページ
     * @param depth 階層の深さ
     */
    public TocItem(String text, String url, double page, int depth) {
        this.text = text;
        this.url = url;
        this.page = page;
        this.depth = depth;
    }

    @Override
    public String toString() {
        return "TocItem{" +
                "text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", page=" + page +
                ", depth=" + depth +
                '}';
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public double getPage() {
        return page;
    }

    public int getDepth() {
        return depth;
    }
}
