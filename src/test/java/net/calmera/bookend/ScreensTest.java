package net.calmera.bookend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenbezo.audioviewer.AudioBook;
import com.fenbezo.audioviewer.KrepubListActivity;
import com.fenbezo.audioviewer.OuterLink;
import com.fenbezo.audioviewer.PlayerControlActivity;

import net.calmera.bookend.activity.InfoListActivity;
import net.calmera.bookend.activity.MainActivity;
import net.calmera.bookend.epubviewer.Books;
import net.calmera.bookend.epubviewer.webview.MyWebView;
import net.calmera.bookend.epubviewer.webview.SeekBarEx;
import net.calmera.bookend.sdk.mediaplayer.VideoViewActivity;
import net.calmera.bookend.view.BookshelfView;
import net.calmera.bookend.view.SegmentedGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.bookendserver.BookendServer;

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

	// the shelf as the app starts against the replacement server, in grid and list mode, and the
	// screens its buttons open
	@Test
	public void shelfScreens() throws Exception {
		BookendServer server = BookendServer.start(0, new File("stubs/bookend-server/data"));
		try (ActivityController<MainActivity> c = RunApp.launch(server)) {
			MainActivity main = c.get();
			Object[] header = {R.id.statusbarbackground, View.class, R.id.main_bookshelf, LinearLayout.class,
					R.id.no_contents_text, TextView.class, R.id.menu_button, ImageButton.class, R.id.search_button, ImageButton.class,
					R.id.search_bar, LinearLayout.class, R.id.search_window, SearchView.class, R.id.setting_button, ImageButton.class,
					R.id.main_drawer_icon, ImageView.class};
			views(root(main), header);
			views(root(main), R.id.main_thumbnail, BookshelfView.class);
			main.findViewById(R.id.menu_button).performClick();
			RunApp.settle();
			views(root(main), header);
			views(root(main), R.id.main_list, ListView.class);

			views(root(follow(main, R.id.main_drawer_icon)), R.id.statusbarbackground, View.class,
					R.id.filter_cancel, TextView.class, R.id.filter_completed, TextView.class,
					R.id.filter_sort_item_layout, RelativeLayout.class, R.id.filter_sort_item_value, TextView.class,
					R.id.filter_filter_all, CheckedTextView.class, R.id.filter_filter_pictures, CheckedTextView.class,
					R.id.filter_filter_shupure_ebook, CheckedTextView.class, R.id.filter_filter_comic, CheckedTextView.class,
					R.id.filter_filter_book_mook, CheckedTextView.class, R.id.sortSegmentSwitch, SegmentedGroup.class,
					R.id.sortAscSelButton, RadioButton.class, R.id.sortDescSelButton, RadioButton.class);

			Activity settings = follow(main, R.id.setting_button);
			views(root(settings), R.id.statusbarbackground, View.class, R.id.settings_back, TextView.class,
					R.id.settings_account_name_value, TextView.class, R.id.settings_update_cloud_library, TextView.class,
					R.id.settings_change_cloud_library, TextView.class, R.id.settings_reset_cloud_library, TextView.class,
					R.id.settings_version_value, TextView.class, R.id.settings_help, RelativeLayout.class,
					R.id.settings_message, RelativeLayout.class, R.id.settings_message_unread, TextView.class,
					R.id.analyticsSegmentSwitch, SegmentedGroup.class, R.id.logSelButtonOn, RadioButton.class, R.id.logSelButtonOff, RadioButton.class);
			views(root(follow(settings, R.id.settings_help)), R.id.statusbarbackground, View.class,
					R.id.help_webview, WebView.class, R.id.help_progress, ProgressBar.class, R.id.help_top_page, TextView.class,
					R.id.help_back_button, ImageButton.class, R.id.help_reload_button, ImageButton.class, R.id.help_forward_button, ImageButton.class);
			views(root(Robolectric.buildActivity(InfoListActivity.class).setup().get()),
					R.id.statusbarbackground, View.class, R.id.info_list_view, ListView.class);
		} finally {
			server.stop();
		}
	}

	// the viewers the SDK starts for an EPUB folder (BookendStartViewContentImpl.openByReadiumJSViewer),
	// a WCA folder (openByWCAViewer) and a movie
	@Test
	public void viewerScreens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File book = Books.writeEpub(new File(app.getFilesDir(), "book.unzip"), null);
		Intent epub = Books.viewerIntent(app, book.getPath(), 6, new File(app.getFilesDir(), "content-info.json"),
				app.getCacheDir(), new File(app.getFilesDir(), "log.csv"));
		views(root(Robolectric.buildActivity(net.calmera.bookend.epubviewer.webview.ViewerActivity.class, epub).setup().get()),
				R.id.main_drawer_layout, DrawerLayout.class, R.id.webview_root, RelativeLayout.class, R.id.webView1, MyWebView.class,
				R.id.control_up, LinearLayout.class, R.id.control_down, LinearLayout.class, R.id.page_control_layout, LinearLayout.class,
				R.id.calc_page_progress_layout, LinearLayout.class, R.id.cache_progress_layout, LinearLayout.class,
				R.id.link_back_layout, LinearLayout.class, R.id.button_back, Button.class, R.id.button_link_back, Button.class,
				R.id.button_close_link_back, ImageButton.class, R.id.button_bookmark1, ImageButton.class, R.id.button_bookmark2, ImageButton.class,
				R.id.seek_page, SeekBarEx.class, R.id.calc_page_progress_seekbar, SeekBarEx.class, R.id.cache_progress_seekbar, SeekBarEx.class,
				R.id.text_page, TextView.class, R.id.cache_progress_text, TextView.class,
				R.id.button_left_drawer1, View.class, R.id.button_left_drawer2, View.class, R.id.button_search1, View.class,
				R.id.button_search2, View.class, R.id.button_search_layout, View.class, R.id.button_search2_layout, View.class,
				R.id.button_freehand_memo1, View.class, R.id.button_freehand_memo2, View.class, R.id.button_freehand_memo_layout, View.class,
				R.id.button_freehand_memo2_layout, View.class, R.id.button_bookmark2_layout, View.class,
				R.id.button_setting1, View.class, R.id.button_setting2, View.class, R.id.button_setting2_layout, View.class,
				R.id.button_mediaoverlay1, View.class, R.id.button_mediaoverlay2, View.class, R.id.button_mediaoverlay_layout, View.class,
				R.id.button_mediaoverlay2_layout, View.class, R.id.button_tts1, View.class, R.id.button_tts2, View.class, R.id.button_tts_layout, View.class,
				R.id.left_drawer, LinearLayout.class, R.id.ep_left_drawer_top_toolbar, LinearLayout.class, R.id.ep_left_drawer_list, LinearLayout.class,
				R.id.button_toc_layout, LinearLayout.class, R.id.button_thumb_layout, LinearLayout.class, R.id.button_boomark_list_layout, LinearLayout.class,
				R.id.search_progress_layout, LinearLayout.class, R.id.button_toc, ImageButton.class, R.id.button_thumb, ImageButton.class,
				R.id.button_bookmark_list, ImageButton.class, R.id.toc_list_layout, RelativeLayout.class, R.id.search_layout, RelativeLayout.class,
				R.id.bookmark_list_layout, RelativeLayout.class, R.id.toc_list, ListView.class, R.id.thumb_list, ListView.class,
				R.id.search_result_list, ListView.class, R.id.bookmark_list, ListView.class, R.id.toc_list_text, TextView.class,
				R.id.bookmark_list_text, TextView.class, R.id.search_progress_text, TextView.class, R.id.search_result_text, TextView.class,
				R.id.search_progress_bar, ProgressBar.class, R.id.search_query_text, android.widget.EditText.class, R.id.search_exec_button, Button.class,
				R.id.ep_drawing_toolbar_layout, LinearLayout.class, R.id.ep_drawing_close_button, Button.class, R.id.ep_drawing_clear_button, Button.class,
				R.id.ep_drawing_color_button, ImageButton.class, R.id.ep_drawing_weight_button, ImageButton.class);

		Intent wca = new Intent(app, net.calmera.bookend.epubviewer.wca.ViewerActivity.class)
				.putExtra("filePath", book.getPath()).putExtra("fileType", 26);
		views(root(Robolectric.buildActivity(net.calmera.bookend.epubviewer.wca.ViewerActivity.class, wca).setup().get()),
				R.id.wca_main_webview, WebView.class);
		Intent movie = new Intent(app, VideoViewActivity.class).putExtra("moviePath", new File(app.getFilesDir(), "movie.mp4").getPath());
		views(root(Robolectric.buildActivity(VideoViewActivity.class, movie).setup().get()),
				R.id.be_video_view_videoView1, VideoView.class);
	}
}
