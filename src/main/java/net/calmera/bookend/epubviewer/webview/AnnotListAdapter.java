/*
 * Feeds one list view with bookmarks, text markers and drawings combined, sorted by page. Each
 * update method replaces the items of one kind, keeps the other kinds, re-sorts everything and
 * swaps in the new contents. getView inflates or reuses row views through ViewHolder tags and
 * records each new holder, so getViewHolder can find a row by its bound position. Tapping a row
 * opens the annotation through the activity's JS interface and closes the left drawer. For
 * bookmarks, an edit button switches the row into an inline title editor: Enter commits the change
 * and the cancel button reverts the row.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.AnnotListItem;
import net.calmera.bookend.epubviewer.data.BookmarkItem;
import net.calmera.bookend.epubviewer.data.DrawingItem;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.PageDrawingData;
import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookend.epubviewer.util.ActivityUtil;
import net.calmera.bookend.epubviewer.util.DateUtil;
import net.calmera.bookendlib.Logput;

/**
 * bookmark&textmarker list items
 */
public class AnnotListAdapter extends ArrayAdapter<AnnotListItem> {

    // リストアイテムクラス
    public class ViewHolder {
        /**
         * The adapter index this row is currently bound to; getView rewrites it on every reuse.
         */
        public int position;
        /**
         * True while the edit layout is shown. onClickItem ignores taps on the row while this is
         * set.
         */
        public boolean editing;
        public LinearLayout rootLayout;
        public LinearLayout showLayout;
        public LinearLayout editLayout;
        public TextView titleTextView;
        public ImageButton editButton;
        public EditText titleEditText;
        public ImageButton cancelButton;
        public TextView pageTextView;
        public TextView infoTextView;
    }

    // 親アクティビティ
    private ViewerActivity mViewerActivity;

    // リソースID
    private int mResource;

    // レイアウト
    private LayoutInflater mInflater;

    // ビューホルダーのリスト
    private ArrayList<ViewHolder> mViewHolderList;

    // リフロー/フィクス
    private RenditionLayout mRenditionLayout;

    // しおり一覧表示時にページ番号表示を非表示にする
    private boolean mHidePageOnBookmark;


    /*=============================================================
     *
     * CONSTRUCT
     *
     =============================================================*/
    public AnnotListAdapter(ViewerActivity activity, Context context, int resource, List<AnnotListItem> listItems) {
        // The resource is also kept for inflating, because getView builds its own rows instead of
        // using ArrayAdapter's default view.
        super(context, resource, listItems);

        mViewerActivity = activity;
        mResource = resource;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One holder is added per inflated row and none are removed here, so the list tracks every
        // row view this adapter has created.
        mViewHolderList = new ArrayList<ViewHolder>();
    }

    /*=============================================================
     *
     * SETTER
     *
     =============================================================*/
    public void setRenditionLayout(RenditionLayout layout) {
        mRenditionLayout = layout;
    }

    public void setHidePageOnBookmark(boolean hide) {
        mHidePageOnBookmark = hide;
    }


    /*=============================================================
     *
     * UPDATE LIST ITEMS
     *
     =============================================================*/
    public void updateBookmarkList(List<BookmarkItem> newBookmarkItems) {
        // Keeps every current item that is not a bookmark, then adds the new bookmarks. For
        // example, [B1 p3, H1 p5] updated with [B2 p1] gives [B2 p1, H1 p5].
        ArrayList<AnnotListItem> annotItems = new ArrayList<AnnotListItem>();

        // Bookmark 以外をセット
        for (int i = 0; i < this.getCount(); i++) {
            AnnotListItem item = this.getItem(i);
            if (item.getBookmarkItem() == null) {
                annotItems.add(item);
            }
        }

        // 引数の Bookmark アイテムをセット
        for (int i = 0; i < newBookmarkItems.size(); i++) {
            BookmarkItem bkItem = newBookmarkItems.get(i);
            annotItems.add(new AnnotListItem(bkItem));
        }

        this.sortByPage(annotItems);
        this.setNewListItems(annotItems);
    }

    /**
     * Works like updateBookmarkList, but replaces only the items that carry a highlight.
     */
    public void updateTextMarkers(List<HighlightItem> newHighlightItems) {
        ArrayList<AnnotListItem> annotItems = new ArrayList<AnnotListItem>();

        // Highlight 以外をセット
        for (int i = 0; i < this.getCount(); i++) {
            AnnotListItem item = this.getItem(i);
            if (item.getHighlightItem() == null) {
                annotItems.add(item);
            }
        }

        // 引数の Highlight アイテムをセット
        for (int i = 0; i < newHighlightItems.size(); i++) {
            HighlightItem hlitem = newHighlightItems.get(i);
            annotItems.add(new AnnotListItem(hlitem));
        }

        this.sortByPage(annotItems);
        this.setNewListItems(annotItems);
    }

