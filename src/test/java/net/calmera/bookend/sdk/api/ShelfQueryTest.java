package net.calmera.bookend.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.CheckLicenseResult;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.LabelInfo;
import net.calmera.bookend.sdk.api.param.GetContentParam;
import net.calmera.bookend.sdk.api.param.GetContentsParam;
import net.calmera.bookend.sdk.api.param.GetLabelsParam;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.LabelTable;
import net.calmera.bookend.sdk.db.table.RefContentsLabelRecord;
import net.calmera.bookend.sdk.db.table.RefContentsLabelTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local bookshelf (job E): GetContents, GetContent, GetLabels and CheckLicense read what the
 * sync wrote into contents.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfQueryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppSetting.clear();
        AppSetting.getInstance().app_context = context;
        AppSetting.getInstance().init = true;
        ContentsDB.getInstance(context).reset();

        File file = new File(context.getFilesDir(), "b.epub");
        file.createNewFile();
        addContent("D1", "B", file.getPath(), false, "L2");
        addContent("D2", "A", null, false, "L3");
        addContent("D3", "C", null, false, null);
        addContent("D4", "D", null, true, null);
        LabelTable.insert(context, new LabelRecord("L1", "Books", false, null));
        LabelTable.insert(context, new LabelRecord("L2", "Books/Novels", false, null));
        LabelTable.insert(context, new LabelRecord("L3", "Books", false, null));
        LabelTable.insert(context, new LabelRecord("L4", "Gone", true, null));
    }

    private void addContent(String id, String title, String path, boolean deleted, String label) {
        ContentsRecord r = new ContentsRecord();
        r.setContents_id("C" + id);
        r.setDownload_id(id);
        r.setTitle(title);
        r.setFile_path(path);
        r.setType("EPUB");
        r.setFileSize(100);
        r.setExpiry_date("9999-12-31 23:59:59");
        r.setBrowse(new CountData(5, 3));
        r.setPrint(CountData.UNLIMITED);
        r.setSharedDevice(new CountData(2, 1));
        r.setDeleteFlag(deleted);
        ContentsTable.insert(context, r);
        if (label != null) {
            RefContentsLabelTable.insert(context, new RefContentsLabelRecord(id, label));
        }
    }

    private String ids(int filter, String... labelIDs) throws BookendException {
        GetContentsParam p = new GetContentsParam();
        p.size = -1;
        p.sort_type = GetContentsParam.SORT_TYPE_TITLE_ASCENDANT;
        p.filter_type = filter;
        p.label_ids = labelIDs.length == 0 ? null : new ArrayList<>(Arrays.asList(labelIDs));
        StringBuilder sb = new StringBuilder();
        for (ContentInfo c : Bookend.GetContents(p)) sb.append(c.download_id).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void shelfListSortsAndFiltersByFileAndLabel() throws Exception {
        // deleted D4 is never listed
        assertEquals("D2 D1 D3", ids(GetContentsParam.FILTER_TYPE_NONE));
        assertEquals("D1", ids(GetContentsParam.FILTER_TYPE_DOWNLOADED_ONLY));
        assertEquals("D2 D3", ids(GetContentsParam.FILTER_TYPE_NOT_DOWNLOADED_ONLY));
        // L1 "Books" also takes L3 of the same name and the child label "Books/Novels"
        assertEquals("D2 D1", ids(0, "L1"));
        assertEquals("D3", ids(0, "__UNLABELED__"));
    }

    @Test
    public void oneContentAndTheLabelList() throws Exception {
        GetContentParam p = new GetContentParam();
        p.type = GetContentParam.TYPE_DOWNLOAD_ID;
        p.download_id = "D2";
        ContentInfo c = Bookend.GetContent(p);
        assertEquals("CD2", c.contents_id);
        assertEquals(3, c.license.num_of_view.remain);
        assertEquals(5, c.license.num_of_view.max);

        p.download_id = "nope";
        try {
            Bookend.GetContent(p);
            fail();
        } catch (BookendException e) {
            assertEquals(100, e.getReturnCode());
        }

        GetLabelsParam lp = new GetLabelsParam();
        lp.sort_type = GetLabelsParam.SORT_TYPE_NAME_ASCENDANT;
        List<LabelInfo> labels = Bookend.GetLabels(lp);
        StringBuilder sb = new StringBuilder();
        for (LabelInfo l : labels) sb.append(l.id).append(' ');
        // the two pseudo labels, then one entry per name; the deleted label is left out
        assertEquals("__ALL__ __UNLABELED__ L1 L2", sb.toString().trim());
    }

    @Test
    public void checkLicenseRules() throws Exception {
        GetContentParam p = new GetContentParam();
        p.type = GetContentParam.TYPE_DOWNLOAD_ID;
        p.download_id = "D1";
        ContentInfo c = Bookend.GetContent(p);

        CheckLicenseResult ok = Bookend.CheckLicense(c);
        assertEquals(1, ok.supported_file_type);
        assertEquals(1, ok.not_expired);
        assertEquals(1, ok.view_counts);
        assertEquals(1, ok.not_invalid_platform);

        c.license.expiry_date = "2001-01-01 00:00:00";
        c.license.num_of_view.remain = 0;
        c.license.invalid_platform = "ios, Android";
        c.file_type = 11;
        CheckLicenseResult ng = Bookend.CheckLicense(c);
        assertEquals(0, ng.supported_file_type);
        assertEquals(0, ng.not_expired);
        assertEquals(0, ng.view_counts);
        assertEquals(0, ng.not_invalid_platform);
        // unlimited views stay allowed
        c.license.num_of_view.remain = -1;
        c.license.expiry_date = "2999-01-01 00:00:00";
        assertEquals(1, Bookend.CheckLicense(c).view_counts);
        assertEquals(1, Bookend.CheckLicense(c).not_expired);
    }
}
