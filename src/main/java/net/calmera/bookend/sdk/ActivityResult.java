/*
 * Request codes that tell apart, in onActivityResult, which viewer screen returned a result; the
 * four values 100, 200, 300 and 400 differ, so each result can be routed to exactly one branch.
 */
package net.calmera.bookend.sdk;

public class ActivityResult {
    /**
     * onActivityResultハンドラからViewerアプリのsetResultを受けたときの識別用コード
     */
    public static final int ON_ACTIVITY_RESULT_CODE_MCBOOK_VIEWER_SHOW = 100;
    /**
     * onActivityResultハンドラからViewerアプリのsetResultを受けたときの識別用コード
     */
    public static final int ON_ACTIVITY_RESULT_CODE_MCCOMIC_VIEWER_SHOW = 200;
    /**
     * onActivityResultハンドラからViewerアプリのsetResultを受けたときの識別用コード
     */
    public static final int ON_ACTIVITY_RESULT_CODE_MCMAGAZINE_VIEWER_SHOW = 300;
    /**
     * MupdfViewer用のonActivityResultハンドラの識別用コード
     */
    public static final int ON_ACTIVITY_RESULT_CODE_MUPDF_VIEWER = 400;
}
