/*
 * Drives a left-side navigation drawer in the viewer activity with four panels: table of contents,
 * page thumbnails, an annotation list (bookmarks, text markers and drawings) and text search. init
 * must run first: it looks up every view from the activity, wires the click and key listeners and
 * creates the annotation adapter. The thumbnail and search adapters are created lazily the first
 * time they are needed. updateDrawerView is the one place that switches panels and opens or closes
 * the drawer, and it remembers the last tab panel so openCurrentView can return to it. Data
 * arrives through the set and update methods, most of which post their adapter work to the
 * activity's handler.
 */
package net.calmera.bookend.epubviewer.webview;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import net.calmera.bookend.epubviewer.R;
import net.calmera.bookend.epubviewer.asynctask.SearchTask;
import net.calmera.bookend.epubviewer.data.AllDrawingData;
import net.calmera.bookend.epubviewer.data.AnnotListItem;
import net.calmera.bookend.epubviewer.data.BookmarkItem;
import net.calmera.bookend.epubviewer.data.HighlightItem;
import net.calmera.bookend.epubviewer.data.RenditionLayout;
import net.calmera.bookend.epubviewer.data.SearchResult;
import net.calmera.bookend.epubviewer.data.SearchResultItem;
import net.calmera.bookend.epubviewer.data.TocItem;
import net.calmera.bookend.epubviewer.util.ActivityUtil;
import net.calmera.bookendlib.Logput;

public class LeftDrawer {

    public enum DrawerViewType {
        VIEW_NONE,
        VIEW_SEARCH,
        VIEW_TOC,
        VIEW_THUMBNAIL,
        VIEW_BOOKMARK,
    }

    private ViewerActivity      mActivity = null;
    private DrawerLayout        mDrawerLayout = null;
    private LinearLayout        mLeftDrawerLayout = null;
    private LinearLayout        mTopToolbarLayout;
    private LinearLayout        mListLayout;
    LinearLayout        mTocButtonLayout;
    ImageButton         mTocButton;
    RelativeLayout      mTocListLayout;
    ListView            mTocList = null;
    TextView            mTocListText;
    /**
     * Null means no table of contents has been supplied yet, which is what isTocDataExist reports;
     * onMessageTocAcquired dereferences it without a check, so setTocData must come first.
     */
    ArrayList<TocItem>  mTocItemList = null;
    LinearLayout        mThumbButtonLayout;
    ImageButton         mThumbButton;
    ListView            mThumbList = null;
    /**
     * Stays null until the thumbnail button is first clicked; updateThumbnail uses it inside a
     * posted runnable, so thumbnails can only be applied after that click.
     */
    ThumbListAdapter    mThumbListAdapter = null;
    RelativeLayout      mSearchLayout = null;
    ListView            mSearchResultList = null;
    SearchResultListAdapter mSearchResultListAdapter = null;
    /**
     * Replaced by a new task on each accepted search and null before the first one; its current
     * query is what execSearch compares against to skip repeated searches.
     */
    SearchTask              mSearchTask;
    LinearLayout        mSearchProgressLayout = null;
    ProgressBar         mSearchProgressBar = null;
    TextView            mSearchProgressText = null;
    LinearLayout        mBookmarkListButtonLayout;
    ImageButton         mBookmarkListButton = null;
    RelativeLayout      mBookmarkListLayout;
    ListView            mBookmarkList = null;
    TextView            mBookmarkListText;
    AnnotListAdapter    mAnnotListAdapter = null;
    /**
     * These flags are copied into adapters at different moments: the TOC flag when the TOC
     * arrives, the bookmark flag on every bookmark-button click, and the search flag only when the
     * search adapter is first created, so changing it afterwards has no effect on an existing
     * search list.
     */
    boolean             mHidePageOnToc;
    boolean             mHidePageOnBookmark;
    boolean             mHidePageOnSearchResult;

    /**
     * Holds only VIEW_TOC, VIEW_THUMBNAIL or VIEW_BOOKMARK, because updateDrawerView never stores
     * VIEW_NONE or VIEW_SEARCH; it starts at the TOC panel.
     */
    private DrawerViewType  mCurrentViewType = DrawerViewType.VIEW_TOC;

    public boolean isTocDataExist(){ return mTocItemList != null; }

    /**
     * 目次ページを非表示にするか
     * @return true＠非表示, false＠表示
     */
    public boolean getHidePageOnToc() { return mHidePageOnToc; }

