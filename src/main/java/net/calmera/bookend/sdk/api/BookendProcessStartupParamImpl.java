/*
 * Turns a launch intent, or a URI string, into a ProcessStartupResult by matching the URI scheme
 * against fixed prefixes followed by the app's custom name. The download schemes parse query
 * parameters into a DownloadContentInfo, and the info scheme sends the user ID and app version
 * back to a return URL. The custom-auth scheme hands back a token, and the open scheme either
 * returns content already stored locally or starts an asynchronous chain of sync, download and
 * open that reports through the caller's ApiCallbackInfo. An intent is marked with an isProcessed
 * extra so that the same intent, or one relaunched from history, falls through to a type 0 result.
 * Failures other than BookendException are wrapped as code 1.
 */
package net.calmera.bookend.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.ApiCallbackInfo;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.data.CustomAuthInfo;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookend.sdk.api.data.ProcessStartupResult;
import net.calmera.bookend.sdk.api.param.GetSettingParam;
import net.calmera.bookend.sdk.api.param.ProcessStartupParam;
import net.calmera.bookend.sdk.asynctask.DownloadContentFromCloudLibraryTask;
import net.calmera.bookend.sdk.asynctask.StartViewContentTask;
import net.calmera.bookend.sdk.asynctask.SyncWithCloudLibraryTask;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.http.HttpErrorException;
import net.calmera.bookend.sdk.prefs.Preferences;
import net.calmera.bookend.sdk.server.BookendServerUrl;
import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.AuthWebSite;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.FileUtil;
import net.calmera.bookend.sdk.util.HashUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods and one constant, so no state is kept between calls apart from the
 * extra written onto the caller's intent.
 */
public class BookendProcessStartupParamImpl {
    /**
     * Status passed to the callback once a cloud library download finishes and just before the
     * viewer starts, so callers on that path get 406 first and then the viewer's own status.
     */
    public static final int DOWNLOAD_FROM_CLOUD_LIBRARY_COMPLETED = 406;

