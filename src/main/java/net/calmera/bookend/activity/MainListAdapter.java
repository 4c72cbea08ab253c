/*
 * Binds a list of ContentInfo items to rows showing a thumbnail, title and author, with buttons to
 * read or remove each item. getView recycles row views through a ViewHolder kept in the view's tag
 * and records every holder it creates in mViewHolderList. showThumbnail draws a cached thumbnail
 * file at once, or shows a progress bar and, after a 200 ms delay, starts a DownloadThumbnailTask.
 * getViewHolder is used before and after the download to find a row still bound to that download
 * ID, so results for rows rebound to other content are dropped. Read taps go through viewContent,
 * which shows failures in an error dialog.
 */
package net.calmera.bookend.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import net.calmera.bookend.util.Util;
import net.calmera.bookendlib.Logput;

@SuppressWarnings("SameParameterValue")
public class MainListAdapter extends ArrayAdapter<ContentInfo> {
	private MainActivity mActivity;
	/**
	 * Size limit passed to ImageUtil.loadImageFromFileWithMaxSize on every thumbnail load;
	 * addShadow then adds 14 pixels to each dimension.
	 */
	private static final int MAX_THUMB_SIZE= 300;
	private LayoutInflater mInflater;
	/**
	 * Shown in place of a thumbnail when loading or downloading fails.
	 */
	private Drawable mErrorImage;

	/**
	 * Every holder getView has created, one per inflated row view; entries are only ever added,
	 * and getViewHolder searches them by each holder's current contentInfo.
	 */
	private ArrayList<ViewHolder> mViewHolderList= new ArrayList<>();

	/**
	 * Cached child views of one row plus the ContentInfo the row currently shows; contentInfo is
	 * reassigned whenever the row view is recycled for another position.
	 */
	static private class ViewHolder {
		ImageView thumbnail;
		ProgressBar waitBar;
		TextView title;
		TextView autor;
		ImageButton removeButton;
		ImageButton readButton;

		ContentInfo contentInfo;
	}

	public MainListAdapter(MainActivity activity, List<ContentInfo> contentInfoList) {
		super(activity, 0);
		addAll(contentInfoList);
		mInflater= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity= activity;
		mErrorImage= mActivity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Shows the message for the first failed check, testing expiry, then platform, then file type,
	 * and hides the TextView when all pass; a field value of 0 marks a failed check. Any error,
	 * including one from Bookend.CheckLicense, is logged and leaves the view unchanged.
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
		try {
			final ContentInfo contentInfo= getItem(position);
			// When the adapter holds null at this position, the given view is returned unchanged,
			// possibly null.
			if (contentInfo == null) {
				return itemView;
			}

			final ViewHolder holder;
			// A null itemView means no recycled view is available, so the row is inflated and its
			// listeners attached once. The listeners read the ContentInfo from the clicked view's
			// tag instead of capturing contentInfo, so they stay correct after recycling.
			if (itemView == null) {
				itemView= mInflater.inflate(R.layout.main_list, null);
				holder= new ViewHolder();
				holder.thumbnail= (ImageView)itemView.findViewById(R.id.thumbnail);
				holder.thumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentInfo ci= (ContentInfo) v.getTag();
						Logput.i("read: " + ci.download_id);
						viewContent(ci);
					}
				});

				holder.waitBar= (ProgressBar)itemView.findViewById(R.id.WaitBar);
				holder.title= (TextView)itemView.findViewById(R.id.title);
				holder.autor= (TextView)itemView.findViewById(R.id.author_value);
				holder.removeButton= (ImageButton)itemView.findViewById(R.id.remove_button);
				holder.removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentInfo ci= (ContentInfo) v.getTag();
						Logput.i("remove: " + ci.download_id);
						mActivity.putBackContent(mActivity, ci.download_id);
					}
				});

				holder.readButton= (ImageButton)itemView.findViewById(R.id.read_button);
				holder.readButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentInfo ci= (ContentInfo) v.getTag();
						Logput.i("read: " + ci.download_id);
						viewContent(ci);
					}
				});

				// Keeping the holder in the tag lets a recycled view skip the findViewById
				// lookups, as the else branch does.
				itemView.setTag(holder);
				mViewHolderList.add(holder);
			} else {
				holder= (ViewHolder)itemView.getTag();
			}

			// Rebinding must happen on every call, recycled or not, because the same holder and
			// buttons now stand for a different item; getViewHolder relies on holder.contentInfo
			// being current.
			holder.contentInfo= contentInfo;
			holder.thumbnail.setTag(contentInfo);
			holder.removeButton.setTag(contentInfo);
			holder.readButton.setTag(contentInfo);
			holder.title.setText(viewStrSet(contentInfo.title));
			holder.autor.setText(viewStrSet(contentInfo.author));

			showThumbnail(contentInfo, holder);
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
	 * Substitutes " - " for an empty or missing value so the TextView never shows a blank.
	 */
	private String viewStrSet(String val) {
		if (StringUtil.isEmpty(val)) {
			val = " - ";
		}
		return val;
	}

	/**
	 * Returns the first holder whose current item has the given download ID, ignoring case; null
	 * means no row shows that item any more, which callers treat as cancellation.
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
	 * Reloads the item for downloadID and swaps it into the adapter at the same index for each
	 * matching entry, so later getView calls see the new thumb_path. A BookendException from the
	 * reload is thrown before the adapter is touched.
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
			// Example: a 200x300 (w x h) image gives a 214x314 shadowed bitmap with the image
			// drawn at offset (7, 7).
			if (Util.isFileExist(contentInfo.thumb_path)) {
				Bitmap bmp= ImageUtil.loadImageFromFileWithMaxSize(contentInfo.thumb_path, MAX_THUMB_SIZE);
				Bitmap addshadow= addShadow(bmp, bmp.getHeight() + 14, bmp.getWidth() + 14);
				holder.thumbnail.setImageBitmap(addshadow);
				holder.thumbnail.setVisibility(View.VISIBLE);
				holder.waitBar.setVisibility(View.GONE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
				holder.waitBar.setVisibility(View.VISIBLE);

				// The Handler uses the looper of the calling thread, the UI thread for getView, so
				// the task starts there after 200 ms. If no holder shows this item by then, no
				// download starts.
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
									// The holder is looked up again by ID because the row may have
									// been recycled while the download ran.
									ViewHolder holder= getViewHolder(task.getDownloadID());
									if (holder == null) {
										return;
									}

									try {
										switch (type) {
											case OK:
												// OK reloads the item first so its thumb_path points
												// to the downloaded file before that file is loaded.
												ContentInfo newContent= updateContentInfo(task.getDownloadID());
												Bitmap bmp= ImageUtil.loadImageFromFileWithMaxSize(newContent.thumb_path, MAX_THUMB_SIZE);
												Bitmap addshadow= addShadow(bmp, bmp.getHeight() + 14, bmp.getWidth() + 14);
												holder.thumbnail.setImageBitmap(addshadow);
												break;

											case ERROR:
												holder.thumbnail.setImageDrawable(mErrorImage);
												break;
										}

										// Reached for OK and ERROR alike; any other type value
										// leaves the previous image in place but still hides the
										// progress bar.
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
	 * Builds a width x height ARGB_8888 bitmap with the shadow drawable stretched over all of it
	 * and bmp centred on top; height comes before width in the parameters. Integer division puts
	 * the extra pixel of an odd margin on the right or bottom.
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
}
