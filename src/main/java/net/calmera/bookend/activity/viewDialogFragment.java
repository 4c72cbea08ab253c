/*
 * Shows one message in a dialog: newInstance stores it in the arguments, and onCreateView reads it
 * back, sets the localized title and hands the detail area to initInfoDetailView. That method
 * fills the body text, the notice date, five image slots through initImageView, and a link button,
 * localizing every field before use. Each image and the link button open a URL with the host
 * activity as context, and the close button dismisses the dialog.
 */
package net.calmera.bookend.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.util.UIUtil;
import net.calmera.bookendlib.Logput;

public class viewDialogFragment extends DialogFragment {
    String TAG = "viewPager2DialogFragment";

    private TextView mTitleView;
    private Button closeButton;
    private Button prevButton;
    private Button nextButton;


    private int mCurrentPosition;


    /**
     * The message goes into this instance's arguments, which the system keeps when it restores
     * the dialog in a new process. onCreateView uses the host as context.
     */
    public static viewDialogFragment newInstance(MessageInfo param1) {
        viewDialogFragment fragment = new  viewDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("message", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes; onCreateView still runs again for the
        // new view hierarchy, so views are looked up afresh each time.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.view_dialog_fragment, container, false);

        mTitleView = rv.findViewById(R.id.dialog_title);

        // Requires creation through newInstance: the key must match the one stored there, and
        // without arguments getArguments() returns null and this line throws.
        MessageInfo messageInfo = (MessageInfo) getArguments().getSerializable("message");
        String locale_title = Util.getLocaleMessageFromMultiLanguageString(messageInfo.title);
        mTitleView.setText(locale_title);

        View infoDetailView = rv.findViewById(R.id.info_detail);
        // The activity serves as context for date formatting and for the click handlers that open
        // URLs, and those handlers keep a reference to it.
        initInfoDetailView(getActivity(), infoDetailView, messageInfo);

        closeButton = rv.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewDialogFragment.this.dismiss();
            }
        });

        return rv;
    }






    /**
     * A null or empty imageURL hides the view with GONE, so the slot takes no space. The image is
     * loaded off the UI thread; if it can't be fetched, the view is hidden as well. The tap opens
     * openURL.
     */
    private static void initImageView(Context context, ImageView imageView, String imageURL, final String openURL) {

        try {
            if (imageURL != null && imageURL.length() > 0) {
                // THREAD_POOL_EXECUTOR lets the five slots' loads run in parallel instead of
                // queuing behind each other on AsyncTask's default serial executor.
                new ViewPager2Adapter.ImageLoadTask(imageView, imageURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logput.v("Open: " + openURL);
                        net.calmera.bookend.util.Util.openURL(context, openURL);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            Logput.e("initImageView", exp);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Called once per view creation; each field passes through
     * getLocaleMessageFromMultiLanguageString, so the dialog shows the language that Util selects.
     */
    private static void initInfoDetailView(Context context, View infoDetailView, MessageInfo info) {
        TextView infoDetailText = infoDetailView.findViewById(R.id.info_detail_text);
        String text = Util.getLocaleMessageFromMultiLanguageString(info.text);
        infoDetailText.setText(text);

        TextView infoDetailNoticeDate = infoDetailView.findViewById(R.id.info_detail_notice_date);
        String locale_notice_date = UIUtil.getUIDateString(context, info.notice_date, false);
        infoDetailNoticeDate.setText(locale_notice_date);

        // Slot N pairs imageN_url, which is shown in the view, with imageN_link, which opens on
        // tap; the five blocks differ only in these fields and the view id.
        String image1URL = Util.getLocaleMessageFromMultiLanguageString(info.image1_url);
        String image1Link = Util.getLocaleMessageFromMultiLanguageString(info.image1_link);
        initImageView(context, infoDetailView.findViewById(R.id.info_detail_image1), image1URL, image1Link);

        String image2URL = Util.getLocaleMessageFromMultiLanguageString(info.image2_url);
        String image2Link = Util.getLocaleMessageFromMultiLanguageString(info.image2_link);
        initImageView(context, infoDetailView.findViewById(R.id.info_detail_image2), image2URL, image2Link);

        String image3URL = Util.getLocaleMessageFromMultiLanguageString(info.image3_url);
        String image3Link = Util.getLocaleMessageFromMultiLanguageString(info.image3_link);
        initImageView(context, infoDetailView.findViewById(R.id.info_detail_image3), image3URL, image3Link);

        String image4URL = Util.getLocaleMessageFromMultiLanguageString(info.image4_url);
        String image4Link = Util.getLocaleMessageFromMultiLanguageString(info.image4_link);
        initImageView(context, infoDetailView.findViewById(R.id.info_detail_image4), image4URL, image4Link);

        String image5URL = Util.getLocaleMessageFromMultiLanguageString(info.image5_url);
        String image5Link = Util.getLocaleMessageFromMultiLanguageString(info.image5_link);
        initImageView(context, infoDetailView.findViewById(R.id.info_detail_image5), image5URL, image5Link);


        final String navigationURL = Util.getLocaleMessageFromMultiLanguageString(info.navigation_url);
        final String navigationTitle = Util.getLocaleMessageFromMultiLanguageString(info.navigation_title);
        Button detailLinkButton = infoDetailView.findViewById(R.id.info_detail_link_button);
        // The button is shown only when both the localized URL and the title are non-empty; if
        // either is missing, the button is hidden with GONE so the layout closes up.
        if (StringUtil.isNotEmpty(navigationURL) && StringUtil.isNotEmpty(navigationTitle)) {
            detailLinkButton.setText(navigationTitle);
            detailLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure while opening the URL is logged, so the tap does nothing instead
                    // of crashing the app.
                    try {
                        Logput.v("Open: " + navigationURL);
                        net.calmera.bookend.util.Util.openURL(context, navigationURL);
                    } catch (Throwable exp) {
                        Logput.e("Util.openURL: " + navigationURL, exp);
                    }
                }
            });
        } else {
            detailLinkButton.setVisibility(View.GONE);
        }
    }
}
