package net.calmera.bookend.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 長押しで出す吹き出しメニュー。項目を横に並べ、指定した画面座標の上に表示する。
 */
public class PopupList {

    /**
     * メニューの通知先
     */
    public interface PopupListListener {
        /**
         * 表示前に呼ばれる。falseを返すと表示しない
         */
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        /**
         * 項目が選ばれた (position: 項目の位置)
         */
        void onPopupListClick(View contextView, int contextPosition, int position);

        /**
         * メニューが閉じた (選択の後も呼ばれる)
         */
        void dissmissPopup();
    }

    private static final int BACKGROUND_COLOR = 0xE0202020;
    private static final int DIVIDER_COLOR = 0x80FFFFFF;

    private Context mContext;
    private PopupWindow mPopupWindow;

    public PopupList(Context context) {
        mContext = context;
    }

    /**
     * @param anchor 長押しされたビュー
     * @param contextPosition 呼び出し側の位置 (そのまま通知に渡す)
     * @param rawX 吹き出しの中心にする画面X座標
     * @param rawY 吹き出しの下端にする画面Y座標
     */
    public void showPopupListWindow(final View anchor, final int contextPosition, float rawX, float rawY,
                                    List<String> popupItemList, final PopupListListener listener) {
        View adapterView = anchor.getParent() instanceof View ? (View) anchor.getParent() : null;
        if (listener != null && !listener.showPopupList(adapterView, anchor, contextPosition)) {
            return;
        }

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadius(dp(6));
        layout.setBackground(background);

        for (int i = 0; i < popupItemList.size(); i++) {
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(DIVIDER_COLOR);
                layout.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(popupItemList.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(12), dp(8), dp(12), dp(8));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPopupListClick(anchor, contextPosition, position);
                    }
                    hidePopupListWindow();
                }
            });
            layout.addView(item);
        }

        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or the back key close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.dissmissPopup();
                }
            }
        });

        // Centred on rawX with its bottom at rawY; kept on the screen at the left and top.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = Math.max(0, (int) rawX - layout.getMeasuredWidth() / 2);
        int y = Math.max(0, (int) rawY - layout.getMeasuredHeight());
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 表示中のメニューを閉じる
     */
    private void hidePopupListWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
