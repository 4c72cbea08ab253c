package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;

import net.calmera.bookend.RunApp;
import net.calmera.bookend.sdk.CountData;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.GetContentParam;
import net.calmera.bookend.sdk.api.param.StartViewContentParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A title on the shelf of an initialised SDK, offline, with the licence the SDK stores after GetLicense
 * (the replacement server never hands one out), opened as the app does through StartViewContent.
 */
public class LicensedTitle {

    /** A fresh process with the SDK initialised and no network, so StartViewContent reads the stored licence. */
    public static Context offlineSdk() {
        RunApp.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        AppSetting.getInstance().app_context = context;
        AppSetting.getInstance().init = true;
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return context;
    }

    /** Stores the title's record with a licence as ApiCommon.updateToLatestLicense writes it. */
    public static void store(Context context, String downloadID, String type, File file, String key) {
        ContentsRecord r = new ContentsRecord();
        r.setDownload_id(downloadID);
        r.setContents_id("C" + downloadID);
        r.setType(type);
        r.setFile_path(file.getPath());
        r.setFileSize((int) file.length());
        r.setOwner_password(key);
        r.setExpiry_date("9999-12-31 23:59:59");
        r.setBrowse(CountData.UNLIMITED);
        r.setPrint(CountData.UNLIMITED);
        r.setSharedDevice(CountData.UNLIMITED);
        r.setDeleteFlag(false);
        ContentsTable.insert(context, r);
    }

    /** Opens the title from the shelf as the app's StartViewContentTask does. */
    public static void open(Activity activity, String downloadID) throws BookendException {
        GetContentParam title = new GetContentParam();
        title.type = GetContentParam.TYPE_DOWNLOAD_ID;
        title.download_id = downloadID;
        StartViewContentParam param = new StartViewContentParam();
        param.activity = activity;
        param.content_info = Bookend.GetContent(title);
        Bookend.StartViewContent(param);
    }
}
