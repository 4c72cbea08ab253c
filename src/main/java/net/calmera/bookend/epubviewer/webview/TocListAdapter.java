/*
 * Shows table-of-contents entries as rows with an indented title and an optional location. Tapping
 * a row whose entry has a non-empty URL asks the viewer's JavaScript interface to open it and then
 * closes the drawer. The location reads as a percentage for reflowable books and as a page number
 * otherwise, and can be hidden altogether.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookend.epubviewer.util.StringUtil;
import net.calmera.bookendlib.Logput;

public class TocListAdapter extends ArrayAdapter<TocItem> {

    private ViewerActivity mViewerActivity;
    private int mResource;
    private LayoutInflater mInflater;
    /**
     * False by default, so locations show unless setHidePageOnToc(true) is called.
     */
    private boolean mHidePageOnToc;
    /**
     * Null until set; anything other than Reflow, null included, formats locations as page
     * numbers.
     */
    private RenditionLayout mRenditionLayout;
    private ArrayList<ViewHolder> mViewHolderList;

    public TocListAdapter(ViewerActivity viewerActivity, Context context, int resource, List<TocItem> items) {
        super(context, resource, items);
        mViewerActivity = viewerActivity;
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolderList = new ArrayList<ViewHolder>();
    }

    public void setRenditionLayout(RenditionLayout layout){
        mRenditionLayout = layout;
    }

    public void setHidePageOnToc(boolean hidePageOnToc) {
        mHidePageOnToc = hidePageOnToc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = null;
        ViewHolder vh = null;

        if (convertView != null) {
            item = convertView;
            vh = (ViewHolder) item.getTag();
            vh.position = position;
        } else {
            item = mInflater.inflate(mResource, null);
            vh = new ViewHolder();
            vh.position = position;
            vh.titleTextView = (TextView) item.findViewById(R.id.toc_text);
            vh.pageTextView = (TextView) item.findViewById(R.id.toc_page);
            vh.itemLayout = (LinearLayout) item.findViewById(R.id.toc_item_layout);
            vh.itemLayout.setClickable(true);
            item.setTag(vh);
            mViewHolderList.add(vh);
        }

        final ViewHolder viewHolder = vh;
        // Set on every bind so a recycled row opens the entry at its current position.
        vh.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logput.v("click root at " + position);
                onClickItem(position, viewHolder);
            }
        });

        TocItem tocItem = getItem(position);
        vh.titleTextView.setText(getTitleText(tocItem));
        vh.pageTextView.setText(getPageText(tocItem));

        return item;
    }

    private void onClickItem(final int position, ViewHolder viewHolder) {
        try {
            TocItem tocItem = getItem(position);
            Logput.i("tocItem: " + tocItem);
            // Entries without a URL do nothing when tapped.
            if (StringUtil.isNotEmpty(tocItem.getUrl())) {
                mViewerActivity.getJSInterface().openTocItem(tocItem);
                // Closes the drawer once the entry has been handed to the JavaScript side.
                mViewerActivity.getLeftDrawer().updateDrawerView(LeftDrawer.DrawerViewType.VIEW_NONE);
            }
        } catch (Throwable t) {
            Logput.e("Ignored Exception", t);
        }
    }

    private String getTitleText(TocItem item) {
        String indent = "";
        // Runs of whitespace, line breaks included, collapse to one space, and each depth level
        // adds two leading spaces: depth 2 and the text "Part", a line break, "One" give "    Part
        // One".
        String text = item.getText().replaceAll("\\s+", " ");
        for (int i = 0; i < item.getDepth(); i++) {
            indent += "  ";
        }
        return indent + text;
    }

    private String getPageText(TocItem item) {
        String text = "";
        if (! mHidePageOnToc) {
            // A negative value means no known location and shows an empty string.
            if (item.getPage() >= 0) {
                if (mRenditionLayout == RenditionLayout.Reflow) {
                    // For reflowable books the value is a percentage with two decimals: 37.5 shows
                    // "(37.50%)".
                    text = String.format("(%.2f%%)", item.getPage());
                } else {
                    // Fixed layouts drop the fraction: 12.9 shows "(p. 12)".
                    text = String.format("(p. %d)", new Double(item.getPage()).intValue());
                }
            }
        }
        return text;
    }

    public class ViewHolder {
        public LinearLayout itemLayout;
        public TextView titleTextView;
        public TextView pageTextView;
        public int position;
    }
}