    /**
     * Returns synchronously for every scheme; for the open scheme it may return type 6 while the
     * background tasks are still running.
     */
    public static ProcessStartupResult exec(final ProcessStartupParam param)
            throws BookendException {
        try {
            if (param == null) {
                throw new BookendException(2,
                        "param is required.");
            }
            // Either source is enough; when both are given, the intent's data wins and param.uri
            // is ignored.
            if (param.intent == null && param.uri == null) {
                throw new BookendException(2,
                        "intent or uri is required.");
            }

            // Runs before AppSetting is read below.
            ApiCommon.checkInitSDK();

            boolean alreadyProcessed = false;
            if (param.intent != null) {
                alreadyProcessed = param.intent.getBooleanExtra("isProcessed",
                        false);
            }
            if (param.intent != null
                    && (param.intent.getFlags() & android.content.Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                Logput.v("Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY found.");
                alreadyProcessed = true;
            }

            // Skipping this block leaves only the type 0 result at the end.
            if (!alreadyProcessed) {
                if (param.intent != null) {
                    // Marks the caller's own intent object, so passing the same intent again, for
                    // example after the activity is recreated, returns type 0 instead of repeating
                    // a download or redirect.
                    param.intent.putExtra("isProcessed", true);
                }

                final AppSetting appSetting = AppSetting.getInstance();
                // A null custom name becomes empty, so the bare prefixes match; with custom_name
                // "abc" the download scheme is "behttpabc".
                String customName = appSetting.custom_name == null ? ""
                        : appSetting.custom_name;

                Uri uri = null;
                if (param.intent != null) {
                    // An intent without data leaves uri null and ends at type 0.
                    uri = param.intent.getData();
                } else {
                    uri = Uri.parse(param.uri);
                }

                if (uri != null) {
                    String scheme = uri.getScheme();
                    // Matching ignores case, so "BEHTTP" also matches; this scheme and the bedlct
                    // one both go through downloadContent.
                    if (scheme.compareToIgnoreCase("behttp" + customName) == 0) {
                        return downloadContent(appSetting.app_context, uri);
                    }
                    if (scheme.compareToIgnoreCase("beinfo" + customName) == 0) {
                        return returnAppInfo(appSetting.app_context, uri);
                    }
                    if (scheme.compareToIgnoreCase("bectwa" + customName) == 0) {
                        return cloudLibraryCustomAuth(appSetting.app_context,
                                uri);
                    }
                    if (scheme.compareToIgnoreCase("beopc" + customName) == 0) {
                        // Web-site authentication is on by default, and only an intent extra can
                        // switch it off, so callers that pass a URI string always authenticate.
                        boolean authWebsite = true;

                        if (param.intent != null) {
                            authWebsite = param.intent.getBooleanExtra(
                                    "authWebsite", true);
                        }

                        return openCloudLibraryContent(appSetting.app_context,
                                uri, authWebsite, param.activity,
                                param.api_callback_info);
                    }
                    if (scheme.compareToIgnoreCase("bedlct" + customName) == 0) {
                        return downloadContent(appSetting.app_context, uri);
                    }
                    if (scheme.compareToIgnoreCase("bestart" + customName) == 0) {
                        // The start scheme needs no query data and returns type 5 with no payload.
                        ProcessStartupResult result = new ProcessStartupResult();
                        result.type = 5;
                        result.data = null;

                        return result;
                    }
                }
            }

            // Reached when the intent was already handled, there is no URI, or the scheme matches
            // none of the prefixes.
            ProcessStartupResult result = new ProcessStartupResult();
            result.type = 0;
            result.data = null;

            return result;
        } catch (BookendException e) {
            // SDK errors pass through with their own codes; anything else, such as I/O or parser
            // errors from the helpers, becomes code 1 with the original message and cause kept.
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * Rewrites the map in place so that "DownloadID" holds the key used for the local lookup. A
     * non-empty GlobalDownloadID is used as it is; otherwise DownloadID plus the stored user ID is
     * MD5-hashed and hex-encoded, so the same source ID gives a different key for each user. For
     * example, DownloadID "A1" with user "U9" is stored as the hex MD5 of "A1U9".
     */
    private static void setDownloadID(HashMap<String, String> hashmap)
            throws BookendException, IOException, NoSuchAlgorithmException {
        final AppSetting appSetting = AppSetting.getInstance();
        final Preferences prefs = Preferences.getInstance(appSetting.app_context);

        String gdid = hashmap.get("GlobalDownloadID");
        if (StringUtil.isNotEmpty(gdid)) {
            hashmap.put("DownloadID", gdid);
        } else {
            String did = hashmap.get("DownloadID");
            if (StringUtil.isEmpty(did)) {
                throw new BookendException(2,
                        "DownloadID is required.");
            }

            did = did + prefs.getUserID();
            // The string is converted to bytes with the platform's default charset before hashing.
            did = Util.base16enc(HashUtil.getMD5(did.getBytes()));
            hashmap.put("DownloadID", did);
        }
    }

    /**
     * An empty or absent value gives the default, while any other value counts as true only if it
     * equals "true" ignoring case, so "TRUE" gives true and "1" or "yes" give false.
     */
    private static boolean getBooleanValue(String value, boolean default_val) {
        if (StringUtil.isEmpty(value)) {
            return default_val;
        }

        return (value.compareToIgnoreCase("true") == 0);
    }

    /**
     * Downloads nothing itself: it checks the request and returns a type 1 result whose
     * DownloadContentInfo tells the caller what to fetch.
     */
    private static ProcessStartupResult downloadContent(final Context context,
            final Uri uri) throws BookendException, IOException,
            NoSuchAlgorithmException {
        HashMap<String, String> hashmap = Util.getQueryParameters(uri);
        // Must run before the lookup below, which reads the rewritten DownloadID.
        setDownloadID(hashmap);

        ContentsRecord contents = ContentsTable.selectByDownloadID(context,
                hashmap.get("DownloadID"));
        // A record already present under the derived ID is rejected with code 101 before any other
        // parameter is read.
        if (contents != null) {
            throw new BookendException(
                    101,
                    context.getString(R.string.be_already_downloaded_error));
        }

        String min_client_version = hashmap.get("MinClientVerAndroid");
        if (StringUtil.isNotEmpty(min_client_version)) {
            String app_version = Util.getAppVer(context);
            // Rejects with code 100 when the installed version compares lower than the minimum,
            // for example app "1.2" against minimum "1.3"; a missing minimum skips the check.
            if (Util.compareVersionString(app_version, min_client_version) < 0) {
                throw new BookendException(100,
                        context.getString(R.string.be_app_version_too_old));
            }
        }

        DownloadContentInfo download_content_info = new DownloadContentInfo();
        download_content_info.auth_key = hashmap.get("AuthKey");
        download_content_info.auth_key_id = hashmap.get("AuthKeyID");
        download_content_info.download_id = hashmap.get("DownloadID");
        download_content_info.contents_type = hashmap.get("ContentsType");
        download_content_info.contents_url = hashmap.get("ContentsURL");
        download_content_info.thumb_url = hashmap.get("ThumbURL");
        download_content_info.title = hashmap.get("Title");
        download_content_info.author = hashmap.get("Author");
        download_content_info.keywords = hashmap.get("Keywords");
        download_content_info.distributor_name = hashmap
                .get("DistributorName");
        download_content_info.distributor_url = hashmap.get("DistributorURL");
        download_content_info.site_host = hashmap.get("SiteHost");
        // The raw Tag value goes through the SDK's tag normalizer before it is stored.
        download_content_info.tag = BookendUtil
                .normalizeTagValue(hashmap.get("Tag"));
        // Counts that are missing or unparsable become -1, except MaxSharedDevice, which falls
        // back to 2.
        download_content_info.valid_term = Util.parseIntIgnoreException(
                hashmap.get("ValidTerm"), -1);
        download_content_info.number_of_browsing = Util.parseIntIgnoreException(
                hashmap.get("NumberOfBrowsing"), -1);
        download_content_info.number_of_printing = Util.parseIntIgnoreException(
                hashmap.get("NumberOfPrinting"), -1);
        download_content_info.invalid_platform = hashmap
                .get("InvalidPlatform");
        download_content_info.max_shared_device = Util.parseIntIgnoreException(
                hashmap.get("MaxSharedDevice"), 2);
        download_content_info.product_id = hashmap.get("ProductID");
        download_content_info.navigate_url = hashmap.get("NavigateURL");
        download_content_info.navigate_message = hashmap.get("NavigateMessage");
        download_content_info.open = getBooleanValue(hashmap.get("Open"), false);
        download_content_info.temporary = getBooleanValue(
                hashmap.get("Temporary"), false);
        download_content_info.trial = getBooleanValue(hashmap.get("Trial"),
                false);
        download_content_info.logging_tag = hashmap.get("LoggingTag");

        // Temporary content is always opened, and trial content is always both opened and
        // temporary, whatever Open says; for example Trial=true with Open=false gives open=true
        // and temporary=true.
        if (download_content_info.temporary) {
            download_content_info.open = true;
        }

        if (download_content_info.trial) {
            download_content_info.open = true;
            download_content_info.temporary = true;
        }

        ProcessStartupResult result = new ProcessStartupResult();
        result.type = 1;
        result.data = download_content_info;

        return result;
    }

    /**
     * Always returns type 2, even when nothing is opened; failures are only logged. The redirect
     * carries be_user_id and be_version and is opened only when both values are present and the
     * return URL's host matches the Bookend API host.
     */
    private static ProcessStartupResult returnAppInfo(final Context context,
            final Uri uri) {
        final Preferences prefs = Preferences.getInstance(context);
        // A URI with no query is treated as an empty query, so no return URL is found.
        final String query = uri.getQuery() == null ? "" : uri.getQuery().trim();
        Logput.v("Query [" + query + "]");

        String userID = prefs.getUserID();
        String version = Util.getAppVer(context);

        if (!StringUtil.isEmpty(userID) && !StringUtil.isEmpty(version)) {
            String sep = "?";
            String returl = null;
            if (query.indexOf("?") == -1) {
                returl = uri.getQueryParameter("returl");
            } else {
                // the return URL already carries a query string
                returl = query.replace("returl=", "");
                sep = "&";
            }

            // The user ID goes only to the host of this environment's Bookend server.
            String serverHost = Uri.parse(BookendServerUrl.getApiURL("",
                    AppSetting.getInstance().environment)).getHost();
            // Compares hosts ignoring case; an empty return URL or a host mismatch is logged and
            // nothing is opened.
            if (!StringUtil.isEmpty(returl) && serverHost != null
                    && serverHost.equalsIgnoreCase(Uri.parse(returl).getHost())) {
                String url = returl + sep + "be_user_id=" + userID
                        + "&be_version=" + version;
                Logput.i("BEINFO URL : " + url);
                ApiCommon.openURL(context, url);
            } else {
                Logput.i("BEINFO ERROR : " + returl);
            }
        } else {
            // Logged when the stored user ID or the app version is empty.
            String text = "null / be_user_id=" + userID + " / be_version="
                    + version;
            Logput.i("BEINFO ERROR : " + text);
        }

        ProcessStartupResult result = new ProcessStartupResult();
        result.type = 2;
        result.data = null;

        return result;
    }

    /**
     * Accepts only a non-empty token_id query parameter and returns it in a type 3 result; other
     * parameters are ignored.
     */
    private static ProcessStartupResult cloudLibraryCustomAuth(
            final Context context, final Uri uri) throws BookendException {
        String token_id = uri.getQueryParameter("token_id");
        if (StringUtil.isEmpty(token_id)) {
            throw new BookendException(2,
                    "token_id is required.");
        }

        CustomAuthInfo auth_info = new CustomAuthInfo();
        auth_info.token_id = token_id;

        ProcessStartupResult result = new ProcessStartupResult();
        result.type = 3;
        result.data = auth_info;

        return result;
    }

    /**
     * The steps run in a fixed order: check the parameters, optionally authenticate against the
     * web site, look for a local copy, check the cloud library registration, and only then start
     * the background chain. A local copy whose file exists returns type 4 at once; otherwise the
     * method returns type 6 while the sync, download and open tasks report through api_cb_info.
     */
    private static ProcessStartupResult openCloudLibraryContent(
            final Context context, final Uri uri,
            final boolean param_authWebsite, final Activity activity,
            final ApiCallbackInfo api_cb_info) throws BookendException,
            HttpErrorException, IOException, XmlPullParserException {
        final AppSetting appSetting = AppSetting.getInstance();

        HashMap<String, String> hashmap = Util.getQueryParameters(uri);

        // Only absent keys fail here; empty values pass on to the later steps.
        checkParametersForOpenCloudLibraryContent(hashmap);

        final String download_id = hashmap.get("DownloadID");
        final String auth_id = hashmap.get("AuthID");
        final String auth_name = hashmap.get("AuthName");
        final String auth_key = hashmap.get("AuthKey");
        final String auth_key_id = hashmap.get("AuthKeyID");
        final String site_host = hashmap.get("SiteHost");
        boolean authWebsite = param_authWebsite;

        // A server-side API error becomes code 401; network and parser exceptions propagate and
        // become code 1 in exec.
        if (authWebsite) {
            try {
                AuthWebSite.exec(auth_key, auth_key_id, site_host, null,
                        download_id, appSetting.environment,
                        appSetting.network_setting);
            } catch (ApiErrorException e) {
                Logput.e("AuthWebSite error", e);
                throw new BookendException(
                        401,
                        "Error: AuthWebSite " + e.toString());
            }
        }

        ContentsRecord content = ContentsTable.selectByDownloadID(context,
                download_id);

        // A record whose file is missing counts as not stored, so the content is fetched again
        // through the cloud library.
        if (content != null && FileUtil.isExist(content.getFile_path())) {
            ContentInfo content_info = ApiCommon
                    .getContentInfoFromContentsRecord(content);
            ProcessStartupResult result = new ProcessStartupResult();
            result.type = 4;
            result.data = content_info;

            return result;
        }

        // Code 402 means the device is not registered with the cloud library, and code 403 means
        // the link's AuthID does not match the registered one; both messages name the library and
        // show the ID chosen by getAuthIdDisplayName.
        if (!appSetting.isCloudLibraryRegistered()) {
            String lib_name = Bookend.GetSetting(
                    new GetSettingParam(137)).value;
            String text = context.getString(
                    R.string.be_contents_not_found_bookshelf, lib_name,
                    getAuthIdDisplayName(auth_id, auth_name));

            throw new BookendException(
                    402, text);
        } else if (!ApiCommon.isMatchAuthIdForOpenCloudLibraryContent(auth_id)) {
            String lib_name = Bookend.GetSetting(
                    new GetSettingParam(137)).value;
            String text = context.getString(
                    R.string.be_contents_empty_library, lib_name,
                    getAuthIdDisplayName(auth_id, auth_name));

            throw new BookendException(
                    403, text);
        }

        // The interval passed is 0, and the sync task is started with it before the result below
        // is returned.
        syncWithCloudLibrary(context, activity, download_id, api_cb_info, 0);

        ProcessStartupResult result = new ProcessStartupResult();
        // The type 6 result carries no data; the outcome arrives later through the callback.
        result.type = 6;

        return result;
    }

    /**
     * Second step of the chain, reached only after a successful sync. OK reports 406 and then
     * starts openContent, CANCEL reports 5, and ERROR reports 1 with the task's message; every
     * branch dereferences api_cb_info and its callback, so both must be non-null on this path.
     */
    private static void downloadContentFromCloudLibrary(
            final Context context, final Activity activity,
            final String download_id, final ApiCallbackInfo api_cb_info) {
        DownloadContentFromCloudLibraryTask task = new DownloadContentFromCloudLibraryTask(
                activity, download_id,
                new DownloadContentFromCloudLibraryTask.ResultListener() {
                    @Override
                    public void onResult(
                            AsyncTask<Integer, Long, Integer> task,
                            DownloadContentFromCloudLibraryTask.ResultListener.Type type,
                            String errorMessage) {
                        switch (type) {
                        case OK:
                            api_cb_info.callback.onResult(
                                    DOWNLOAD_FROM_CLOUD_LIBRARY_COMPLETED,
                                    null, null, api_cb_info.callback_arg);
                            openContent(context, activity, download_id,
                                    api_cb_info);
                            break;
                        case CANCEL:
                            api_cb_info.callback
                                    .onResult(
                                            5,
                                            null, null,
                                            api_cb_info.callback_arg);
                            break;
                        case ERROR:
                            api_cb_info.callback.onResult(
                                    1, errorMessage,
                                    null, api_cb_info.callback_arg);
                            break;
                        }
                    }
                });

        // Uses the shared thread pool executor instead of AsyncTask's default serial executor, so
        // this task does not queue behind other serial tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
    }

    /**
     * Final step: the record is read again by download ID because it only exists after the
     * download task has stored it, and its ContentInfo is passed to the viewer task. A successful
     * open reports 0, a cancel 5 and an error 1.
     */
    private static void openContent(final Context context,
            final Activity activity, final String download_id,
            final ApiCallbackInfo api_cb_info) {
        ContentsRecord content = ContentsTable.selectByDownloadID(context,
                download_id);
        ContentInfo content_info = ApiCommon
                .getContentInfoFromContentsRecord(content);

        StartViewContentTask start_view_task = new StartViewContentTask(
                activity, content_info,
                new StartViewContentTask.ResultListener() {
                    @Override
                    public void onResult(StartViewContentTask task,
                            StartViewContentTask.ResultListener.Type type,
                            String errorMessage) {
                        switch (type) {
                        case OK:
                            api_cb_info.callback.onResult(
                                    0, null, null,
                                    api_cb_info.callback_arg);
                            break;
                        case CANCEL:
                            api_cb_info.callback
                                    .onResult(
                                            5,
                                            null, null,
                                            api_cb_info.callback_arg);
                            break;
                        case ERROR:
                            api_cb_info.callback.onResult(
                                    1, errorMessage,
                                    null, api_cb_info.callback_arg);
                            break;
                        }
                    }
                });
        start_view_task
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
    }

    /**
     * First step of the chain: a successful sync starts the download, while a cancel or error ends
     * the chain with status 5 or 1.
     */
    private static void syncWithCloudLibrary(final Context context,
            final Activity activity, final String download_id,
            final ApiCallbackInfo api_cb_info, final int interval) {
        SyncWithCloudLibraryTask task = new SyncWithCloudLibraryTask(activity,
                new SyncWithCloudLibraryTask.ResultListener() {
                    @Override
                    public void onResult(
                            AsyncTask<Integer, SyncWithCloudLibraryTask.ProgressInfo, Integer> task,
                            SyncWithCloudLibraryTask.ResultListener.Type type,
                            String errorMessage) {
                        switch (type) {
                        case OK:
                            downloadContentFromCloudLibrary(context, activity,
                                    download_id, api_cb_info);
                            break;
                        case CANCEL:
                            api_cb_info.callback
                                    .onResult(
                                            5,
                                            null, null,
                                            api_cb_info.callback_arg);
                            break;
                        case ERROR:
                            api_cb_info.callback.onResult(
                                    1, errorMessage,
                                    null, api_cb_info.callback_arg);
                            break;
                        }
                    }
                });

        task.setSyncCloudLibraryInterval(interval);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
    }

    /**
     * Auth type 1, which the registration classes treat as e-mail, shows the AuthID; type 2 shows
     * AuthName; any other type gives null, which goes into the message as it is.
     */
    private static String getAuthIdDisplayName(final String auth_id,
            final String auth_name) {
        switch (AppSetting.getInstance().getCloudLibraryAuthType()) {
        case 1:
            return auth_id;
        case 2:
            return auth_name;
        default:
            return null;
        }
    }

    /**
     * Only the presence of each key is checked; DownloadID, AuthID and SiteHost are all required,
     * and either AuthKey or AuthKeyID is enough.
     */
    private static void checkParametersForOpenCloudLibraryContent(
            HashMap<String, String> hashmap) throws BookendException {
        if (hashmap.get("DownloadID") == null) {
            throw new BookendException(2,
                    "DownloadID is required.");
        }

        if (hashmap.get("AuthID") == null) {
            throw new BookendException(2,
                    "AuthID is required.");
        }

        if (hashmap.get("AuthKey") == null && hashmap.get("AuthKeyID") == null) {
            throw new BookendException(2,
                    "AuthKey or AuthKeyID is required.");
        }

        if (hashmap.get("SiteHost") == null) {
            throw new BookendException(2,
                    "SiteHost is required.");
        }
    }
}
