package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import net.calmera.bookend.sdk.api.param.StopViewContentParam;
import net.calmera.bookend.sdk.db.table.ContentsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static net.calmera.krpdflib.TestPdf.encryptedPdf;
import static net.calmera.krpdflib.TestPdf.inflate;
import static net.calmera.krpdflib.TestPdf.png;
import static net.calmera.krpdflib.TestPdf.readContent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A KRPDF (type 2) opened behind the licence check, decrypted and handed to the PDF viewer app. */
@RunWith(RobolectricTestRunner.class)
public class PdfHandOffTest {
    private Context context;
    private Activity activity;
    private File decrypted;

    @Before
    public void setUp() throws Exception {
        context = LicensedTitle.offlineSdk();
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "net.calmera.bookend.bepdfviewer";
        viewer.versionCode = 93;
        shadowOf(context.getPackageManager()).installPackage(viewer);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        File krpdf = new File(context.getFilesDir(), "K2");
        Files.write(krpdf.toPath(), encryptedPdf(new byte[0], 3, 128,
                "q BT 10 100 Td (Visible text) Tj ET Q /OC /MC0 BDC q BT 10 50 Td (Protect layer) Tj ET Q EMC"));
        LicensedTitle.store(context, "K2", "2", krpdf, null);
        decrypted = new File(context.getFilesDir(), "K2.pdf");
    }

    @Test
    public void krpdfIsDecryptedForViewing() throws Exception {
        LicensedTitle.open(activity, "K2");
        byte[] pdf = Files.readAllBytes(decrypted.toPath());
        assertTrue(pageText(pdf).contains("(Visible text) Tj"));
        assertFalse(pageText(pdf).contains("Protect layer"));

        // The title is now kept under a random key in the DB; the next open decrypts it with that key.
        assertNotNull(ContentsTable.selectByDownloadID(context, "K2").getEncryption_key());
        decrypted.delete();
        LicensedTitle.open(activity, "K2");
        assertArrayEquals(pdf, Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    public void decryptedPdfGoesToTheViewerAppByFileProviderAndIsRemovedAfterwards() throws Exception {
        LicensedTitle.open(activity, "K2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.calmera.bookend.bepdfviewer", intent.getComponent().getPackageName());
        assertEquals(2, intent.getIntExtra("action_type", 0));
        Uri uri = intent.getData();
        assertEquals("net.calmera.bookend.fileprovider", uri.getAuthority());
        // Left open: closing a ParcelFileDescriptor under JDK 17 needs java.io opened to Robolectric.
        assertTrue(pageText(context.getContentResolver().openInputStream(uri).readAllBytes()).contains("(Visible text) Tj"));

        StopViewContentParam stop = new StopViewContentParam();
        stop.activity = activity;
        Bookend.StopViewContent(stop);
        assertFalse(decrypted.exists());
        assertThrows(FileNotFoundException.class, () -> context.getContentResolver().openInputStream(uri));
    }

    /** The page's content stream, read with the empty user password the decrypted PDF opens with. */
    private static String pageText(byte[] pdf) throws Exception {
        return new String(png(false, inflate(readContent(pdf, 16)), 8), ISO_8859_1);
    }
}
