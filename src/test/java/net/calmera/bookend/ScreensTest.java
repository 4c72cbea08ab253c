package net.calmera.bookend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenbezo.audioviewer.AudioBook;
import com.fenbezo.audioviewer.KrepubListActivity;
import com.fenbezo.audioviewer.OuterLink;
import com.fenbezo.audioviewer.PlayerControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen opens from its layout (aapt's R, src/main/res) with the extras its starter gives, and
 * holds every view its code looks up, of the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** pairs of view id and class, looked up under root */
	private static void views(View root, Object... idsAndClasses) {
		for (int i = 0; i < idsAndClasses.length; i += 2) {
			int id = (Integer) idsAndClasses[i];
			Class<?> cls = (Class<?>) idsAndClasses[i + 1];
			View v = root.findViewById(id);
			String name = root.getResources().getResourceEntryName(id);
			assertNotNull(name, v);
			assertTrue(name + " is " + v.getClass().getName(), cls.isInstance(v));
		}
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Starts what the click on id started, as the system would. */
	private static Activity follow(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getResources().getResourceEntryName(id), next);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// the audio player with a book from the shelf, and the screens its buttons open (the buttons
	// reach PlayerControlActivity.onClick through android:onClick in player_control)
	@Test
	public void audioPlayerScreens() throws Exception {
		PlayerControlActivity player = new AudioBook().open().get();
		views(root(player), R.id.viewpager, ViewPager.class, R.id.rlo_header_audio, LinearLayout.class,
				R.id.media_content, RelativeLayout.class, R.id.lopreviouspage, LinearLayout.class, R.id.lonextpage, LinearLayout.class,
				R.id.ibtn_previous_page, ImageButton.class, R.id.ibtn_next_page, ImageButton.class, R.id.ibtn_play, ImageButton.class,
				R.id.ibtn_previous_audio, ImageButton.class, R.id.ibtn_next_audio, ImageButton.class, R.id.ibtn_back, Button.class,
				R.id.ibtn_speaker, View.class, R.id.sb_volume, SeekBar.class, R.id.sb_progress_audio, SeekBar.class, R.id.sb_speech, SeekBar.class,
				R.id.tv_start_time, TextView.class, R.id.tv_end_time, TextView.class, R.id.tv_content_title, TextView.class,
				R.id.tv_title_medium, TextView.class, R.id.tv_singer_small, TextView.class, R.id.tv_speech, TextView.class,
				R.id.layout_webview, FrameLayout.class);

		Activity list = follow(player, R.id.ibtn_menu);
		views(root(list), R.id.listView2, ListView.class, R.id.ibtn_close_list, ImageButton.class,
				R.id.tv_title_song, TextView.class, R.id.tv_singer, TextView.class, R.id.tv_song_number, TextView.class,
				R.id.imv_playing, ImageView.class);
		views(root(follow(player, R.id.ibtn_help)), R.id.ibtn_close_help, ImageButton.class, R.id.wv_help, WebView.class);
		views(root(follow(player, R.id.ibtn_toc)), R.id.ibtn_close_toc, ImageButton.class, R.id.wv_opentoc, WebView.class);

		Bundle link = new Bundle();
		link.putString("actionlink", "http://shop.example/");
		views(root(Robolectric.buildActivity(OuterLink.class, new Intent().putExtra("MyPackage", link)).setup().get()),
				R.id.ibtn_close_outerlink, ImageButton.class, R.id.wv_outerlink, WebView.class);
		views(root(Robolectric.buildActivity(KrepubListActivity.class).setup().get()),
				R.id.lv_krepub, ListView.class, R.id.btn_select_data, Button.class);
	}
}
