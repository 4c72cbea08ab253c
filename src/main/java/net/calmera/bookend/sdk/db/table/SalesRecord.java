package net.calmera.bookend.sdk.db.table;

/**
 * 販売情報（セールス）を保持しているレコード。SalesTableが読み書きする。
 */
public class SalesRecord {

    private String sales_id;
    private String sales_title;
    private Integer type;
    private String sales_url;
    private String icon_url;

    public SalesRecord(){}

    /**
     * 売上ID
     */
    public String getSalesID(){
        return sales_id;
    }
    public void setSalesID(String salesID){
        this.sales_id = salesID;
    }

    /**
     * 商品名
     */
    public String getSalesTitle(){
        return sales_title;
    }
    public void setSalesTitle(String salesTitle){
        this.sales_title = salesTitle;
    }

    /**
     * 売上タイプ
     */
    public Integer getType(){
        return type;
    }
    public void setType(Integer type){
        this.type = type;
    }

    /**
     * 商品リンクURL
     */
    public String getSalesUrl(){
        return sales_url;
    }
    public void setSalesUrl(String salesUrl){
        this.sales_url = salesUrl;
    }

    /**
     * 商品アイコンURL（サーバー）
     */
    public String getIconUrl(){
        return icon_url;
    }
    public void setIconUrl(String iconUrl){
        this.icon_url = iconUrl;
    }
}
