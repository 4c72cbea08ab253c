package com.fenbezo.audioviewer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbezo.audioviewer.coreplayer.TrackAudioPlayer;
import com.fenbezo.audioviewer.decryption.Unzip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static com.fenbezo.audioviewer.AudioBook.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlActivityTest {
	private AudioBook book;

	@Before
	public void setUp() throws Exception {
		book = new AudioBook();
	}

	private static String text(PlayerControlActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// the zip is unpacked, the track list comes from the .m3u (CRLF lines), the pages from the
	// .opf, and the first track is loaded into the service's player.
	@Test
	public void opensTheBook() throws Exception {
		PlayerControlActivity a = book.open().get();
		assertEquals("One (00:02)", a.decryptManager.music_list.get(0).getTitle());
		assertEquals("Two (00:03)", a.decryptManager.music_list.get(1).getTitle());
		assertEquals("Book", text(a, R.id.tv_content_title));
		assertEquals(2, a.pager.getAdapter().getCount());
		assertEquals(2000, a.mService.getMediaPlayer().getDuration());
		assertEquals("00:02", a.tv_end_time.getText().toString());
	}

	// play starts at the seek bar's position, a seek while playing moves the player, pause
	// keeps the position.
	// a book without a playlist opens with no tracks to play, also after one that had one; an
	// archive that is gone is reported by the unpacking, which the player catches
	@Test
	public void aBookWithoutAPlaylistOpensWithNoTracks() throws Exception {
		book.open().pause().stop().destroy();
		book.remove("OEBPS/list.m3u");
		PlayerControlActivity a = book.open().get();
		assertEquals(0, a.decryptManager.music_list.size());
		assertFalse(a.findViewById(R.id.ibtn_next_audio).isEnabled());
		assertThrows(IOException.class, () -> new Unzip(book.zip.getPath() + ".gone", book.extractDir).unzip());
	}

	@Test
	public void playSeekAndPauseReachThePlayer() throws Exception {
		PlayerControlActivity a = book.open().get();
		TrackAudioPlayer player = a.mService.getMediaPlayer();
		a.seekbar_audio.setProgress(500);
		a.findViewById(R.id.ibtn_play).performClick();
		waitUntil(player::isPlaying);
		assertEquals(500, player.getCurrentPosition());
		a.seekbar_audio.setProgress(1500);
		a.seekBarOnSeekChangeListener.onStopTrackingTouch(a.seekbar_audio);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, player.getCurrentPosition());
		a.findViewById(R.id.ibtn_play).performClick();
		waitUntil(() -> !a.isPlaying);
		int at = player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(at, player.getCurrentPosition());
		assertTrue(at >= 1500 && at < 2000);
	}

	// next decrypts the encrypted track 2 with the book's key, previous returns, and the end
	// of a playing track advances to the next one.
	@Test
	public void nextPreviousAndAutoAdvance() throws Exception {
		PlayerControlActivity a = book.open().get();
		TrackAudioPlayer player = a.mService.getMediaPlayer();
		a.findViewById(R.id.ibtn_next_audio).performClick();
		waitUntil(() -> player.getDuration() == 3000);
		assertArrayEquals(AudioBook.TRACK2, Files.readAllBytes(Paths.get(book.track(1))));
		assertEquals("Two (00:03)", text(a, R.id.tv_title_medium));
		a.findViewById(R.id.ibtn_previous_audio).performClick();
		waitUntil(() -> a.currentAudio == 0 && player.getDuration() == 2000);
		a.findViewById(R.id.ibtn_play).performClick();
		waitUntil(player::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, a.currentAudio);
		assertEquals(3000, player.getDuration());
		assertTrue(player.isPlaying());
	}

	/** Records the speed given to the platform player, which Robolectric does not keep. */
	@Implements(MediaPlayer.class)
	public static class SpeedShadow extends ShadowMediaPlayer {
		static float speed;

		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			speed = params.getSpeed();
		}
	}

	// the speed bar sets the playing speed, the volume bar the music stream.
	@Test
	@Config(shadows = SpeedShadow.class)
	public void speedAndVolume() throws Exception {
		PlayerControlActivity a = book.open().get();
		a.findViewById(R.id.ibtn_play).performClick();
		waitUntil(a.mService.getMediaPlayer()::isPlaying);
		SeekBar speech = a.findViewById(R.id.sb_speech);
		speech.setProgress(10);
		speech.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("1.5x", text(a, R.id.tv_speech));
		assertEquals(1.5f, SpeedShadow.speed, 0.001f);
		((SeekBar) a.findViewById(R.id.sb_volume)).setProgress(3);
		assertEquals(3, a.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// page buttons and links move the pager; audio:// links play a track (1-based), stop it (the
	// notification shows the stop and can be swiped away) and play it again.
	@Test
	public void pagesAndInPageAudioLinks() throws Exception {
		PlayerControlActivity a = book.open().get();
		TrackAudioPlayer player = a.mService.getMediaPlayer();
		a.findViewById(R.id.ibtn_next_page).performClick();
		assertEquals(1, a.pager.getCurrentItem());
		ContentFragment page = (ContentFragment) ((ContentFragAdapter) a.pager.getAdapter()).getFragment(1);
		WebViewClient links = shadowOf(page.wv).getWebViewClient();
		links.shouldOverrideUrlLoading(page.wv, "file:///book/page1.xhtml");
		assertEquals(0, a.pager.getCurrentItem());
		links.shouldOverrideUrlLoading(page.wv, "audio://play/2");
		waitUntil(() -> player.isPlaying() && player.getDuration() == 3000);
		links.shouldOverrideUrlLoading(page.wv, "audio://stop");
		waitUntil(() -> !a.isPlaying && !player.isPlaying());
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		ImageView button = n.contentView.apply(a, null).findViewById(R.id.btnPlayNotification);
		assertEquals(R.drawable.play_notify_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		links.shouldOverrideUrlLoading(page.wv, "audio://resume");
		waitUntil(player::isPlaying);
		assertEquals(0, player.getCurrentPosition());
	}

	// a rotation keeps the player screen, and with it the book, the track and the position.
	@Test
	public void rotationKeepsThePlayerGoing() throws Exception {
		ActivityController<PlayerControlActivity> controller = book.open();
		PlayerControlActivity a = controller.get();
		TrackAudioPlayer player = a.mService.getMediaPlayer();
		a.seekbar_audio.setProgress(1500);
		a.findViewById(R.id.ibtn_play).performClick();
		waitUntil(player::isPlaying);
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(a, controller.get());
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 1500);
	}

	// the track list plays the tapped track, decrypting it first, and closes.
	@Test
	public void trackListPlaysTheTappedTrack() throws Exception {
		PlayerControlActivity a = book.open().get();
		a.findViewById(R.id.ibtn_menu).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, next).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listView2)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, a.mService.getMediaPlayer().getDuration());
		assertTrue(a.mService.getMediaPlayer().isPlaying());
		assertTrue(list.isFinishing());
	}

	// after a touch on the track list that selects nothing, the close button closes the list.
	@Test
	public void trackListClosesAfterATouch() throws Exception {
		PlayerControlActivity a = book.open().get();
		a.findViewById(R.id.ibtn_menu).performClick();
		PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.listView2);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		list.findViewById(R.id.ibtn_close_list).performClick();
		assertTrue(list.isFinishing());
	}

	// the contents screen shows the book's toc and a link there turns the player's page.
	@Test
	public void tocLinkOpensThePage() throws Exception {
		PlayerControlActivity a = book.open().get();
		a.findViewById(R.id.ibtn_toc).performClick();
		OpenToc toc = Robolectric.buildActivity(OpenToc.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView wv = toc.findViewById(R.id.wv_opentoc);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/_decrypt/OEBPS/toc.xhtml"));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///book/page2.xhtml");
		assertEquals(1, a.pager.getCurrentItem());
		assertTrue(toc.isFinishing());
	}

	// the help button opens the help page.
	@Test
	public void helpShowsTheHelpPage() throws Exception {
		PlayerControlActivity a = book.open().get();
		a.findViewById(R.id.ibtn_help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("http://docs.example/help/audiobook/", shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
	}

	// back writes track, page and position to the setting file; the next opening restores them.
	@Test
	public void bookmarkIsSavedAndRestored() throws Exception {
		ActivityController<PlayerControlActivity> first = book.open();
		PlayerControlActivity a = first.get();
		a.findViewById(R.id.ibtn_next_audio).performClick();
		waitUntil(() -> a.mService.getMediaPlayer().getDuration() == 3000);
		a.findViewById(R.id.ibtn_next_page).performClick();
		a.seekbar_audio.setProgress(1200);
		a.findViewById(R.id.ibtn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		String xml = new String(Files.readAllBytes(Paths.get(book.settingFile)));
		assertTrue(xml, xml.contains("<Bookmark>AudioIndex:1; PageIndex:1</Bookmark><LastAudioPosition>1200<"));
		first.destroy();

		PlayerControlActivity b = book.open().get();
		assertEquals(1, b.currentAudio);
		assertEquals(1, b.pager.getCurrentItem());
		assertEquals(1200, b.seekbar_audio.getProgress());
		assertEquals(3000, b.mService.getMediaPlayer().getDuration());
	}
}
