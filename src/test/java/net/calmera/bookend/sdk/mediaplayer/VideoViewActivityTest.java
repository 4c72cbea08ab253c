package net.calmera.bookend.sdk.mediaplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.LicensedTitle;
import net.calmera.bookend.sdk.file.VideoAudioFile;
import net.calmera.bookend.sdk.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** X1: a video opened behind the licence check plays from the local HttpServerWithDecryptor. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    private static final byte[] MOVIE = new byte[40000];
    private final Random random = new Random(1);
    private Application context;

    @Before
    public void setUp() {
        random.nextBytes(MOVIE);
        context = (Application) LicensedTitle.offlineSdk();
        // KRMP4 is capture blocked, which needs the storage permissions the user has granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void plainVideoIsServedAsItIs() throws Exception {
        String url = play("V30", "30", videoFile(VideoAudioFile.BEMP4_FILE_SIGNATURE, 1, null, MOVIE), null);
        assertArrayEquals(MOVIE, fetch(url, 0));
    }

    @Test
    public void krmVideoIsDecryptedOnTheFlyAlsoFromAnOffset() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The licence key the SDK stored; its first 32 hex digits are the video key.
        String licenceKey = Util.base16enc(key) + Util.base16enc(iv);
        String url = play("V31", "31", videoFile(VideoAudioFile.KRMP4_FILE_SIGNATURE, 2, iv, aes.doFinal(MOVIE)), licenceKey);

        assertArrayEquals(MOVIE, fetch(url, 0));
        assertArrayEquals(Arrays.copyOfRange(MOVIE, 20001, MOVIE.length), fetch(url, 20001));
    }

    /** Opens the title and returns the URL the VideoView is given once the local server is up. */
    private String play(String downloadID, String type, byte[] data, String licenceKey) throws Exception {
        File file = new File(context.getFilesDir(), downloadID);
        Files.write(file.toPath(), data);
        LicensedTitle.store(context, downloadID, type, file, licenceKey);
        LicensedTitle.open(Robolectric.buildActivity(Activity.class).setup().get(), downloadID);

        Intent intent = shadowOf(context).getNextStartedActivity();
        VideoView view = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get()
                .findViewById(R.id.be_video_view_videoView1);
        for (int i = 0; i < 500 && shadowOf(view).getVideoPath() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(view).getVideoPath();
    }

    /** What the player asks for: the whole video, or the rest from a byte offset. */
    private static byte[] fetch(String url, int from) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (from > 0) {
            c.setRequestProperty("Range", "bytes=" + from + "-");
        }
        try (InputStream in = c.getInputStream()) {
            assertEquals(from > 0 ? 206 : 200, c.getResponseCode());
            if (from > 0) {
                assertEquals("bytes " + from + "-" + (MOVIE.length - 1) + "/" + MOVIE.length, c.getHeaderField("Content-Range"));
            }
            return in.readAllBytes();
        }
    }

    /** VideoAudioFile's format: header, a BEIV record when iv is given, then the data. */
    private static byte[] videoFile(byte[] signature, int encryptType, byte[] iv, byte[] data) {
        int header = iv == null ? 52 : 52 + 8 + iv.length;
        ByteBuffer b = ByteBuffer.allocate(header + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(signature).put((byte) encryptType).put((byte) 1).putInt(header).putInt(data.length);
        b.put("0123456789abcdef0123456789abcdef".getBytes()).putShort((short) (iv == null ? 0 : 1));
        if (iv != null) {
            b.put("BEIV".getBytes()).putInt(iv.length).put(iv);
        }
        return b.put(data).array();
    }
}
