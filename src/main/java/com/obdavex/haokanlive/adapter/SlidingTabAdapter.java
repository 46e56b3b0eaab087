/*
 * Gives SlidingTabLayout its tab titles from a list copied when the adapter is built; a null list
 * gives zero tabs.
 */
package com.obdavex.haokanlive.adapter;

import com.obdavex.haokanlive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabAdapter implements SlidingTabLayout.TabAdapter {

    private List<String> tabTitles = new ArrayList<>();

    public SlidingTabAdapter(List<String> titles) {
        if (titles != null) {
            tabTitles.addAll(titles);
        }
    }

    @Override
    public String getTitle(int position) {
        // A position at or past the count returns an empty title rather than throwing.
        return position < getCount() ? tabTitles.get(position) : "";
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }
}