    public void updateDrawingData(AllDrawingData allDrawingData) {
        ArrayList<AnnotListItem> annotItems = new ArrayList<AnnotListItem>();

        // Drawing 以外をセット
        for (int i = 0; i < this.getCount(); i++) {
            AnnotListItem item = this.getItem(i);
            if (item.getDrawingItem() == null) {
                annotItems.add(item);
            }
        }

        // 引数の Drawing アイテムをセット
        ArrayList<PageDrawingData> newDrawingItems = allDrawingData.getItemList();
        // The list index stands for the page, so slot 0 becomes page 1. Null slots and pages
        // without strokes get no row.
        for (int i = 0; i < newDrawingItems.size(); i++) {
            PageDrawingData pageDrawingData = newDrawingItems.get(i);
            if (pageDrawingData != null && pageDrawingData.getStrokeList().size() > 0) {
                try {
                    DrawingItem drawingItem = new DrawingItem(i + 1, pageDrawingData.getCreated());
                    annotItems.add(new AnnotListItem(mViewerActivity, drawingItem));
                } catch (ParseException ignore) {
                    Logput.e("Ignored Exception", ignore);
                }
            }
        }

        this.sortByPage(annotItems);
        this.setNewListItems(annotItems);
    }

    // アイテムをページの若い順にソート
    public void sortByPage(ArrayList<AnnotListItem> annotItems) {
        // Collections.sort is stable, so items on the same page keep their earlier order: the kept
        // items first, then the newly added ones.
        Collections.sort(annotItems, new Comparator<AnnotListItem>() {
            // ページが若い順にソート
            @Override
            public int compare(AnnotListItem obj1, AnnotListItem obj2) {
                // getPage() must be non-null; a null page would throw while sorting.
                return obj1.getPage().compareTo(obj2.getPage());
            }
        });
    }

    // アイテムをセット
    public void setNewListItems(ArrayList<AnnotListItem> newItems) {
        this.clear();
        this.addAll(newItems);
    }


    /*=============================================================
     *
     * VIEW HOLDER ACCESS
     *
     =============================================================*/
    public ViewHolder getViewHolder(int position) {
        // The argument is one greater than the adapter index, so getViewHolder(3) returns the
        // holder bound to index 2. It returns null when no recorded holder is bound there.
        for (int i = 0; i < mViewHolderList.size(); i++) {
            ViewHolder holder = mViewHolderList.get(i);
            // ListView のポジションは 0 からなので注意
            if (holder.position == (position - 1)) {
                return holder;
            }
        }

        return null;
    }

