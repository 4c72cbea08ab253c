/*
 * Binds ContentInfo items to cells that show only a shadowed thumbnail and a license status line.
 * getView recycles cells through a ViewHolder stored in the view's tag and records every holder it
 * creates in mViewHolderList. A tap opens the item. A long press dims the thumbnail and shows a
 * PopupList whose entry hands the item's download ID to MainActivity.putBackContent. Thumbnails
 * come from the cached file or, when that file is missing, from a DownloadThumbnailTask started
 * after 200 ms, whose result is applied only to a holder still bound to the same download ID.
 */
package net.calmera.bookend.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.Executor;
import net.calmera.bookend.R;
import net.calmera.bookend.asynctask.DownloadThumbnailTask;
import net.calmera.bookend.sdk.api.Bookend;
import net.calmera.bookend.sdk.api.BookendException;
import net.calmera.bookend.sdk.api.data.CheckLicenseResult;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.util.ImageUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.util.PopupList;
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

@SuppressWarnings("SameParameterValue")
public class MainThumbnailAdapter extends ArrayAdapter<ContentInfo> {
	private MainActivity mActivity;
	/**
	 * Size limit passed to ImageUtil.loadImageFromFileWithMaxSize on every thumbnail load.
	 */
	private static final int MAX_THUMB_SIZE= 300;
	private LayoutInflater mInflater;
	private Drawable mErrorImage;

	/**
	 * Every holder getView has created, one per inflated cell; entries are only ever added, and
	 * getViewHolder searches them by current contentInfo.
	 */
	private ArrayList<ViewHolder> mViewHolderList= new ArrayList<>();
	/**
	 * Entries for the long-press popup; the constructor adds exactly one, the deleteCache string,
	 * so any popup click leads to the same action.
	 */
	private List<String> popupMenuItemList= new ArrayList<>();

	/**
	 * Cached child views of one cell plus the ContentInfo it currently shows, reassigned on every
	 * rebind.
	 */
	static private class ViewHolder {
		ImageView thumbnail;
		ProgressBar waitBar;
		TextView status;

		ContentInfo contentInfo;
	}

	public MainThumbnailAdapter(MainActivity activity, List<ContentInfo> contentInfoList) {
		super(activity, 0);
		addAll(contentInfoList);
		mInflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity= activity;
		mErrorImage= mActivity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
		popupMenuItemList.add(mActivity.getString(R.string.deleteCache));
	}

	/**
	 * Shows the message for the first failed check in the order expiry, platform, file type, where
	 * 0 marks failure, and hides the view when all pass; errors are logged at info level and leave
	 * the view unchanged.
	 */
	private void setLicenseStatus(TextView tv, ContentInfo content) {
		try {
			String statusText= "";
			CheckLicenseResult licenseResult= Bookend.CheckLicense(content);
			if (licenseResult.not_expired == 0) {
				statusText= mActivity.getString(R.string.license_status_expired);
			} else if (licenseResult.not_invalid_platform == 0) {
				statusText= mActivity.getString(R.string.license_status_invalid_platform);
			} else if (licenseResult.supported_file_type == 0) {
				statusText= mActivity.getString(R.string.license_status_unknown_file_type);
			}

			if (statusText.length() > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(statusText);
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			Logput.i("ignore error", e);
		}
    }

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		final PopupList pl= new PopupList(getContext());

		try {
			final ContentInfo contentInfo= getItem(position);
			if (contentInfo == null) {
				return itemView;
			}

			ViewHolder holderEx;
			// A null itemView means a new cell is inflated and its listeners attached once; the
			// listeners read the item from the view's tag so they follow later rebinds.
			if (itemView == null) {
				itemView= mInflater.inflate(R.layout.main_thumbnail, null);
				holderEx= new ViewHolder();
				holderEx.thumbnail= (ImageView)itemView.findViewById(R.id.thumbnail);
				holderEx.thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentInfo ci= (ContentInfo) v.getTag();
						Logput.i("read: " + ci.download_id);
						viewContent(ci);
					}
				});

