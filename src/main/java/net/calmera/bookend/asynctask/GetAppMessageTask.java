/*
 * Syncs application messages in the background, then surfaces the messages fetched in this run. It
 * shows one general notice dialog if any fetched message has a priority other than 1, and one
 * dialog fragment for each priority-1 message. doInBackground calls SyncAppMessage, and all UI
 * work is posted to the activity's main looper because that method runs off the UI thread. When
 * app messages are disabled for the activity or the device is offline, the sync is skipped and the
 * task still yields OK. A BookendException yields ERROR, and onPostExecute passes the result to an
 * optional listener.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import net.calmera.bookend.R;
import net.calmera.bookend.activity.InfoListActivity;
import net.calmera.bookend.activity.viewDialogFragment;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.api.param.SyncAppMessageParam;
import net.calmera.bookend.util.CustomAppUtil;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * Bookend application messages sync task
 */

public class GetAppMessageTask extends AsyncTask<Integer, Integer,
        GetAppMessageTask.ResultListener.Type> {

    /**
     * Activity
     */
    private Activity mActivity;


    /**
     * FragmentManager
     */
    private FragmentManager mFragmentManager;


    /**
     * Result notification listener
     */
    private ResultListener mResultListener;

    /**
     * Error message
     */
    private String mErrorMessage;

    /**
     * Result notification listener
     */
    public static interface ResultListener {
        /**
         * OK also covers the early returns for disabled messages or no connection, so OK alone
         * does not mean a sync took place.
         */
        public enum Type {
            OK,
            ERROR
        }
        /**
         * Called on the UI thread from onPostExecute, with this task as the first argument.
         */
        void onResult(GetAppMessageTask task, GetAppMessageTask.ResultListener.Type Type, String message);
    }

    /**
     * Constructor
     * @param activity Activity
     * @param fragmentManager FragmentManager
     * @param resultListener Result notification listener
     */
    public GetAppMessageTask(Activity activity, FragmentManager fragmentManager, ResultListener resultListener) {
        super();
        // The activity supplies both the context for building the notice and the main looper for
        // posting it. The fragment manager hosts the per-message dialog fragments.
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        this.mResultListener = resultListener;
    }

    /**
     * Execute before asynchronous processing
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // There is nothing to do here.
    }

    /**
     * Asynchronous processing
     * @param params Type
     * @return success or failure
     */
    @Override
    protected GetAppMessageTask.ResultListener.Type doInBackground(Integer... params) {
        // The params are ignored; the sync needs only the fields set in the constructor.
        try {
            // Sync application messages and show them
            SyncAppMessage();
        }
        catch (BookendException ex) {
            Logput.e("GetAppMessageTask", ex);
            // Only BookendException is caught. It is logged but not kept, so the listener receives
            // ERROR without a message.
            return ResultListener.Type.ERROR;
        }
        return ResultListener.Type.OK;
    }

    /**
     * Execute after asynchronous processing
     * @param result success or failure
     */
    @Override
    protected void onPostExecute(GetAppMessageTask.ResultListener.Type result) {
        super.onPostExecute(result);

        if (mResultListener != null) {
            // mErrorMessage is never assigned in this class, so the message passed here is null on
            // every path.
            mResultListener.onResult(this, result, mErrorMessage);
        }
    }

    /**
     * Execute during asynchronous processing
     * @param values
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Sync application messages and show the new ones
     */
    private void SyncAppMessage() throws BookendException {
        // Both guard returns lead doInBackground to report OK without any SDK call.
        if (!CustomAppUtil.isEnableAppMessage(mActivity)) {
            return;
        }
        if (!Util.isOnline()) {
            return;
        }
        // The current UTC time is taken before the sync so it can be passed as created_after in
        // the fetch that follows.
        String NowUTC = net.calmera.bookend.sdk.util.DateUtil.calendarToString(net.calmera.bookend.sdk.util.DateUtil.getNowUTC());

        SyncAppMessageParam syncParam = new SyncAppMessageParam();
        syncParam.activity = mActivity;
        // Type 0 is passed here; GetNewFuncInfoTask runs the same sync-then-fetch sequence with 1.
        syncParam.Type = 0;
        Bookend.SyncAppMessage(syncParam);

        GetAppMessageParam getParam = new GetAppMessageParam();
        getParam.sort_type = 2;
        getParam.created_after = NowUTC;

        // Fetches with sort type 2 and the time bound taken before the sync.
        List<MessageInfo> messageInfoList = Bookend.GetAppMessage(getParam);
        boolean isBookPrio = false;

        // The loop only needs to know whether at least one message is outside priority 1, so it
        // stops at the first one. For example, priorities [1, 2, 3] set the flag at the second
        // element and still produce a single notice.
        for (MessageInfo messageInfo : messageInfoList) {
            if (messageInfo.priority != 1) {
                isBookPrio = true;
                break;
            }
        }

        if (isBookPrio) {
            // Posted because this code runs on the background thread. The Runnable rechecks the
            // activity because it may have finished or been destroyed before the UI thread runs
            // the post.
            Handler handler = new Handler(mActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    new AlertDialog.Builder(mActivity)
                            .setIcon(R.drawable.icon)
                            .setTitle(mActivity.getString(R.string.be_new_info_title))
                            .setMessage(mActivity.getString(R.string.be_new_info_body))
                            .setPositiveButton(mActivity.getString(R.string.be_new_info_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button opens the info list, while the negative
                                    // button, with a null listener, only closes the notice.
                                    Intent infoListActivity = new Intent(mActivity, InfoListActivity.class);
                                    mActivity.startActivity(infoListActivity);
                                }
                            })
                            .setNegativeButton(mActivity.getString(R.string.be_new_info_cancel), null)
                            .show();
                }
            });
        }

        // Unlike the single notice above, each priority-1 message gets its own fragment, so three
        // such messages produce three dialogs sharing the tag "ImportantMessage".
        for (MessageInfo messageInfo : messageInfoList) {
            // Show each important message in its own dialog
            if (messageInfo.priority == 1) {
                // The fragment is built on the background thread; only the show call is posted to
                // the main looper.
                viewDialogFragment dialog = viewDialogFragment.newInstance(messageInfo);
                final viewDialogFragment dialogfragmgr = dialog;
                final FragmentManager fragmgr=mFragmentManager;
                Handler handler = new Handler(mActivity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment manager has been destroyed before the post runs, the
                        // dialog is not shown.
                        if(!fragmgr.isDestroyed()){
                            dialogfragmgr.show(fragmgr, "ImportantMessage");
                        }
                    }
                });
            }
        }
    }
}
