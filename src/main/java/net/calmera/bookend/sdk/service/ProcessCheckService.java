package net.calmera.bookend.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.util.DecryptFileUtil;
import net.calmera.bookendlib.Logput;

/**
 * 閲覧中の画面キャプチャを防ぐ監視サービス。
 * 1秒ごとに開始後に作られたスクリーンショットを調べ、
 * 見つけたスクリーンショットを削除してAppSetting.delete_screen_shotを立てる。
 * 復号ファイル(内部ストレージ、又は外部ビューア用の置き場所)が無くなると自身を止める。
 */
public class ProcessCheckService extends Service {

	private static final String EXTRA_DECRYPTED_FILE_NAME = "decrypted_file_name";
	private static final long INTERVAL_MS = 1000;

	private Thread mThread;
	private volatile boolean mRunning;

	public static void startService(Context context, String decryptedFileName) {
		Intent intent = new Intent(context, ProcessCheckService.class);
		intent.putExtra(EXTRA_DECRYPTED_FILE_NAME, decryptedFileName);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, ProcessCheckService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String name = intent == null ? null : intent.getStringExtra(EXTRA_DECRYPTED_FILE_NAME);
		final long startTime = System.currentTimeMillis();
		if (mThread == null) {
			mRunning = true;
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (mRunning) {
							check(name, startTime);
							Thread.sleep(INTERVAL_MS);
						}
					} catch (AbortServiceException e) {
						Logput.i("ProcessCheckService: " + e.getMessage());
						stopSelf();
					} catch (InterruptedException e) {
						Logput.d("##Ignore: " + e);
					}
				}
			});
			mThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		super.onDestroy();
	}

	private void check(String decryptedFileName, long startTime) throws AbortServiceException {
		if (decryptedFileName != null && !getFileStreamPath(decryptedFileName).exists()
				&& !DecryptFileUtil.getFileForAdobeReader(this, decryptedFileName).exists()) {
			throw new AbortServiceException("decrypted file is gone: " + decryptedFileName);
		}
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (File dir : new File[] { new File(pictures, "Screenshots"), new File(dcim, "Screenshots") }) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].lastModified() >= startTime && files[i].delete()) {
					AppSetting.getInstance().delete_screen_shot = true;
				}
			}
		}
	}
}
