package com.fenbezo.audioviewer;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KrepubListActivityTest {

	// books in <storage>/AudioViewer are listed; a tap opens the player with the key from the
	// book's .txt file.
	@Test
	public void listsBooksAndOpensOneWithItsKey() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "AudioViewer");
		dir.mkdirs();
		File book = new File(dir, "a.krepub");
		book.createNewFile();
		Files.write(new File(book.getPath() + ".txt").toPath(), "Title: a\r\nKey(Base16 encoded): 0A1B\r\n".getBytes());
		KrepubListActivity list = Robolectric.setupActivity(KrepubListActivity.class);
		list.findViewById(R.id.btn_select_data).performClick();
		shadowOf((ListView) list.findViewById(R.id.lv_krepub)).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayerControlActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(book.getPath(), open.getStringExtra("contents_id"));
		assertEquals("0A1B", open.getStringExtra("key"));
	}

	// a book without a key file is opened without a key, not with the key of the book before.
	@Test
	public void aBookWithoutKeyFileGetsNoEarlierKey() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "AudioViewer");
		dir.mkdirs();
		File keyed = new File(dir, "a.krepub");
		keyed.createNewFile();
		Files.write(new File(keyed.getPath() + ".txt").toPath(), "Key(Base16 encoded): 0A1B\r\n".getBytes());
		new File(dir, "b.krepub").createNewFile();
		KrepubListActivity list = Robolectric.setupActivity(KrepubListActivity.class);
		list.findViewById(R.id.btn_select_data).performClick();
		ListView lv = list.findViewById(R.id.lv_krepub);
		int first = keyed.getPath().equals(lv.getItemAtPosition(0)) ? 0 : 1;
		shadowOf(lv).performItemClick(first);
		assertEquals("0A1B", shadowOf(list).getNextStartedActivity().getStringExtra("key"));
		shadowOf(lv).performItemClick(1 - first);
		assertNull(shadowOf(list).getNextStartedActivity().getStringExtra("key"));
	}
}
