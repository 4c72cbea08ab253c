/*
 * Supplies one ContentFragment per entry of a list of page URLs to a pager, and passes each one
 * the shared gesture detector. As getItem builds a page, it records the tag under which the
 * pager's fragment manager will store that page. getFragment can then look up a live page by
 * position, and it returns null for any position not built yet.
 */
package com.fenbezo.audioviewer;

import android.view.GestureDetector;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentFragAdapter extends FragmentPagerAdapter {
    private List<String> chapters;
    GestureDetector mGesture;
    private FragmentManager mFragmentManager;
    private Map<Integer, String> mFragmentTags;
    public ContentFragAdapter(FragmentManager fm, List<String> list, GestureDetector gestureDetector) {
        super(fm);
        chapters = list;
        mGesture = gestureDetector;
        mFragmentTags = new HashMap<Integer, String>();
        mFragmentManager = fm;
    }
    @Override
    public Fragment getItem(int i) {
        ContentFragment frag = ContentFragment.newInstance(chapters.get(i),mGesture);
        if (frag != null) {
            // The tag is keyed on R.id.viewpager, so getFragment only finds the page when the
            // pager view has that id.
            mFragmentTags.put(i, makeFragmentName(R.id.viewpager, i));
        }
        return frag;
    }
    @Override
    public int getCount() {
        return chapters.size();
    }

    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }
    // Same tag format that FragmentPagerAdapter uses for its fragments
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
