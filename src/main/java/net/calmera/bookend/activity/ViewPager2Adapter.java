/*
 * Binds a list of MessageInfo items to the pages of a ViewPager2, inflating one info_detail layout
 * per page. Each bind picks the locale-specific value of every multi-language field, then sets the
 * text and notice date, five image slots and an optional link button. Slots with an empty image
 * URL are hidden. The others are filled by ImageLoadTask in the background, which tags the view
 * with its URL so that a late result for a recycled view is dropped. getCurrentPos and
 * setCurrentPos forward to the ViewPager2 passed to the constructor.
 */
package net.calmera.bookend.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.InputStream;
import java.util.ArrayList;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.util.UIUtil;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.URLUtil;

public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {

    String TAG = "ViewPager2Adapter";
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * The list is kept by reference and getItemCount reads its size each time, so callers who
     * change the list must also notify the adapter.
     */
    private ArrayList<MessageInfo> mMessageInfos;
    private ViewPager2 viewPager2;
    OnCurrentPageCallBack mCallback;

    public  interface OnCurrentPageCallBack {
        void currentState(int position, int poseOffsetPixels);
    }
    public void setOnCurrentListener(OnCurrentPageCallBack callBack) {
        this.mCallback = callBack;
    }

    public ViewPager2Adapter(Context context, ArrayList<MessageInfo> data, ViewPager2 pager2) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mMessageInfos = data;
        this.viewPager2 = pager2;
    }

    @Override
    public ViewPager2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = mInflater.inflate(R.layout.info_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewPager2Adapter.ViewHolder holder, final int position) {

        // position comes from RecyclerView and lies within 0 to size-1 of the list.
        final MessageInfo messageInfo = mMessageInfos.get(position);

        // Text string
        String text = Util.getLocaleMessageFromMultiLanguageString(messageInfo.text);
        holder.textTextView.setText(text);

        // notice date
        holder.noticeDateTextView.setText(UIUtil.getUIDateString(mContext, messageInfo.notice_date, false));


        // images
        String image1_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image1_url);
        String image1_link = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image1_link);

        // Each of the five slots is handled by the same helper, getting its own localized URL and
        // link.
        initImageView(mContext, holder.imageView1, image1_url, image1_link);

        String image2_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image2_url);
        String image2_link = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image2_link);
        initImageView(mContext, holder.imageView2, image2_url, image2_link);

        String image3_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image3_url);
        String image3_link = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image3_link);
        initImageView(mContext, holder.imageView3, image3_url, image3_link);

        String image4_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image4_url);
        String image4_link = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image4_link);
        initImageView(mContext, holder.imageView4, image4_url, image4_link);

        String image5_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image5_url);
        String image5_link = Util.getLocaleMessageFromMultiLanguageString(messageInfo.image5_link);
        initImageView(mContext, holder.imageView5, image5_url, image5_link);

        // Button
        final String navigation_url = Util.getLocaleMessageFromMultiLanguageString(messageInfo.navigation_url);
        final String navigationTitle = Util.getLocaleMessageFromMultiLanguageString(messageInfo.navigation_title);

        // The button appears only when both the URL and the title are non-empty in the chosen
        // locale; otherwise it is GONE and takes no space. Both branches set visibility because a
        // recycled holder may still show the state from an earlier bind.
        if (StringUtil.isNotEmpty(navigation_url) && StringUtil.isNotEmpty(navigationTitle)) {
            holder.linkButton.setVisibility(View.VISIBLE);
            holder.linkButton.setText(navigationTitle);
            holder.linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Logput.v("Open: " + navigation_url);
                        // Fully qualified because the imported Util here is the sdk one, which has
                        // no openURL. A failure to open the URL is logged rather than thrown into
                        // the click dispatch.
                        net.calmera.bookend.util.Util.openURL(mContext, navigation_url);
                    } catch (Throwable e) {
                        Logput.e("Util.openURL: " + navigation_url, e);
                    }

                }
            });

        }else{
            holder.linkButton.setVisibility(View.GONE);
        }

        Log.d(TAG, "onBindViewHolder = position " + position);
    }

    // total count of rows
    @Override
    public int getItemCount() {
        return mMessageInfos.size();
    }


    /**
     * Looks up every child view once per inflated page, so each bind reuses the stored references
     * instead of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textTextView;
        TextView noticeDateTextView;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        ImageView imageView5;
        Button linkButton;

        ViewHolder(View itemView) {
            super(itemView);
            textTextView = (TextView) itemView.findViewById(R.id.info_detail_text);
            noticeDateTextView = (TextView) itemView.findViewById(R.id.info_detail_notice_date);
            imageView1 = (ImageView) itemView.findViewById(R.id.info_detail_image1);
            imageView2 = (ImageView) itemView.findViewById(R.id.info_detail_image2);
            imageView3 = (ImageView) itemView.findViewById(R.id.info_detail_image3);
            imageView4 = (ImageView) itemView.findViewById(R.id.info_detail_image4);
            imageView5 = (ImageView) itemView.findViewById(R.id.info_detail_image5);
            linkButton = (Button) itemView.findViewById(R.id.info_detail_link_button);

        }
    }

    public int getCurrentPos(){
        return viewPager2.getCurrentItem();
    }
    public void setCurrentPos(int pos){
        // setCurrentItem with one argument scrolls to the page with smooth scrolling.
        viewPager2.setCurrentItem(pos);
    }



    /**
     * 画像ビューを初期化する。
     *
     *
     * @param imageView    画像を設定するImageView
     * @param image_url    画像のURL
     * @param image_link   画像をタップしたときに遷移する先のURL
     */
    private static void initImageView( final Context context, ImageView imageView, final String image_url, final String image_link) {

        try {
            // A null or empty URL hides the whole slot with GONE.
            if (image_url == null || image_url.length() <= 0) {
                imageView.setVisibility(View.GONE);
                return;
            }

            // Set explicitly because a recycled view may still be GONE from an earlier bind of an
            // empty slot.
            imageView.setVisibility(View.VISIBLE);
            // The image is fetched and decoded off the UI thread, which may not use the network.
            // Until it comes, a recycled view shows no image from its earlier bind.
            imageView.setImageDrawable(null);
            new ImageLoadTask(imageView, image_url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The click listener is attached right away, so a tap opens the link even before the
            // image has arrived.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logput.v("Open: " + image_link);
                    net.calmera.bookend.util.Util.openURL(context, image_link);
                }
            });

        } catch (Exception e) {
            // Any failure while setting up the slot hides it.
            Logput.e("initImageView", e);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches and decodes an image off the UI thread and sets it on the view, unless the view has
     * been bound to another URL meanwhile. If the data cannot be decoded, the view stays visible
     * with no image.
     */
    static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView mImageView;
        private final String mImageURL;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
         * background step visible to onPostExecute on the UI thread.
         */
        private boolean mFailed;

        ImageLoadTask(ImageView imageView, String imageURL) {
            mImageView = imageView;
            mImageURL = imageURL;
            // The tag is set on the UI thread when the task is created, so the latest bind wins.
            // If the view is rebound to URL B before the load for A finishes, A's onPostExecute
            // sees tag B and does nothing.
            imageView.setTag(imageURL);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                InputStream in = URLUtil.openStream(mImageURL);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed even if decoding throws; that exception then reaches
                    // the catch below and marks the load as failed.
                    in.close();
                }
            } catch (Exception e) {
                Logput.e("initImageView", e);
                mFailed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Drops the result when the view has since been tagged with a different URL.
            if (!mImageURL.equals(mImageView.getTag())) {
                return;
            }
            if (mFailed) {
                // A stream or decode exception hides the slot. A null bitmap without an exception
                // instead reaches setImageBitmap(null), which leaves the slot visible and empty.
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }


}
