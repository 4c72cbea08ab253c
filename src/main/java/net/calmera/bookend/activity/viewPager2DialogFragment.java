/*
 * Shows a list of messages as horizontally swipeable pages in a dialog, with the current message's
 * localized title above them. newInstance stores the list in the arguments, and onCreateView
 * builds a ViewPager2Adapter over it. A registered page callback runs on each selection, updates
 * the title and calls currentStatePage to show or hide the prev and next buttons. Those buttons
 * move pages through the adapter's getCurrentPos and setCurrentPos, and the close button dismisses
 * the dialog.
 */
package net.calmera.bookend.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import net.calmera.bookend.R;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.util.Util;

public class viewPager2DialogFragment extends DialogFragment implements ViewPager2Adapter.OnCurrentPageCallBack {
    String TAG = "viewPager2DialogFragment";

    private TextView mTitleView;
    private Button closeButton;
    private Button prevButton;
    private Button nextButton;


    private int mCurrentPosition;


    /**
     * The list goes into this instance's arguments, which the system keeps when it restores the
     * dialog in a new process. onCreateView uses the host as context.
     */
    public static viewPager2DialogFragment newInstance(ArrayList<MessageInfo> param1) {
        viewPager2DialogFragment fragment = new viewPager2DialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("messages", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retains this instance across configuration changes; onCreateView still runs again,
        // rebuilding the adapter and callbacks for the new views.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.viewpager2_dialogfragment, container, false);

        mTitleView = rv.findViewById(R.id.dialog_title);
        ViewPager2 viewPager2 = rv.findViewById(R.id.viewpager2);

        // The key must match newInstance; the unchecked cast holds because only an
        // ArrayList<MessageInfo> is stored under it.
        final ArrayList<MessageInfo> messageInfos = (ArrayList<MessageInfo>) getArguments().getSerializable("messages");
        ViewPager2Adapter adapter = new ViewPager2Adapter(getActivity(), messageInfos, viewPager2);
        // The adapter reports back through currentState, which only logs; button state is driven
        // by the page callback below.
        adapter.setOnCurrentListener(this);

        viewPager2.setAdapter(adapter);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Pages within ten positions of the current one on either side stay created, so swiping
        // back does not rebuild them.
        viewPager2.setOffscreenPageLimit(10);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // position indexes the same list the adapter was given, so the title matches the
                // page just selected.
                String locale_title = Util.getLocaleMessageFromMultiLanguageString(messageInfos.get(position).title);
                mTitleView.setText(locale_title);

                currentStatePage(position, adapter.getItemCount());

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        closeButton = rv.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager2DialogFragment.this.dismiss();
            }
        });
        prevButton = rv.findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bounds rest on currentStatePage hiding prev on the first page and next on the
                // last, since INVISIBLE views receive no clicks.
                int current_page = adapter.getCurrentPos();
                adapter.setCurrentPos(current_page - 1);
            }
        });
        nextButton = rv.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current_page = adapter.getCurrentPos();
                adapter.setCurrentPos(current_page + 1);
            }
        });

        return rv;
    }

    @Override
    public void currentState(int current, int total) {
        Log.d(TAG, "current page & total page");
    }

    /**
     * Worked for total 3: current 0 hides prev, current 2 hides next, and current 1 shows both; a
     * total of 0 or 1 hides both. INVISIBLE rather than GONE keeps the buttons' space, so the
     * layout does not shift between pages.
     */
    public void currentStatePage(int current, int total) {
        Log.d(TAG, "current page & total page");

        if (total > 1) {
            if ((current + 1) == total) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else if ((current + 1) == 1) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }
}
