/*
 * Shows a download confirmation dialog for one DownloadContentInfo. The constructor builds the
 * layout, fills the title, author and distributor text, and starts a background thread that loads
 * the thumbnail and hands it to the UI thread through updateThumbnail. Clicking the download or
 * cancel button reports a ResultType to the OnResultListener and then dismisses the dialog.
 * Content with a non-empty product id makes construction fail with IllegalArgumentException.
 */
package net.calmera.bookend.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.BillingCallback;
import net.calmera.bookend.sdk.api.data.BillingResult;
import net.calmera.bookend.sdk.api.data.DownloadContentInfo;
import net.calmera.bookend.sdk.util.ImageUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

/**
 * DL dialog
 */
public class DownloadContentDialog extends Dialog implements View.OnClickListener {

	private TextView mTitle;
	private TextView mAuthor;
	private TextView mDistributer;
	private ImageView mThumbnail;
	private TextView mPurchased;
	private Button mDlBtn;
	private Button mCancelBtn;
	private ProgressBar mThumbProgress;

	/**
	 * Receives the download or cancel outcome before the dialog is dismissed.
	 */
	private OnResultListener mResultListener;
	private DownloadContentInfo mDownloadInfo;
	/**
	 * Makes the download button report ERROR instead of DOWNLOAD.
	 */
	private boolean mIsRequirePurchase = false;
	/**
	 * Used for string resources and to post the thumbnail result onto the UI thread.
	 */
	private Activity mActivity;

	public DownloadContentDialog(Activity activity, DownloadContentInfo info, OnResultListener listener) throws BookendException {
		super(activity, R.style.Theme_CustomDialog);
		mActivity = activity;
		mDownloadInfo = info;
		mResultListener = listener;
		init();
	}

	// **************************************
	//  Dialog初期化
	// *************************************
    private void init() throws BookendException {
    	// dialog layout
    	setContentView(R.layout.dl_dialog);
    	mTitle = (TextView) findViewById(R.id.dl_dialog_title);
    	mAuthor = (TextView) findViewById(R.id.dl_dialog_author);
    	mDistributer = (TextView) findViewById(R.id.dl_dialog_distribution);
    	mThumbnail = (ImageView) findViewById(R.id.dl_dialog_thumb);
    	mThumbProgress = (ProgressBar) findViewById(R.id.dl_dialog_thumb_progress);
    	mPurchased = (TextView) findViewById(R.id.isPurchased);
    	mDlBtn = (Button) findViewById(R.id.new_download_btn);
    	mCancelBtn = (Button) findViewById(R.id.new_dl_cancel_btn);
		mDlBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		// A non-empty product_id aborts construction here, after the buttons are wired but before
		// the text is filled or the thumbnail thread starts.
		if (StringUtil.isNotEmpty(mDownloadInfo.product_id)) {
			throw new IllegalArgumentException("In-App Billing is not supported.");
		}

    	checkContentText(
				mTitle, mDownloadInfo.title, 
				mAuthor, mDownloadInfo.author, 
				mDistributer, mDownloadInfo.distributor_name
		);

		// The progress bar shows and the image stays hidden until updateThumbnail runs.
		mThumbProgress.setVisibility(View.VISIBLE);
    	mThumbnail.setVisibility(View.INVISIBLE);
    	new Thread(new Runnable() {
    		public void run() {
    			Bitmap bitmap = null;
    			try {
    				// Loads the thumbnail off the UI thread, passing 500 as the maximum size; any
    				// exception is logged and leaves bitmap null.
    				bitmap = ImageUtil.loadImageFromURLWithMaxSize(mDownloadInfo.thumb_url, 500);
    			} catch (Exception e) {
    				Logput.e("ignore error", e);
    			}
    	    	updateThumbnail(bitmap);
    		}
    	}).start();
    }

