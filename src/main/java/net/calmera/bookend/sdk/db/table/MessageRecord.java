/*
 * Plain data holder for one message row: each field is a private value with a matching getter and
 * setter that assign and return it unchanged, and toString renders every field in one string.
 * Date-like fields such as notice_date, view_date, created and updated are kept as strings, so any
 * parsing or formatting happens outside this class. The five numbered image slots each pair a URL
 * field with a link field.
 */
package net.calmera.bookend.sdk.db.table;

/**
 * メッセージを DBに格納するテーブル MessageTableのレコード
 */
public class MessageRecord {

    private String message_id;
    private String title;
    private String message_text;
    private String navigation_url;
    private String navigation_title;
    private String image1_url;
    private String image1_link;
    private String image2_url;
    private String image2_link;
    private String image3_url;
    private String image3_link;
    private String image4_url;
    private String image4_link;
    private String image5_url;
    private String image5_link;
    private String notice_date;
    /**
     * The only non-string field; as a boxed Integer it may be null, so code that unboxes it to int
     * must check for null first.
     */
    private Integer priority;
    private String view_date;
    private String created;
    private String updated;

    /**
     * Builds one line with every field in declaration order; string values are wrapped in single
     * quotes but priority is not, and a null field appears as the text null, for example
     * priority=null.
     */
    @Override
    public String toString() {
        return "MessageRecord{" +
                "message_id='" + message_id + '\'' +
                ", title='" + title + '\'' +
                ", message_text='" + message_text + '\'' +
                ", navigation_url='" + navigation_url + '\'' +
                ", navigation_title='" + navigation_title + '\'' +
                ", image1_url='" + image1_url + '\'' +
                ", image1_link='" + image1_link + '\'' +
                ", image2_url='" + image2_url + '\'' +
                ", image2_link='" + image2_link + '\'' +
                ", image3_url='" + image3_url + '\'' +
                ", image3_link='" + image3_link + '\'' +
                ", image4_url='" + image4_url + '\'' +
                ", image4_link='" + image4_link + '\'' +
                ", image5_url='" + image5_url + '\'' +
                ", image5_link='" + image5_link + '\'' +
                ", notice_date='" + notice_date + '\'' +
                ", priority=" + priority +
                ", view_date='" + view_date + '\'' +
                ", created='" + created + '\'' +
                ", updated='" + updated + '\'' +
                '}';
    }

    public String getMessage_id() {
        return message_id;
    }

    /**
     * Setters store the argument as given with no null or format check, and the same holds for
     * every setter below.
     */
    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }


    public String getNavigation_url() {
        return navigation_url;
    }

    public void setNavigation_url(String navigation_url) {
        this.navigation_url = navigation_url;
    }

    public String getNavigation_title() {
        return navigation_title;
    }

    public void setNavigation_title(String navigation_title) {
        this.navigation_title = navigation_title;
    }

    public String getImage1_url() {
        return image1_url;
    }

    public void setImage1_url(String image1_url) {
        this.image1_url = image1_url;
    }

    public String getImage1_link() {
        return image1_link;
    }

    public void setImage1_link(String image1_link) {
        this.image1_link = image1_link;
    }

    public String getImage2_url() {
        return image2_url;
    }

    public void setImage2_url(String image2_url) {
        this.image2_url = image2_url;
    }

    public String getImage2_link() {
        return image2_link;
    }

    public void setImage2_link(String image2_link) {
        this.image2_link = image2_link;
    }

    public String getImage3_url() {
        return image3_url;
    }

    public void setImage3_url(String image3_url) {
        this.image3_url = image3_url;
    }

    public String getImage3_link() {
        return image3_link;
    }

    public void setImage3_link(String image3_link) {
        this.image3_link = image3_link;
    }

    public String getImage4_url() {
        return image4_url;
    }

    public void setImage4_url(String image4_url) {
        this.image4_url = image4_url;
    }

    public String getImage4_link() {
        return image4_link;
    }

    public void setImage4_link(String image4_link) {
        this.image4_link = image4_link;
    }

    public String getImage5_url() {
        return image5_url;
    }

    public void setImage5_url(String image5_url) {
        this.image5_url = image5_url;
    }

    public String getImage5_link() {
        return image5_link;
    }

    public void setImage5_link(String image5_link) {
        this.image5_link = image5_link;
    }

    public String getNotice_date() {
        return notice_date;
    }

    public void setNotice_date(String notice_date) {
        this.notice_date = notice_date;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getView_date() {
        return view_date;
    }

    public void setView_date(String view_date) {
        this.view_date = view_date;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

}
