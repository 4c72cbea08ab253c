/*
 * Syncs application messages in the background and shows all fetched priority-2 messages together
 * in one pager dialog fragment. doInBackground calls SyncAppMessage, which checks connectivity and
 * syncs with type 1. It then fetches messages created after a time taken just before the sync,
 * filters them and posts the dialog to the activity's main looper. Being offline skips everything
 * and still yields OK, while a BookendException yields ERROR. onPostExecute reports the result to
 * an optional listener.
 */
package net.calmera.bookend.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.activity.viewPager2DialogFragment;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.api.param.SyncAppMessageParam;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * Bookend application messages sync task
 */

public class GetNewFuncInfoTask extends AsyncTask<Integer, Integer,
        GetNewFuncInfoTask.ResultListener.Type> {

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
         * OK includes the offline early return, so it does not mean messages were fetched.
         */
        public enum Type {
            OK,
            ERROR
        }
        void onResult(GetNewFuncInfoTask task, GetNewFuncInfoTask.ResultListener.Type Type, String message);
    }

    /**
     * Constructor
     * @param activity Activity
     * @param fragmentManager FragmentManager
     * @param resultListener Result notification listener
     */
    public GetNewFuncInfoTask(Activity activity, FragmentManager fragmentManager, ResultListener resultListener) {
        super();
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
    protected GetNewFuncInfoTask.ResultListener.Type doInBackground(Integer... params) {
        // The params are ignored; the sync needs only the fields set in the constructor.
        try {
            // Sync Application Message
            SyncAppMessage();
        }
        catch (BookendException ex) {
            Logput.e("GetTask", ex);
            // The exception is logged but not stored, so the listener receives ERROR with a null
            // message.
            return ResultListener.Type.ERROR;
        }
        return ResultListener.Type.OK;
    }

    /**
     * Execute after asynchronous processing
     * @param result success or failure
     */
    @Override
    protected void onPostExecute(GetNewFuncInfoTask.ResultListener.Type result) {
        super.onPostExecute(result);

        if (mResultListener != null) {
            // mErrorMessage is never assigned in this class, so the message here is null for both
            // results.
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
     * Sync application messages and show the new-function messages
     */
    private void SyncAppMessage()throws BookendException {
        // Unlike GetAppMessageTask, no per-activity setting is checked; connectivity is the only
        // gate on the sync.
        if (!Util.isOnline()) {
            return;
        }

        // Taken before the sync so it can be passed as created_after in the fetch that follows.
        String NowUTC = net.calmera.bookend.sdk.util.DateUtil.calendarToString(net.calmera.bookend.sdk.util.DateUtil.getNowUTC());

        SyncAppMessageParam syncParam = new SyncAppMessageParam();
        syncParam.activity = mActivity;
        // Type 1 is passed here, where GetAppMessageTask passes 0 to the same call.
        syncParam.Type = 1;
        Bookend.SyncAppMessage(syncParam);

        GetAppMessageParam getParam = new GetAppMessageParam();
        getParam.sort_type = 2;
        getParam.created_after = NowUTC;

        // Applicationメッセージリストを取得
        List<MessageInfo> messageInfoList = Bookend.GetAppMessage(getParam);
        // Keeps only priority-2 messages in their fetched order; for example, priorities [1, 2, 2]
        // yield a list of two.
        ArrayList<MessageInfo> NewFuncMessageList = new ArrayList<MessageInfo>();

        for (MessageInfo messageInfo : messageInfoList) {
            if (messageInfo.priority == 2) {
                NewFuncMessageList.add(messageInfo);
            }
        }

        // With no priority-2 messages nothing is shown. Otherwise all of them go into a single
        // dialog rather than one per message.
        if (NewFuncMessageList.size() > 0) {
            // Applicationメッセージを表示
            viewPager2DialogFragment dialog = viewPager2DialogFragment.newInstance(NewFuncMessageList);
            final viewPager2DialogFragment dialogfragmgr = dialog;
            final FragmentManager fragmgr = mFragmentManager;
            // The fragment is built on the background thread; only the show call is posted to the
            // main looper.
            Handler handler = new Handler(mActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the fragment manager has been destroyed before the post runs, the dialog
                    // is not shown.
                    if(!fragmgr.isDestroyed()){
                        dialogfragmgr.show(fragmgr, "NewfuncMessage");
                    }
                }
            });
        }
    }
}
