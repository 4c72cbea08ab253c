package net.calmera.bookend.epubviewer.wca;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.calmera.bookend.epubviewer.Books;
import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.decryptor.EpubFileHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // a KRWCA folder, started as BookendStartViewContentImpl.openByWCAViewer starts it, is shown
    // from the viewer's web server, which decrypts it for the WebView holding its cookie.
    @Test
    public void showsKrwcaFromItsWebServer() throws Exception {
        File dir = tmp.newFolder("book.unzip");
        Books.write(new File(dir, "index.html"), "<p>WCA</p>".getBytes(StandardCharsets.UTF_8), EpubFileHeader.KRWCA_FILE_SIGNATURE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("filePath", dir.getPath()).putExtra("fileType", 27).putExtra("key", Books.KEY);
        ViewerActivity a = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        String url = shadowOf((WebView) a.findViewById(R.id.wca_main_webview)).getLastLoadedUrl();
        assertTrue(url.matches("http://127\\.0\\.0\\.1:\\d+/index\\.html"));
        assertEquals("<p>WCA</p>", Books.get(url, CookieManager.getInstance().getCookie(url)));
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
