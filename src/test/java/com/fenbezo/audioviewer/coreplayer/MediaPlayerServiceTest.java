package com.fenbezo.audioviewer.coreplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.fenbezo.audioviewer.AudioBook;
import com.fenbezo.audioviewer.PlayerControlActivity;
import com.fenbezo.audioviewer.R;
import com.fenbezo.audioviewer.utils.CommonConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenbezo.audioviewer.AudioBook.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

	// the service's notification shows the loaded track, its next button moves the player on,
	// and tapping it returns to the player screen.
	@Test
	public void notificationShowsTheTrackAndControlsThePlayer() throws Exception {
		AudioBook book = new AudioBook();
		PlayerControlActivity a = book.open().get();
		Notification n = shadowOf(book.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		View shown = n.contentView.apply(book.app, null);
		assertEquals("One (00:02)", ((TextView) shown.findViewById(R.id.tvTitleNotification)).getText().toString());

		shown.findViewById(R.id.btnNextNotification).performClick();
		List<Intent> started = shadowOf(book.app).getAllStartedServices();
		Intent button = started.get(started.size() - 1);
		book.service.onStartCommand(button, 0, 1);
		waitUntil(() -> book.service.getMediaPlayer().getDuration() == 3000);
		assertEquals(1, a.currentAudio);
		assertEquals(1, CommonConstant.CURRENT_AUDIO);

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PlayerControlActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("NOTIFICATION", false));
	}
}
