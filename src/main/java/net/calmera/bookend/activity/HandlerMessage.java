/*
 * Integer message codes kept as constants, in a low group (1 to 5) and a group built from 100
 * (100, 101, 200, 201).
 */
package net.calmera.bookend.activity;

public class HandlerMessage {
    public static final int SHOW_ERROR = 1;
    public static final int SHOW_ERROR_WITH_FINISH_APP = 2;
    public static final int SHOW_RESET_DIALOG = 3;
    public static final int SHOW_CHANGE_DIALOG = 4;
    public static final int SHOW_MSG_RESULT_FILTER = 5;

    public static final int UPDATE_BOOKSHELF = 100;
    public static final int ITEM_STATUS_UPDATED = UPDATE_BOOKSHELF+100;
    public static final int UPDATE_WEB_BOOKSHELF = UPDATE_BOOKSHELF+101;
    public static final int SHOW_MSG_RESULT_SEARCH = 101;

}
