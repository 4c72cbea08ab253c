package net.calmera.bookend.sdk.db.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.calmera.bookend.sdk.ContentType;
import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.db.ContentsDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content tables the sync and the shelf work on: contents, the offline changes queued for
 * the next sync (update_license, update_contents) and the sales tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTablesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the helper is a process-wide singleton: start every test from empty tables
        ContentsDB.getInstance(context).reset();
    }

    @Test
    public void contentsRowRoundTrip() throws Exception {
        ContentsRecord r = new ContentsRecord();
        r.setContents_id("C1");
        r.setDownload_id("D'1");
        r.setType("PDF");
        r.setExpiry_date("9999-12-31 23:59:59");
        r.setBrowse(new CountData(5, 3));
        r.setPrint(CountData.UNLIMITED);
        r.setSharedDevice(new CountData(2, 1));
        r.setDeleteFlag(false);
        ContentsTable.insert(context, r);

        ContentsRecord got = ContentsTable.selectByDownloadID(context, "D'1");
        assertEquals(3, got.getBrowse().getRemainingCount());
        assertEquals(5, got.getBrowse().getMaxCount());
        assertEquals(1, got.getTypeByInt());
        assertNull(got.getLast_modify());

        got.decrementBrowse(1);
        got.setTypeByInt(ContentType.WCA_INT);
        ContentsTable.update(context, got);
        got = ContentsTable.selectByDownloadID(context, "D'1");
        assertEquals(2, got.getBrowse().getRemainingCount());
        assertEquals(ContentType.WCA_INT, got.getTypeByInt());
        // update stamps the change time
        assertNotNull(got.getLast_modify());

        assertEquals(1, ContentsTable.deleteByDownloadID(context, "D'1"));
        assertNull(ContentsTable.selectByDownloadID(context, "D'1"));
    }

    // the paged list with the downloaded filter leaves out the titles that have no file
    @Test
    public void thePagedListFiltersTheDownloadedTitles() {
        for (String id : new String[] {"D1", "D2"}) {
            ContentsRecord r = new ContentsRecord();
            r.setContents_id("C" + id);
            r.setDownload_id(id);
            r.setExpiry_date("9999-12-31 23:59:59");
            r.setDeleteFlag(false);
            r.setFile_path(id.equals("D1") ? "/data/D1.pdf" : null);
            ContentsTable.insert(context, r);
        }
        ArrayList<ContentsRecord> got = ContentsTable.select(context, 0, 10, ContentsTable.OrderType.DOWNLOAD_DATE_DESC,
                ContentsTable.FilterType.DOWNLOADED, true);
        assertEquals(1, got.size());
        assertEquals("D1", got.get(0).getDownload_id());
    }

    @Test
    public void queuedLicenseChangesMergeByDownloadID() {
        UpdateLicenseTable.insertOrUpdate(context, UpdateLicenseRecord.createUpdateNumberOfBrowse("D1", -1));
        UpdateLicenseTable.insertOrUpdate(context, UpdateLicenseRecord.createUpdateNumberOfBrowse("D1", -1));
        UpdateLicenseTable.insertOrUpdate(context, UpdateLicenseRecord.createDeleteContentFromBookshelf("D1"));
        UpdateLicenseTable.insertOrUpdate(context, UpdateLicenseRecord.createDeleteContentFromBookshelf("D2"));

        ArrayList<UpdateLicenseRecord> list = UpdateLicenseTable.selectAll(context);
        assertEquals(2, list.size());
        UpdateLicenseRecord d1 = "D1".equals(list.get(0).getDownloadID()) ? list.get(0) : list.get(1);
        // two offline views are sent as one -2, the freed device slot is kept
        assertEquals(Integer.valueOf(-2), d1.getBrowse());
        assertFalse(d1.getSharedDevice());

        UpdateLicenseTable.deleteByDownloadID(context, "D1");
        assertEquals(1, UpdateLicenseTable.selectAll(context).size());
        UpdateLicenseTable.deleteAll(context);
        assertEquals(0, UpdateLicenseTable.selectAll(context).size());
    }

    @Test
    public void queuedContentChangeKeepsTheLatestAccessDate() {
        UpdateContentsTable.insertOrUpdate(context, UpdateContentsRecord.createUpdateLastAccessDate("D1", "2024-01-01 00:00:00"));
        UpdateContentsTable.insertOrUpdate(context, UpdateContentsRecord.createUpdateLastAccessDate("D1", "2024-02-01 00:00:00"));

        ArrayList<UpdateContentsRecord> list = UpdateContentsTable.selectAll(context);
        assertEquals(1, list.size());
        assertEquals("2024-02-01 00:00:00", list.get(0).getLastAccessDate());
        assertNull(list.get(0).getDeleteFlag());

        UpdateContentsTable.deleteByDownloadID(context, "D1");
        assertEquals(0, UpdateContentsTable.selectAll(context).size());
    }

    @Test
    public void salesRowsAreReplacedAndLinkedOnce() {
        SalesRecord s = new SalesRecord();
        s.setSalesID("S'1");
        s.setSalesTitle("old");
        SalesTable.insertOrUpdate(context, s);
        s.setSalesTitle("new");
        s.setType(2);
        SalesTable.insertOrUpdate(context, s);
        assertEquals("new|2", one("select sales_title || '|' || type from sales"));

        RefContentsSalesTable.insertIfNotExist(context, new RefContentsSalesRecord("D1", "S'1"));
        RefContentsSalesTable.insertIfNotExist(context, new RefContentsSalesRecord("D1", "S'1"));
        RefContentsSalesTable.insertIfNotExist(context, new RefContentsSalesRecord("D2", "S'1"));
        assertEquals("2", one("select count(*) from ref_contents_sales"));

        RefContentsSalesTable.deleteByDownloadID(context, "D1");
        SalesTable.deleteBySalesID(context, "S'1");
        assertEquals("1", one("select count(*) from ref_contents_sales"));
        assertEquals("0", one("select count(*) from sales"));
    }

    private String one(String sql) {
        try (Cursor c = ContentsDB.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