    /*=============================================================
     *
     * OVERRIDE METHODS
     *
     =============================================================*/
    @Override
    public View getView(final int position, View target, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The reused row may still be in edit mode from another item, so the edit state, layouts
        // and Enter handler are reset before binding.
        if (target != null) {
            // 再利用
            viewHolder = (ViewHolder) target.getTag();
            viewHolder.position = position;
            viewHolder.editing = false;
            viewHolder.showLayout.setVisibility(View.VISIBLE);
            viewHolder.editLayout.setVisibility(View.GONE);
            viewHolder.titleEditText.setOnKeyListener(null);
        } else {
            // 新しいビューを生成
            target = mInflater.inflate(mResource, null);

            viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.editing = false;

            viewHolder.rootLayout = (LinearLayout)target.findViewById(R.id.layout_bookmark_item_root);
            viewHolder.rootLayout.setClickable(true);
            viewHolder.showLayout = (LinearLayout)target.findViewById(R.id.layout_show_bookmark);
            viewHolder.editLayout = (LinearLayout)target.findViewById(R.id.layout_edit_bookmark);
            viewHolder.titleTextView = (TextView)target.findViewById(R.id.text_bookmark_title);
            viewHolder.editButton = (ImageButton)target.findViewById(R.id.button_edit_bookmark);
            viewHolder.titleEditText = (EditText)target.findViewById(R.id.edit_bookmark_title);

            viewHolder.cancelButton = (ImageButton)target.findViewById(R.id.button_cancel_edit_bookmark);
            viewHolder.pageTextView = (TextView)target.findViewById(R.id.text_bookmark_page);
            viewHolder.infoTextView = (TextView)target.findViewById(R.id.text_bookmark_info);

            // 最初は「編集」レイアウトは非表示としておく
            viewHolder.editLayout.setVisibility(View.GONE);

            target.setTag(viewHolder);
            // Only newly inflated holders are recorded; reused ones are already in the list.
            mViewHolderList.add(viewHolder);
        }

        final ViewHolder vh = viewHolder;

        // The listeners are set again on every bind so they capture this call's position, not the
        // one the row was first built for.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logput.v("click root at " + position);
                onClickItem(position, vh);
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPushEditButton(position, vh);
            }
        });

        // アイテムのセット
        final AnnotListItem item = this.getItem(position);
        viewHolder.titleTextView.setText(getTitleText(item));
        viewHolder.pageTextView.setText(getPageText(item));
        // 初期の背景色はデフォルトの色
        viewHolder.titleTextView.setBackgroundColor(
                mViewerActivity.getResources().getColor(R.color.default_annot_list_item_background));

        // Only bookmarks get the edit button, and only highlights change the title background. A
        // row matching none of the kinds keeps the button visibility from its previous bind.
        if (item.getBookmarkItem() != null) {
            // 編集ボタンの表示
            viewHolder.editButton.setVisibility(View.VISIBLE);
        } else if (item.getHighlightItem() != null) {
            // 編集ボタンの非表示
            viewHolder.editButton.setVisibility(View.GONE);
            // ハイライト色で背景を塗る
            viewHolder.titleTextView.setBackgroundColor(
                    mViewerActivity.getResources().getColor(item.getHighlightItem().getColorResourceId()));
        } else if (item.getDrawingItem() != null) {
            // 編集ボタンの非表示
            viewHolder.editButton.setVisibility(View.GONE);
        }

        // The creation time is shown as year/month/day hour:minute in the device's default time
        // zone.
        String dateStr = DateUtil.calendarToString(item.getCreated(), "yyyy/MM/dd HH:mm", TimeZone.getDefault());
        viewHolder.infoTextView.setText(dateStr);

        return target;
    }

    private void onClickItem(int position, final ViewHolder holder) {
        // This keeps a tap on the row from navigating away while its title is being edited.
        if (holder.editing) {
            return;
        }

        final AnnotListItem item = this.getItem(position);

        if (item.getBookmarkItem() != null) {
            // しおりタップ
            BookmarkItem bookmarkItem = this.getItem(position).getBookmarkItem();
            mViewerActivity.getJSInterface().openBookmark(bookmarkItem);
        } else if (item.getHighlightItem() != null) {
            // テキストマーカータップ
            HighlightItem highlightItem = this.getItem(position).getHighlightItem();
            mViewerActivity.getJSInterface().openTextMarker(highlightItem);            
        } else if (item.getDrawingItem() != null) {
            // 手書きメモをタップ
            DrawingItem drawingItem = this.getItem(position).getDrawingItem();
            mViewerActivity.getJSInterface().openDrawing(drawingItem);
        }

        // 左ドロワーを閉じる
        mViewerActivity.getLeftDrawer().updateDrawerView(LeftDrawer.DrawerViewType.VIEW_NONE);

        ActivityUtil.hideIMM(mViewerActivity);
    }

    /**
     * Collapses every run of whitespace, such as "a\n\n  b", into a single space, giving "a b".
     */
    private String getTitleText(AnnotListItem item) {
        // 文字列中の連続した改行などをすべて " " に変換させる
        return item.getTitle().replaceAll("\\s+", " ");
    }

    private String getPageText(AnnotListItem item) {
        // When set, every row gets empty page text, whatever kind of item it is.
        if (mHidePageOnBookmark) {
            return "";
        }

        String pageStr = "";
        // For reflow, the page value is a progress percentage, so 12.3 shows as "(12.30%)". For
        // fixed layout, intValue truncates, so 12.7 shows as "(p. 12)".
        if (mRenditionLayout == RenditionLayout.Reflow) {
            // リフローは進捗率
            pageStr = String.format("(%.2f%%)", item.getPage());
        } else {
            // フィックスはページ
            pageStr = String.format("(p. %d)", Integer.valueOf(item.getPage().intValue()));
        }

        return pageStr;
    }

    // 「編集」ボタンを押した際の処理
    private void onPushEditButton(final int position, final ViewHolder viewHolder) {
        Logput.v("push edit button at " + position);

        final AnnotListItem item = this.getItem(position);
        viewHolder.titleEditText.setText(item.getTitle());
        viewHolder.showLayout.setVisibility(View.GONE);
        viewHolder.editLayout.setVisibility(View.VISIBLE);

        viewHolder.editing = true;

        ActivityUtil.setFocusAndShowIMM(mViewerActivity, viewHolder.titleEditText);

        // Enter キーで編集を確定するイベントハンドラ
        viewHolder.titleEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP commits once per key press, and returning true consumes
                // the Enter so no newline is added to the title.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Logput.v("push Enter at " + position);

                    ActivityUtil.hideIMM(mViewerActivity);

                    // タイトルを変更
                    String editedTitle = viewHolder.titleEditText.getText().toString();
                    // The item is changed in place before the activity is told, by its index in
                    // the bookmark list (rows mix bookmarks with markers and drawings).
                    item.setTitle(editedTitle);

                    // 変更を親アクティビティに通知
                    mViewerActivity.updateBookmarkTitle(
                            mViewerActivity.getAnnotationData().getBookmarks().indexOf(item.getBookmarkItem()), editedTitle);

                    // 表示をもとに戻す
                    viewHolder.titleTextView.setText(getTitleText(item));
                    viewHolder.showLayout.setVisibility(View.VISIBLE);
                    viewHolder.editLayout.setVisibility(View.GONE);
                    viewHolder.editing = false;

                    return true;
                }
                return false;
            }
        });

        // キャンセルボタンのイベントハンドラ
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps the item's old title; whatever was typed stays in the hidden
                // editor until the next time editing starts.
                ActivityUtil.hideIMM(mViewerActivity);

                // 表示をもとに戻す
                viewHolder.showLayout.setVisibility(View.VISIBLE);
                viewHolder.editLayout.setVisibility(View.GONE);
                viewHolder.editing = false;
            }
        });
    }
}