    /**
     * 目次ページを非表示にするか
     * @param hide trueで非表示, falseで表示
     */
    public void setHidePageOnToc(boolean hide) { mHidePageOnToc = hide; }

    /**
     * ブックマークページを非表示にするか
     * @return true＠非表示, false＠表示
     */
    public boolean getHidePageOnBookmark(){ return mHidePageOnBookmark; }

    /**
     * ブックマークページを非表示にするか
     * @param hide trueで非表示, falseで表示
     */
    public void setHidePageOnBookmark(boolean hide){ mHidePageOnBookmark = hide; }

    /**
     * 検索リストで見開き時にページ番号を非表示にするか
     * @return true＠非表示, false＠表示
     */
    public boolean getHidePageOnSearchResult(){ return mHidePageOnSearchResult; }

    /**
     * 検索リストで見開き時にページ番号を非表示にするか
     * @param hide trueで見開き時にページ番号を非表示
     */
    public void setHidePageOnSearchResult(boolean hide){ mHidePageOnSearchResult = hide; }

    /**
     * 初期化
     * @param activity ViewerActivity オブジェクト
     */
    public void init(ViewerActivity activity){
        // mActivity must be set before the lookups below and before setEventHandlerForSearch,
        // which both read it.
        mActivity = activity;

        mDrawerLayout = (DrawerLayout)activity.findViewById(R.id.main_drawer_layout);
        mLeftDrawerLayout = (LinearLayout) mActivity.findViewById(R.id.left_drawer);
        mTopToolbarLayout = (LinearLayout) mActivity.findViewById(R.id.ep_left_drawer_top_toolbar);
        mListLayout = (LinearLayout) mActivity.findViewById(R.id.ep_left_drawer_list);
        mTocButtonLayout = (LinearLayout)mActivity.findViewById(R.id.button_toc_layout);
        mTocButton = (ImageButton)mActivity.findViewById(R.id.button_toc);
        mTocListLayout = (RelativeLayout)mActivity.findViewById(R.id.toc_list_layout);
        mTocList = (ListView)mActivity.findViewById(R.id.toc_list);
        mTocListText = (TextView)mActivity.findViewById(R.id.toc_list_text);
        mThumbButtonLayout = (LinearLayout)mActivity.findViewById(R.id.button_thumb_layout);
        mThumbButton = (ImageButton)mActivity.findViewById(R.id.button_thumb);
        mThumbList = (ListView)mActivity.findViewById(R.id.thumb_list);
        mSearchLayout = (RelativeLayout)mActivity.findViewById(R.id.search_layout);
        mSearchResultList = (ListView)mActivity.findViewById(R.id.search_result_list);
        mSearchProgressLayout = (LinearLayout)mActivity.findViewById(R.id.search_progress_layout);
        mSearchProgressBar = (ProgressBar)mActivity.findViewById(R.id.search_progress_bar);
        mSearchProgressText = (TextView)mActivity.findViewById(R.id.search_progress_text);
        mBookmarkListButtonLayout = (LinearLayout)mActivity.findViewById(R.id.button_boomark_list_layout);
        mBookmarkListButton = (ImageButton)mActivity.findViewById(R.id.button_bookmark_list);
        mBookmarkListLayout = (RelativeLayout) mActivity.findViewById(R.id.bookmark_list_layout);
        mBookmarkList = (ListView)mActivity.findViewById(R.id.bookmark_list);
        mBookmarkListText = (TextView)mActivity.findViewById(R.id.bookmark_list_text);

        // Runs after the lookups because it attaches a listener to mSearchResultList, which would
        // still be null earlier.
        setEventHandlerForSearch();

        // The TOC list stays hidden and its placeholder text stays visible until
        // onMessageTocAcquired finds at least one entry.
        mTocList.setVisibility(View.GONE);
        mTocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    updateDrawerView(DrawerViewType.VIEW_TOC);
                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });
        mThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The adapter is built once, sized from the page count reported at that
                    // moment; a later change in page count does not resize it.
                    if (mThumbListAdapter == null) {
                        ArrayList<ThumbListItem> tempArray = ThumbListAdapter.createThumbListItemArray(
                                (int) (mActivity.getCurrentPageInfo().getMax())
                        );
                        mThumbListAdapter = new ThumbListAdapter(
                                mActivity,
                                R.layout.ep_thumb_list_item,
                                tempArray,
                                mActivity.getCacheDirPath()
                        );
                        mThumbListAdapter.setJSInterface(mActivity.getJSInterface());
                        mThumbList.setAdapter(mThumbListAdapter);
                    }

                    // Page numbers are 1-based while list positions are 0-based, so current page 5
                    // scrolls the list to position 4.
                    mThumbList.setSelection((int)(mActivity.getCurrentPageInfo().getCurrent())-1);

                    updateDrawerView(DrawerViewType.VIEW_THUMBNAIL);

                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });
        mThumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The page jump is posted to the handler so it runs after this click returns;
                    // position + 1 converts back to a page number, e.g. position 0 opens page 1,
                    // while the drawer is closed right away.
                    mActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logput.d("click thumbnail: " + (position+1));

                            mActivity.getJSInterface().openThumbnail(position+1);
                        }
                    });

                    updateDrawerView(DrawerViewType.VIEW_NONE);

                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });

        mBookmarkList.setVisibility(View.GONE);
        // Starts empty and is filled later by updateBookmarkList, updateTextMarkerList and
        // updateDrawingData.
        mAnnotListAdapter = new AnnotListAdapter(
                mActivity,
                mActivity,
                R.layout.ep_bookmark_list_item,
                new ArrayList<AnnotListItem>()
        );
        mBookmarkList.setAdapter(mAnnotListAdapter);
        mBookmarkListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The rendition layout and hide flag are pushed again on every click, so the
                    // list reflects the current values rather than those at init time.
                    mAnnotListAdapter.setRenditionLayout(mActivity.getRenditionLayout());
                    mAnnotListAdapter.setHidePageOnBookmark(mHidePageOnBookmark);
                    updateDrawerView(DrawerViewType.VIEW_BOOKMARK);
                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });
    }

    /**
     * Only Reflow hides the thumbnail button; other layouts leave its visibility untouched, and
     * nothing here shows it again.
     */
    public void updateButtonsByRenditionLayout(RenditionLayout renditionLayout) {
        if (renditionLayout == RenditionLayout.Reflow) {
            // サムネイルボタン非表示
            mThumbButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The left inset is applied to the drawer and again to its toolbar and list, while top, right
     * and bottom insets go only to the outer drawer.
     */
    public void setMargin(Rect margins){
        ((ViewGroup.MarginLayoutParams)mLeftDrawerLayout.getLayoutParams()).setMargins(
                margins.left,
                margins.top,
                margins.right,
                margins.bottom
        );
        ((ViewGroup.MarginLayoutParams)mTopToolbarLayout.getLayoutParams()).setMargins(
                margins.left,
                0,
                0,
                0
        );
        ((ViewGroup.MarginLayoutParams)mListLayout.getLayoutParams()).setMargins(
                margins.left,
                0,
                0,
                0
        );
    }

    public void updateDrawerView(DrawerViewType viewType){
        // 表示ビューの指定
        mSearchLayout.setVisibility(View.GONE);
        mTocListLayout.setVisibility(View.GONE);
        mThumbList.setVisibility(View.GONE);
        mBookmarkListLayout.setVisibility(View.GONE);
        mTocButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        mThumbButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        mBookmarkListButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        switch (viewType) {
            // Closing leaves mCurrentViewType unchanged, so openCurrentView later reopens the
            // panel that was last shown.
            case VIEW_NONE:
                mDrawerLayout.closeDrawers();
                break;

            case VIEW_TOC:
                mCurrentViewType = viewType;
                mTocListLayout.setVisibility(View.VISIBLE);
                mTocButtonLayout.setBackgroundColor(Color.DKGRAY);
                mTopToolbarLayout.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            case VIEW_THUMBNAIL:
                mCurrentViewType = viewType;
                mThumbList.setVisibility(View.VISIBLE);
                mThumbButtonLayout.setBackgroundColor(Color.DKGRAY);
                mTopToolbarLayout.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            // Search hides the tab toolbar and is not recorded as the current view, so
            // openCurrentView never lands on the search panel.
            case VIEW_SEARCH:
                mSearchLayout.setVisibility(View.VISIBLE);
                mTopToolbarLayout.setVisibility(View.GONE);
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            case VIEW_BOOKMARK:
                mCurrentViewType = viewType;
                mBookmarkListLayout.setVisibility(View.VISIBLE);
                mBookmarkListButtonLayout.setBackgroundColor(Color.DKGRAY);
                mTopToolbarLayout.setVisibility(View.VISIBLE);
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            default:
        }
    }

    /**
     * Reopens the last TOC, thumbnail or bookmark panel, falling back to the TOC when none has
     * been chosen yet.
     */
    public void openCurrentView(){
        updateDrawerView(mCurrentViewType);
    }

    /**
     * キャッシュクリア
     */
    public void clearTocTextData(){
        // After this, isTocDataExist returns false until setTocData is called again.
        mTocItemList = null;
    }

    /**
     * 目次をセット
     * @param tocItemList 目次リスト
     */
    public void setTocData(ArrayList<TocItem> tocItemList){
        mTocItemList = tocItemList;
    }

    public void onMessageTocAcquired(){
        // An empty list shows the no-contents message and leaves the list hidden; a null list
        // would throw here.
        if (mTocItemList.isEmpty()) {
            mTocListText.setText(mActivity.getString(R.string.ep_no_toc));
            return;
        }

        mTocList.setVisibility(View.VISIBLE);
        mTocListText.setVisibility(View.GONE);

        final TocListAdapter adapter = new TocListAdapter(
                mActivity,
                mActivity,
                R.layout.ep_toc_list_item,
                mTocItemList
        );
        adapter.setRenditionLayout(mActivity.getRenditionLayout());
        adapter.setHidePageOnToc(mHidePageOnToc);
        // The list is fetched again by the same id that init stored in mTocList, so both refer to
        // the same view.
        ListView l = (ListView) mActivity.findViewById(R.id.toc_list);
        l.setAdapter(adapter);
    }

    /**
     * Image bytes and size are handed unchanged to the thumbnail adapter on the handler's thread.
     */
    public void updateThumbnail(final int pageNo, final byte[] image, final int w, final int h){
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mThumbListAdapter.updateThumbnail(pageNo, image, w, h);
            }
        });
    }

    /**
     * Each of these three update methods replaces one annotation category in the shared adapter
     * and then refreshes the empty-list state, all on the handler.
     */
    public void updateBookmarkList(final ArrayList<BookmarkItem> bmList){
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAnnotListAdapter.updateBookmarkList(bmList);
                updateAnnotListView();
            }
        });
    }

    public void updateTextMarkerList(final ArrayList<HighlightItem> textMarkerList){
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAnnotListAdapter.updateTextMarkers(textMarkerList);
                updateAnnotListView();
            }
        });
    }

    public void updateDrawingData(final AllDrawingData allDrawingData){
        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAnnotListAdapter.updateDrawingData(allDrawingData);
                updateAnnotListView();
            }
        });
    }

    /**
     * With zero annotations in total the list is hidden and the placeholder text is shown;
     * otherwise the reverse.
     */
    public void updateAnnotListView(){
        if(mAnnotListAdapter.getCount() == 0){
            mBookmarkList.setVisibility(View.GONE);
            mBookmarkListText.setVisibility(View.VISIBLE);
        }else{
            mBookmarkList.setVisibility(View.VISIBLE);
            mBookmarkListText.setVisibility(View.GONE);
        }
    }

    /**
     * Resetting the task's query lets the same text be searched again, since execSearch skips a
     * query equal to the task's current one.
     */
    private void clearSearchResult(){
        mSearchTask.resetQuery();
        mSearchResultListAdapter.clear();
        ((TextView)mActivity.findViewById(R.id.search_result_text)).setText("");
        mActivity.getJSInterface().clearSearchResult();
    }

    /**
     * The execute button doubles as a clear button, and its state is read from its label text
     * rather than kept in a field.
     */
    private void execSearch(){
        final String searchExecText = mActivity.getString(R.string.ep_search_execute);
        final String clearButtonText = mActivity.getString(R.string.ep_search_clear);
        EditText query = ((EditText)mActivity.findViewById(R.id.search_query_text));
        Button buttonSearchExec = ((Button)mActivity.findViewById(R.id.search_exec_button));
        // The label equals the clear text only after a search reported its result, so this branch
        // undoes that search and returns the field and button to their idle state.
        if(buttonSearchExec.getText().toString().equals(clearButtonText)){
            clearSearchResult();
            buttonSearchExec.setText(searchExecText);
            query.setText("");
            query.setEnabled(true);
            return;
        }

        String queryText = query.getText().toString();
        // An empty query does nothing.
        if(queryText.length() == 0){
            return;
        }

        // Repeating the running or finished query is ignored; e.g. searching "cat" twice does
        // nothing until the clear action resets the query.
        if(mSearchTask != null){
            if(mSearchTask.getQuery().equals(queryText)){
                return;
            }
        }

        // Input is locked during the search; the button is re-enabled by the result listener, but
        // the query field stays disabled until the clear action.
        query.setEnabled(false);
        buttonSearchExec.setEnabled(false);
        ActivityUtil.hideIMM(mActivity);

        // Created once, so the rendition layout and search hide flag are captured from the first
        // search only.
        if(mSearchResultListAdapter == null){
            mSearchResultListAdapter = new SearchResultListAdapter(
                    mActivity,
                    R.layout.ep_search_result_list_item,
                    new ArrayList<SearchResultItem>()
            );
            mSearchResultListAdapter.setRenditionLayout(mActivity.getRenditionLayout());
            mSearchResultListAdapter.setHidePage(mHidePageOnSearchResult);
            mSearchResultList.setAdapter(mSearchResultListAdapter);
        }

        // Whatever the result or error code, finishing turns the button into the clear button.
        mSearchTask = new SearchTask(queryText, mActivity, mActivity.getJSInterface(), new SearchTask.ResultListener() {
            @Override
            public void onResult(AsyncTask<Integer, Long, Integer> task, Type result, String errCode) {
                buttonSearchExec.setText(clearButtonText);
                buttonSearchExec.setEnabled(true);
            }
        });
        mSearchTask.setProgressWidget(mSearchProgressLayout, mSearchProgressBar, mSearchProgressText);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The result is passed to the current task when one exists, and the list update is posted to
     * the handler.
     */
    public void updateSearchResult(final SearchResult searchResult) {
        if (mSearchTask != null) {
            mSearchTask.getSearchResult(searchResult);
        }

        mActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<SearchResultItem> list = searchResult.getResultArray();
                // Results are appended, not replaced, so successive calls accumulate and the count
                // shown is the running total.
                for(int i = 0; i < list.size(); i++){
                    mSearchResultListAdapter.add(list.get(i));
                }

                String resultText = String.format(mActivity.getString(R.string.ep_search_found), mSearchResultListAdapter.getCount());
                // The not-found message appears only when the result is marked finished and the
                // total is still zero; otherwise the found-count text is shown, e.g. with 0 for an
                // early empty batch.
                if(searchResult.isFinishWhenEnableDiff() && mSearchResultListAdapter.getCount() == 0){
                    resultText = mActivity.getString(R.string.ep_search_not_found);
                }
                ((TextView)mActivity.findViewById(R.id.search_result_text)).setText(resultText);
            }
        });
    }

    private void setEventHandlerForSearch(){
        EditText query = ((EditText)mActivity.findViewById(R.id.search_query_text));
        query.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to key-up makes one Enter press start one search; returning true
                // consumes the key.
                if(event.getAction() != KeyEvent.ACTION_UP){
                    return false;
                }

                switch(keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // 検索実行
                        execSearch();
                        return true;
                }
                return false;
            }
        });

        // Both toolbar search buttons share this listener; the keyboard is raised only when the
        // query field is empty, so an existing query is simply shown again.
        View.OnClickListener toolbarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    updateDrawerView(DrawerViewType.VIEW_SEARCH); // まずこれを表示＆ドロワーを開けておく
                    EditText query = ((EditText)mActivity.findViewById(R.id.search_query_text));
                    String queryText = query.getText().toString();
                    if (queryText.isEmpty()) {
                        ActivityUtil.setFocusAndShowIMM(mActivity, query);
                    }
                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        };
        mActivity.findViewById(R.id.button_search1).setOnClickListener(toolbarClick);
        mActivity.findViewById(R.id.button_search2).setOnClickListener(toolbarClick);

        ((Button)mActivity.findViewById(R.id.search_exec_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    execSearch();
                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });

        mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item is read from the adapter inside the posted runnable, and the drawer
                    // is closed immediately rather than after the jump.
                    mActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logput.d("click search result: " + position);

                            SearchResultItem item = mSearchResultListAdapter.getItem(position);
                            mActivity.getJSInterface().openSearchResult(item);
                        }
                    });

                    updateDrawerView(DrawerViewType.VIEW_NONE);

                } catch (Throwable t) {
                    Logput.e("Ignored Exception", t);
                }
            }
        });
    }

}
