package net.calmera.bookend.asynctask;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.calmera.bookend.sdk.util.ImageUtil;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookendlib.Logput;

/**
 * Bookend image load task
 */
public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Image view
     */
    private ImageView mImage;

    /**
     * Progress view
     */
    private ProgressBar mProgress;

    /**
     * Image URL
     */
    private String mImageURL;

    /**
     * The replacement image for failure to load
     */
    private Drawable mErrorImage;

    /**
     * Constructor
     * @param image Image view
     * @param progress Progress view
     * @param imageURL Image URL
     * @param errorImage The replacement image for failure to load
     */
    public ImageGetTask(ImageView image, ProgressBar progress, String imageURL, Drawable errorImage) {
        super();
        mImage = image;
        mProgress = progress;
        mImageURL = imageURL;
        mErrorImage = errorImage;
        // The view is tagged with this task's URL. onPostExecute compares the tag, so if a newer
        // task re-tags a reused view, this stale result is dropped.
        mImage.setTag(imageURL);

        // Initialize progress view
        mProgress.setVisibility(View.VISIBLE);
        // The views are switched at construction, so the task must be created on the UI thread.
        mImage.setVisibility(View.GONE);
    }

    /**
     * Asynchronous processing
     * @param params Type
     * @return success or failure
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        synchronized (this) {
            try {
                Bitmap bitmap = null;
                // A null or empty URL skips loading and yields null, so the error image is shown.
                if (!StringUtil.isEmpty(mImageURL)) {
                    bitmap = ImageUtil.loadImageFromURLWithMaxSize(mImageURL,500);
                }
                return bitmap;
            } catch (Exception e) {
                Logput.e("load image error", e);
                return null;
            }
        }
    }

    /**
     * Execute after asynchronous processing
     * @param result success or failure
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        try {
            // If another task has re-tagged the view, both views are left as that task set them.
            if(mImage.getTag().equals(mImageURL)) {
                if(result != null) {
                    mImage.setImageBitmap(result);
                } else {
                    mImage.setImageDrawable(mErrorImage);
                }

                // Initialize progress view
                mProgress.setVisibility(View.GONE);
                mImage.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logput.e("Ignored exception.", e);
        }
    }
}
