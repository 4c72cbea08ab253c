package net.calmera.bookend.sdk.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.util.DecryptFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Capture block while a decrypted KRPDF is open in the external PDF reader: a screenshot taken
 * after the start is deleted and reported; the user's earlier screenshots stay.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessCheckServiceTest {

    @Test
    public void newScreenshotIsDeletedWhileTheReaderCopyExists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DecryptFileUtil.getFileForAdobeReader(context, "K2.pdf").createNewFile();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        File old = new File(dir, "old.png");
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 60000);

        Intent intent = new Intent(context, ProcessCheckService.class).putExtra("decrypted_file_name", "K2.pdf");
        ServiceController<ProcessCheckService> service = Robolectric.buildService(ProcessCheckService.class, intent).create().startCommand(0, 1);
        try {
            Thread.sleep(100); // file times come from a coarser clock than currentTimeMillis
            File shot = new File(dir, "new.png");
            shot.createNewFile();
            for (int i = 0; i < 50 && shot.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(shot.exists());
            assertTrue(old.exists());
            assertTrue(AppSetting.getInstance().delete_screen_shot);
        } finally {
            service.destroy();
        }
    }
}
