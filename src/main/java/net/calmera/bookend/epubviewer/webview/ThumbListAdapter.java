/*
 * Fills a list of page thumbnails in which list position n shows page n+1. Each row first tries
 * the file cache; on a miss it shows a spinner and, after half a second, asks the JavaScript side
 * to render the page unless a request is already pending. The rendered image comes back through
 * updateThumbnail, which caches it, marks the item created and refreshes whichever row currently
 * holds that page. Every inflated row's holder is kept in a list that maps pages to visible rows.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookendlib.Logput;

public class ThumbListAdapter extends ArrayAdapter<ThumbListItem> {

    private int mResource;
    private LayoutInflater mInflater;
    private List<ThumbListItem> mItems;
    /**
     * One holder per inflated row, never removed; recycled rows update their holder's position in
     * place.
     */
    private ArrayList<ViewHolder> mViewHolderList;
    private ThumbCache mThumbCache;
    /**
     * Must be set before any delayed request runs, since the request calls it without a null
     * check.
     */
    private JSInterface mJSInterface;

    public ThumbListAdapter(Context context, int resource, List<ThumbListItem> items, String thumbCacheDir) {
        super(context, resource, items);
        mResource = resource;
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolderList = new ArrayList<>();
        mThumbCache = new ThumbCache(thumbCacheDir);
    }

    public void setJSInterface(JSInterface jSInterface) {
        mJSInterface = jSInterface;
    }

    public void updateThumbnail(int page, byte[] imageData, int width, int height) {
        // Saving first means a row bound later reads this image from the cache even when no row
        // shows the page now.
        mThumbCache.save(page, imageData); // Do cache first
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        // Page is 1-based while the item list is 0-based.
        mItems.get(page-1).status = ThumbListItem.Status.CREATED;
        // Null when no row is bound to this page, in which case only the cache and the status
        // change.
        ViewHolder vh = getViewHolder(page);
        if (vh != null) {
            updateView(vh, bitmap, page-1);
        }
    }

    /**
     * Linear scan over all holders; returns the first whose position equals page-1, or null.
     */
    public ViewHolder getViewHolder(int page) {
        ViewHolder vh = null;
        for (int i = 0; i < mViewHolderList.size(); i++) {
            vh = mViewHolderList.get(i);
            if (vh.position == (page - 1)) {
                return vh;
            }
        }
        return null;
    }

    /**
     * Every item starts as INIT; a count of 0 gives an empty list.
     */
    public static ArrayList<ThumbListItem> createThumbListItemArray(int count) {
        ArrayList<ThumbListItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new ThumbListItem());
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = null;
        ViewHolder vh = null;

        if (convertView != null) {
            item = convertView;
            // Reused rows carry their holder in the tag; changing position here retargets pending
            // callbacks and thumbnail updates to the new page.
            vh = (ViewHolder) item.getTag();
            vh.position = position;
        } else {
            item = mInflater.inflate(mResource, null);
            vh = new ViewHolder();
            vh.position = position;
            vh.imageView = (ImageView) item.findViewById(R.id.thumb_item_imageView);
            vh.progressBar = (ProgressBar) item.findViewById(R.id.thumb_item_progressBar);
            vh.pageTextView = (TextView) item.findViewById(R.id.thumb_page_text);
            // The layout's size becomes the bounding box that updateView fits each bitmap into.
            vh.orgImageWidth = vh.imageView.getLayoutParams().width;
            vh.orgImageHeight = vh.imageView.getLayoutParams().height;
            item.setTag(vh);
            mViewHolderList.add(vh);
        }

        final int page = position + 1;
        ThumbListItem thumbListItem = mItems.get(position);
        vh.pageTextView.setText(String.valueOf(page));
        Bitmap bitmap = mThumbCache.load(page);
        if (bitmap != null) {
            updateView(vh, bitmap, position);
        } else {
            vh.imageView.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            // Checking again after the delay skips pages scrolled past: if no holder shows this
            // page any more, nothing is requested.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Request the thumbnail only after the item has been displayed for a while
                    if (getViewHolder(page) == null) {
                        // this view holder has been disposed
                        return;
                    }
                    ThumbListItem thumbListItem = mItems.get(position);
                    // Only INIT items trigger a request; CREATING blocks repeat requests while a
                    // page is being rendered.
                    if (thumbListItem.status == ThumbListItem.Status.INIT) {
                        thumbListItem.status = ThumbListItem.Status.CREATING;
                        mJSInterface.createThumbnail(page);
                    }
                }
            }, 500);
        }

        return item;
    }

    private void updateView(ViewHolder vh, Bitmap bitmap, int position) {
        Logput.d("updateThumbnail() = " + (position + 1));
        vh.imageView.setImageBitmap(bitmap);
        vh.imageView.setVisibility(View.VISIBLE);
        // Keeps the aspect ratio inside the original box: with a 100x100 box, a 300x400 bitmap
        // gets 75x100 and a 400x300 one gets 100x75, with integer division truncating.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            vh.imageView.getLayoutParams().width = vh.orgImageWidth * bitmap.getWidth() / bitmap.getHeight();
            vh.imageView.getLayoutParams().height = vh.orgImageHeight;
        } else {
            vh.imageView.getLayoutParams().width = vh.orgImageWidth;
            vh.imageView.getLayoutParams().height = vh.orgImageHeight * bitmap.getHeight() / bitmap.getWidth();
        }
        vh.progressBar.setVisibility(View.GONE);
    }

    public class ViewHolder {
        public int position;
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView pageTextView;
        public int orgImageWidth;
        public int orgImageHeight;
    }
}
