/*
 * Request data for editing an in-app message identified by message_id, with a view_date string.
 */
package net.calmera.bookend.sdk.api.param;

public class EditAppMessageParam {
    public static final int EDIT_TYPE_EDIT_MESSAGE = (1); // 通知の編集
    /**
     * Only one edit type exists, so MIN and MAX both equal 1.
     */
    public static final int EDIT_TYPE_MIN = EDIT_TYPE_EDIT_MESSAGE;
    public static final int EDIT_TYPE_MAX = EDIT_TYPE_EDIT_MESSAGE;
    // アプリ内通知の編集
    public int edit_type;

    public int version = 1;

    public String message_id;
    public String view_date;

    /**
     * Re-assigns version and selects the only edit type, so a new instance needs no further type
     * setup.
     */
    public EditAppMessageParam() {
        this.version = 1;
        this.edit_type = EDIT_TYPE_EDIT_MESSAGE;
    }
}
