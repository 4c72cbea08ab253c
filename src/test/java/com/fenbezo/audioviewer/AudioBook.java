package com.fenbezo.audioviewer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fenbezo.audioviewer.coreplayer.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A two-track audio book in the player's container format, opened the way the bookshelf opens it
 * (BookendStartViewContentImpl.openByAudioViewer). Track 2 is encrypted with KEY.
 */
public class AudioBook {
	/** A licence key as the shelf passes it; the player uses its first 16 bytes as AES key. */
	public static final String KEY = "00112233445566778899AABBCCDDEEFF0123456789ABCDEF0123456789ABCDEF";
	public static final byte[] TRACK2 = "track two".getBytes();

	public final Application app = RuntimeEnvironment.getApplication();
	public final File zip = new File(app.getFilesDir(), "book.krepa");
	public final String extractDir = app.getFilesDir() + "/book.krepa_";
	public final String settingFile = zip.getPath() + "_epa.xml";
	public MediaPlayerService service;

	public AudioBook() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		put(out, "OEBPS/content.opf", ("<package><metadata><title>Book</title></metadata><manifest>"
				+ "<item id='p1' href='page1.xhtml'/><item id='p2' href='page2.xhtml'/><item id='t' href='toc.xhtml'/>"
				+ "</manifest></package>").getBytes());
		put(out, "OEBPS/list.m3u", "#EXTM3U\r\n#EXTINF:2,One - Ann\r\naudio/t1.mp3\r\n#EXTINF:3,Two - Bob\r\naudio/t2.mp3\r\n".getBytes());
		put(out, "OEBPS/page1.xhtml", "<html><body>1</body></html>".getBytes());
		put(out, "OEBPS/page2.xhtml", "<html><body>2</body></html>".getBytes());
		put(out, "OEBPS/toc.xhtml", "<html><body><a href='page2.xhtml'>2</a></body></html>".getBytes());
		put(out, "audio/t1.mp3", "track one".getBytes());
		put(out, "audio/t2.mp3", encrypt(TRACK2));
		out.close();
		// The players must keep MediaPlayer's state rules, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track(0)), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track(1)), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Path the player plays track i (0-based) from once it is decrypted. */
	public String track(int i) {
		return extractDir + "/_decrypt/audio/t" + (i + 1) + ".mp3";
	}

	/** Starts the player with the extras the shelf gives it, bound to a service the test holds. */
	public ActivityController<PlayerControlActivity> open() {
		service = Robolectric.setupService(MediaPlayerService.class);
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
		Intent intent = new Intent(app, PlayerControlActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("contents_id", zip.getPath()).putExtra("setting_file", settingFile)
				.putExtra("extract_dir", extractDir).putExtra("key", KEY);
		ActivityController<PlayerControlActivity> controller = Robolectric.buildActivity(PlayerControlActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper until cond holds; the player's debounce worker is a real thread. */
	public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Takes an entry out of the book. */
	public void remove(String name) throws Exception {
		File copy = new File(zip.getPath() + ".tmp");
		try (ZipFile in = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
			for (ZipEntry e : Collections.list(in.entries())) {
				if (!e.getName().equals(name)) put(out, e.getName(), in.getInputStream(e).readAllBytes());
			}
		}
		assertTrue(copy.renameTo(zip));
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	/** The player's file format: magic, 16 header bytes, IV, no metadata, AES/CBC data. */
	private static byte[] encrypt(byte[] plain) throws Exception {
		byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(KEY.substring(i * 2, i * 2 + 2), 16);
		}
		byte[] iv = "0123456789abcdef".getBytes();
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x4b, 0x52, 0x4d, 0x61, (byte) 0xf4, 0x12, (byte) 0x98, 0});
		out.write(new byte[16]);
		out.write(new byte[] {16, 0});
		out.write(iv);
		out.write(0);
		out.write(aes.doFinal(plain));
		return out.toByteArray();
	}
}
