package net.calmera.bookend.epubviewer.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Utility functions for view animations.
 */
public class AnimationUtil {

	/**
	 * ビューをフェードアウトして非表示(GONE)にする<br/>
	 * どのスレッドから呼んでもよい（UIスレッドへポストして実行する）
	 * @param view 対象のビュー
	 * @param duration フェードアウトの時間(ミリ秒)
	 */
	public static void fadeOut(final View view, final long duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
						// 次に表示(VISIBLE)されたときに見えるよう透明度を戻す
						view.setAlpha(1f);
					}
				});
			}
		});
	}
}
