/*
 * Shows bottom-anchored dialogs to create or delete text highlights through the ViewerActivity's
 * JS interface; init must be called first. The create dialog inflates a palette of six color
 * buttons. Each button adds a marker for the selection's spine item and CFI range, refreshes the
 * marker list with getAllTextMarkers and closes the dialog. The delete dialog removes a marker by
 * its id on OK and then refreshes the same way.
 */
package net.calmera.bookend.epubviewer.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.TextMarkerSelectedEventData;
import net.calmera.bookend.epubviewer.data.TextSelectedEventData;
import net.calmera.bookendlib.Logput;

// テキストマーカーの追加・削除ダイアログを表示するクラス。
public class TextMarker {

    private ViewerActivity mViewerActivity;
    /**
     * Holds only the latest create dialog, so opening a new one first dismisses the previous one.
     */
    private android.app.AlertDialog mCreateTextMarkerDialog;

    public void init(ViewerActivity viewerActivity) {
        mViewerActivity = viewerActivity;
    }

    // 新しいテキストマーカーの設定
    public void showCreateTextMarkerDialog(final TextSelectedEventData eventData) {
        LayoutInflater inflater = mViewerActivity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.ep_text_marker_dialog, null);

        if (mCreateTextMarkerDialog != null) {
            mCreateTextMarkerDialog.dismiss();
        }

        mCreateTextMarkerDialog = new android.app.AlertDialog.Builder(mViewerActivity)
            .setTitle(mViewerActivity.getString(R.string.ep_text_marker))
            .setView(view)
            .setNegativeButton(mViewerActivity.getString(R.string.ep_cancel), null)
            .show();
        // Called after show(), so the window exists and the dialog sits at the bottom of the
        // screen.
        mCreateTextMarkerDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Each button id is paired with the color name that is passed to addTextMarker.
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_red, "red", eventData);
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_orange, "orange", eventData);
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_yellow, "yellow", eventData);
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_green, "green", eventData);
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_blue, "blue", eventData);
        setOnClickListnerForColorButton(mCreateTextMarkerDialog, view, R.id.ep_text_marker_purple, "purple", eventData);
    }

    // テキストマーカーの削除
    public void showDeleteTextMarkerDialog(final TextMarkerSelectedEventData eventData) {
        new android.app.AlertDialog.Builder(mViewerActivity)
            .setTitle(mViewerActivity.getString(R.string.ep_text_marker))
            .setMessage(mViewerActivity.getString(R.string.ep_text_marker_delete))
            .setPositiveButton(mViewerActivity.getString(R.string.ep_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The marker is deleted by the id of the selected highlight item, then the
                    // full marker list is requested again.
                    mViewerActivity.getJSInterface().deleteTextMarker(eventData.highlightItem.id);
                    mViewerActivity.getJSInterface().getAllTextMarkers(1, true, true);
                }
            })
            .setNegativeButton(mViewerActivity.getString(R.string.ep_cancel), null)
            .show()
            .getWindow().setGravity(Gravity.BOTTOM);
    }

    private void setOnClickListnerForColorButton(final android.app.AlertDialog alertDialog, View parentView, int id, final String color, final TextSelectedEventData eventData) {
        ImageButton button = (ImageButton) parentView.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the spine index, the start and end CFI, the chosen color name and a
                    // fixed 0.3f.
                    mViewerActivity.getJSInterface().addTextMarker(eventData.spineItem.index, eventData.startCfi, eventData.endCfi, color, 0.3f);
                    mViewerActivity.getJSInterface().getAllTextMarkers(1, true, true);
                } catch (Throwable e) {
                    Logput.e("ignored exception", e);
                }
                alertDialog.dismiss();
            }
        });
    }
}
