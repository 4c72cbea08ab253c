/*
 * Window helpers for an Activity: showing and hiding the soft keyboard, and working out how much
 * of the window the system bars cover. getSystemWindowPadding returns that coverage as a Rect of
 * left, top, right and bottom padding in pixels. It uses the window-inset API from Android 11 (API
 * 30) onward and compares display sizes on older versions.
 */
package net.calmera.bookend.epubviewer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import net.calmera.bookendlib.Logput;

public class ActivityUtil {
    public static void setFocusAndShowIMM(Activity activity, View view) {
        // フォーカスがセットされ、IMMのオープンがイベントキューにキューイングされる
        view.requestFocusFromTouch();
        // Focus is requested first because showSoftInput acts on the given view. SHOW_IMPLICIT
        // marks the request as one the user did not explicitly make.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideIMM(Activity activity) {
        // hideSoftInputFromWindow needs a window token, taken from the focused view, so when no
        // view has focus nothing is hidden.
        if (null != activity.getCurrentFocus()) {
            InputMethodManager imm
                    = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen. The fallback of 25 is then
        // used as a raw pixel count, not scaled by screen density.
        int height = (0 < resourceId ? activity.getResources().getDimensionPixelSize(resourceId) : 25);
        return height;
    }

    public static Rect getSystemWindowPadding(Activity activity) {
        final int statusBarHeight = getStatusBarHeight(activity);

        // statusBarHeight is used only in the older branch; in this branch the top padding comes
        // from the window insets.
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
            final DisplayCutout displayCutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            Logput.i("displayCutout=" + displayCutout);

            final WindowMetrics windowMatrics
                    = activity.getWindowManager().getCurrentWindowMetrics();
            final int type = WindowInsets.Type.systemBars();
            // getInsetsIgnoringVisibility reports the size of the bars even while they are hidden,
            // so the padding stays the same whether the bars are shown or not.
            final Insets insets = windowMatrics.getWindowInsets().getInsetsIgnoringVisibility(type);
            final Rect windowInsetsRect = new Rect(insets.left, insets.top, insets.right, insets.bottom);
            Logput.i("window insets=" + windowInsetsRect);

            // When a cutout occupies the top edge, the top padding is set to 0 instead of the
            // status bar inset.
            if (null != displayCutout && 0 < displayCutout.getSafeInsetTop()) {
                windowInsetsRect.top = 0;
            }
            if (null != displayCutout && 0 < displayCutout.getSafeInsetBottom()) {
                // Example: a bottom inset of 132 with a cutout safe inset of 80 gives 52. A cutout
                // inset larger than the bar inset would make the value negative, so it is clamped
                // to 0.
                windowInsetsRect.bottom = windowInsetsRect.bottom - displayCutout.getSafeInsetBottom();
                if (0 > windowInsetsRect.bottom) windowInsetsRect.bottom = 0;
            }

            return windowInsetsRect;
        } else {
            final Display display = activity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point(0, 0);
            Point windowSize = new Point(0, 0);
            display.getRealSize(screenSize); // ディスプレイ全体のサイズ（端末の画面サイズに近しい物）
            display.getSize(windowSize); // ディスプレイ有効領域のサイズ
            int rotation = display.getRotation();
            Logput.v("screenSize = " + screenSize);
            Logput.v("windowSize = " + windowSize);
            Logput.v("rotation = " + rotation);

            // Example: a real size of 1080x2400 and a usable size of 1080x2274 give a bottom
            // padding of 126.
            int bottom = screenSize.y - windowSize.y; // 残りが Navigation Bar の領域になる
            int right = 0;
            int left = 0;
            // With ROTATION_90 the width difference goes to the right edge and with ROTATION_270
            // to the left; in any other rotation the width difference is ignored.
            if (rotation == Surface.ROTATION_90) {
                right = screenSize.x - windowSize.x; // 残りが Navigation Bar の領域になる
            } else if (rotation == Surface.ROTATION_270) {
                left = screenSize.x - windowSize.x; // 残りが Navigation Bar の領域になる
            }
            // The top value is the status bar height, not a figure measured from the display
            // sizes.
            return new Rect(left, statusBarHeight, right, bottom);
        }
    }
}
