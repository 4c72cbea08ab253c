/*
 * Turns a list of SearchResultItem into rows that show the matched text and a page label. getView
 * reuses rows through a ViewHolder stored as the view's tag and records each newly inflated holder
 * in mViewHolderList, so getViewHolder can find the row bound to a position. The page label is a
 * percentage for Reflow layouts and "p. N" otherwise, and setHidePage(true) suppresses it.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookend.epubviewer.data.SearchResultItem;

// 検索結果の項目を一覧表示するListViewのAdapter。
public class SearchResultListAdapter extends ArrayAdapter<SearchResultItem> {
    private RenditionLayout mRenditionLayout;
    private int mResource;
    private boolean mHidePage;
    private LayoutInflater mInflater;
    /**
     * Gains one entry per inflated row and is never cleared; recycled holders stay in it with
     * their position updated.
     */
    private ArrayList<ViewHolder> mViewHolderList;

    public SearchResultListAdapter(Context context, int resource, List<SearchResultItem> objects) {
        super(context, resource, objects);
        mResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHolderList = new ArrayList<ViewHolder>();
    }

    public void setRenditionLayout(RenditionLayout renditionLayout) {
        mRenditionLayout = renditionLayout;
    }

    public void setHidePage(boolean hidePage) {
        mHidePage = hidePage;
    }

    public class ViewHolder {
        public TextView resultTextView;
        public TextView pageTextView;
        public int position;
    }

    /**
     * Looks for the holder whose position equals index - 1, so index 1 finds the row for position
     * 0. Returns null when no inflated row is currently bound to that position.
     */
    public ViewHolder getViewHolder(int index) {
        for (int i = 0; i < mViewHolderList.size(); i++) {
            ViewHolder viewHolder = mViewHolderList.get(i);
            if (viewHolder.position == (index - 1)) {
                return viewHolder;
            }
        }
        return null;
    }

    private String getText(final SearchResultItem item) {
        // Collapses each run of whitespace into one space before HTML parsing, e.g. "a\n  b"
        // becomes "a b".
        return item.getText().replaceAll("\\s+", " ");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
            // A recycled row gets its new position, so getViewHolder sees the current binding.
            viewHolder.position = position;
        } else {
            convertView =  mInflater.inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.resultTextView = (TextView) convertView.findViewById(R.id.search_result_text);
            viewHolder.pageTextView = (TextView) convertView.findViewById(R.id.search_result_page);
            convertView.setTag(viewHolder);
            mViewHolderList.add(viewHolder);
        }

        SearchResultItem item = getItem(position);
        if (item.getText() != null) {
            viewHolder.resultTextView.setText(Html.fromHtml(getText(item)));
        }

        if (item.getPage() != null && !mHidePage) {
            if (mRenditionLayout == RenditionLayout.Reflow) {
                // リフローレイアウトの場合はページ番号を%で表記する。
                double value = Double.parseDouble(item.getPage());
                viewHolder.pageTextView.setText(String.format("%.2f%%", value));
            } else {
                viewHolder.pageTextView.setText("p. " + item.getPage());
            }
        }

        return convertView;
    }
}