	private void updateThumbnail(final Bitmap bitmap) {
		// View changes must happen on the UI thread, so the result from the loader thread is
		// posted through the activity.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Progress is removed even on failure; a null bitmap leaves the image INVISIBLE,
				// so its area stays blank.
				mThumbProgress.setVisibility(View.GONE);
				if (bitmap != null) {
					mThumbnail.setVisibility(View.VISIBLE);
					mThumbnail.setImageBitmap(bitmap);
				}
			}
		});
	}

    public void onClick(View v) {
		// Views are compared by reference to tell which button fired; any other view would skip
		// the listener and only dismiss.
		if (v == mDlBtn) {
			if (mIsRequirePurchase) {
				mResultListener.onResult(this, OnResultListener.ResultType.ERROR, mDownloadInfo, "In-App Billing is not supported.");
			} else {
				mResultListener.onResult(this, OnResultListener.ResultType.DOWNLOAD, mDownloadInfo, null);
			}
		} else if (v == mCancelBtn) {
			mResultListener.onResult(this, OnResultListener.ResultType.CANCEL, mDownloadInfo, null);
		}

		// Runs after the listener has been called, so the listener sees the dialog before it
		// closes.
		dismiss();
	}

    /**
     * Hides the whole text block when both title and author are empty. Otherwise setText fills
     * each label, and the distributor line is either prefixed with its label or hidden when empty.
     * For example, title X with an empty author shows the title label followed by X, and the
     * author label followed by " - ".
     */
    private void checkContentText(TextView titleView, String title, TextView authorView, String auther, TextView distributorView, String distributor) {
		boolean isEmptyTitle = StringUtil.isEmpty(title);
		boolean isEmptyAuthor = StringUtil.isEmpty(auther);
		boolean isEmptyDistributor = StringUtil.isEmpty(distributor);
		
    	if (isEmptyTitle && isEmptyAuthor) {
    		// titleもauthorもなしの場合は、全体を表示しない
    		LinearLayout all = (LinearLayout) findViewById(R.id.dl_content_text);
    		all.setVisibility(View.GONE);
    		return;
    	}
    	
		// titleがあるかを確認
    	setText(true, isEmptyTitle, titleView, title);
    	setText(false, isEmptyAuthor, authorView, auther);
		// distributorがあるかを確認
		if (!isEmptyDistributor) {
			distributorView.setText(mActivity.getString(R.string.detail_distributor_name) + distributor);
		} else {
			distributorView.setVisibility(View.GONE);
		}
    }

	/**
	 * Prefixes the title or author label chosen by isTitle; an empty value shows " - " after the
	 * label instead. Returns whether a value was present.
	 */
	private boolean setText(boolean isTitle, boolean isEmptyAuthor, TextView view, String auther) {
		boolean isAuthorEmpty = isEmptyAuthor;
		if (isAuthorEmpty) {
			if (isTitle) {
				view.setText(mActivity.getString(R.string.detail_title) + " - ");
			} else {
				view.setText(mActivity.getString(R.string.detail_auther) + " - ");
			}
			return false;
		}
		if (isTitle) {
			view.setText(mActivity.getString(R.string.detail_title) + auther);
		} else {
			view.setText(mActivity.getString(R.string.detail_auther) + auther);
		}
		return true;
	}

	/*
	* InAppBillingのコールバック
	* */
	class BillingCallbackImpl implements BillingCallback {
		private Dialog mDialog;
		private DownloadContentInfo mDownloadInfo;
		private OnResultListener mResultListener;

		public BillingCallbackImpl(Dialog dialog, DownloadContentInfo downloadInfo,  OnResultListener resultListener) {
			mDialog = dialog;
			mDownloadInfo = downloadInfo;
			mResultListener = resultListener;
		}

		/**
		 * Any other type or status is ignored, so the listener gets no call for it.
		 */
		@Override
		public void onProcess(BillingResult billingResult, Object object) {
			// type 2: purchase; status 1: succeeded, 2: canceled
			if (2 == billingResult.type) {
				final int status = billingResult.status;
				switch (status) {
					case 1:
						mResultListener.onResult(mDialog, OnResultListener.ResultType.DOWNLOAD, mDownloadInfo, null);
						break;
					case 2:
						mResultListener.onResult(mDialog, OnResultListener.ResultType.CANCEL, mDownloadInfo, null);
						break;
				}
			}
		}
	}

	/**
	 * Callback for the dialog's outcome; message carries text only for ERROR and is null in the
	 * other cases.
	 */
	public interface OnResultListener {
    	public enum ResultType {
    		DOWNLOAD,
    		CANCEL,
			ERROR,
    	}

    	public void onResult(Dialog dialog, ResultType result, DownloadContentInfo downloadInfo, String message);
    }
}