				// Final alias so the anonymous listeners below can refer to this cell's holder.
				final ViewHolder holder= holderEx;
				holderEx.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						// Half alpha marks the pressed thumbnail while the popup is open; both
						// popup callbacks below restore it to 255.
						holder.thumbnail.setImageAlpha(128);
						final int[] I_LOCATION = new int[2];
						holder.thumbnail.getLocationOnScreen(I_LOCATION);

						PopupList pl= new PopupList(holder.thumbnail.getContext());
						// Anchors the popup at the horizontal centre of the thumbnail's top edge
						// in screen coordinates; e.g. a 214-pixel-wide thumbnail at screen x 40
						// gives x 147.
						pl.showPopupListWindow(holder.thumbnail, 0,
							I_LOCATION[0] + holder.thumbnail.getWidth() / 2, I_LOCATION[1], popupMenuItemList, new PopupList.PopupListListener() {
								@Override
								public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
									return true;
								}

								@Override
								public void onPopupListClick(View contextView, int contextPosition, int position) {
									// The item is read from the tag when the entry is clicked, so
									// it is whichever item the cell is bound to at that moment.
									ContentInfo ci= (ContentInfo) v.getTag();
									Logput.i("longPress: " + ci.download_id);
									popupMenu(ci);
									holder.thumbnail.setImageAlpha(255);
								}

								@Override
								public void dissmissPopup() {
									holder.thumbnail.setImageAlpha(255);
								}
							}
						);
						// Returning true consumes the long press, so the click listener does not
						// also open the item.
						return true;
					}
				});

				holderEx.waitBar= (ProgressBar)itemView.findViewById(R.id.WaitBar);
				holderEx.status= (TextView)itemView.findViewById(R.id.status);
				itemView.setTag(holderEx);
				mViewHolderList.add(holderEx);
			} else {
				holderEx= (ViewHolder)itemView.getTag();
			}

			holderEx.contentInfo= contentInfo;
			holderEx.thumbnail.setTag(contentInfo);
			// Rebinding on every call keeps the tag, status text and holder.contentInfo in step
			// with the current position; getViewHolder depends on contentInfo.
			setLicenseStatus(holderEx.status, contentInfo);

			showThumbnail(contentInfo, holderEx);
		} catch (Throwable e) {
			Logput.e("getView", e);
		}

		return itemView;
	}

	private void viewContent(ContentInfo item) {
		try {
			mActivity.viewContent(mActivity, item);
		} catch (Throwable e) {
			mActivity.showErrorDialog(e.getMessage());
		}
	}

	/**
	 * Handles the popup entry by passing the item's download ID to MainActivity.putBackContent.
	 */
	private void popupMenu(ContentInfo item) {
		Logput.i("cache delete: " + item.download_id);

		mActivity.putBackContent(mActivity, item.download_id);
	}

	private String viewStrSet(String val) {
		if (StringUtil.isEmpty(val)) {
			val = " - ";
		}
		return val;
	}

	/**
	 * Returns the first holder whose current item matches the download ID, ignoring case; null
	 * tells callers the item is no longer shown.
	 */
	private ViewHolder getViewHolder(String downloadID) {
		for (ViewHolder vh : mViewHolderList) {
			if (vh.contentInfo.download_id.compareToIgnoreCase(downloadID) == 0) {
				return vh;
			}
		}
		return null;
	}

	/**
	 * Reloads the item and replaces each matching adapter entry at its own index; a
	 * BookendException from the reload leaves the adapter unchanged.
	 */
	private ContentInfo updateContentInfo(String downloadID) throws BookendException {
		ContentInfo newContent= Util.getContentInfoFromDownloadID(downloadID);
		for (int i= 0; i < getCount(); ++i) {
			ContentInfo content= getItem(i);
			if (content.download_id.compareToIgnoreCase(newContent.download_id) == 0) {
				remove(content);
				insert(newContent, i);
			}
		}
		return newContent;
	}

	private void showThumbnail(final ContentInfo contentInfo, ViewHolder holder) {
		try {
			if (Util.isFileExist(contentInfo.thumb_path)) {
				Bitmap bmp= ImageUtil.loadImageFromFileWithMaxSize(contentInfo.thumb_path, MAX_THUMB_SIZE);
				// Adds 7 pixels of shadow on each side: a 200x300 image becomes 214x314 with the
				// image at (7, 7).
				Bitmap addshadow= addShadow(bmp, bmp.getHeight() + 14, bmp.getWidth() + 14);
				holder.thumbnail.setImageBitmap(addshadow);
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.waitBar.setVisibility(View.GONE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
				holder.waitBar.setVisibility(View.VISIBLE);

				// Posts to the calling thread's looper after 200 ms; if no holder shows this item
				// by then, no download starts.
				Handler mHandler= new Handler();
				mHandler.postDelayed(new Runnable(){
					public void run() {
						try {
							if (getViewHolder(contentInfo.download_id) == null) {
								Logput.i("download thumbnail canceled.");
								return;
							}

							new DownloadThumbnailTask(contentInfo.download_id, new DownloadThumbnailTask.ResultListener() {
								@Override
								public void onResult(DownloadThumbnailTask task, Type type, String description) {
									// Looks the holder up again because the cell may have been
									// recycled during the download.
									ViewHolder holder= getViewHolder(task.getDownloadID());
									if (holder == null) {
										return;
									}

									try {
										switch (type) {
											case OK:
												// Reloads the item so thumb_path names the
												// downloaded file before it is loaded.
												ContentInfo newContent= updateContentInfo(task.getDownloadID());
												Bitmap bmp= ImageUtil.loadImageFromFileWithMaxSize(newContent.thumb_path, MAX_THUMB_SIZE);
												Bitmap addshadow= addShadow(bmp, bmp.getHeight() + 14, bmp.getWidth() + 14);
												holder.thumbnail.setImageBitmap(addshadow);
												break;

											case ERROR:
												holder.thumbnail.setImageDrawable(mErrorImage);
												break;
										}

										// Reached for OK and ERROR alike; any other type keeps the
										// previous image but still hides the progress bar.
										holder.thumbnail.setVisibility(View.VISIBLE);
										holder.waitBar.setVisibility(View.GONE);
									} catch (Throwable e) {
										Logput.e("DownloadThumbnailTask", e);
										setErrorImage(holder);
									}
								}
							}).executeOnExecutor(Executor.DOWNLOAD_THUMBNAIL_EXECUTOR);
						} catch (Throwable e) {
							Logput.e("Runnable.run", e);
						}
					}
				}, 200);
			}
		} catch (Throwable e) {
			Logput.e("showThumbnail", e);
			setErrorImage(holder);
		}
	}

	private void setErrorImage(ViewHolder holder) {
		holder.waitBar.setVisibility(View.GONE);
		holder.thumbnail.setVisibility(View.VISIBLE);
		holder.thumbnail.setImageDrawable(mErrorImage);
	}

	/**
	 * Stretches the shadow drawable over a new width x height ARGB_8888 bitmap and centres bmp on
	 * it; height precedes width in the parameters.
	 */
	public Bitmap addShadow(Bitmap bmp, int height, int width) {
		Bitmap shadowBmp= ((BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.shadow)).getBitmap();
		Bitmap shadow= Bitmap.createScaledBitmap(shadowBmp, width, height, false);
		Bitmap dest= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas= new Canvas(dest);
		canvas.drawBitmap(shadow, 0, 0, null);
		canvas.drawBitmap(bmp, (width - bmp.getWidth()) / 2, (height - bmp.getHeight()) / 2, null);
		return dest;
	}

	/**
	 * ArrayAdapter has no such method to override, so this runs only when called directly; it
	 * returns false for every action.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
}
