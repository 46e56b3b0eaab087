/*
 * Fragment pager whose pages come from fragments and whose count and tab labels come from titles.
 * The two lists must line up index by index, with a fragment for every title.
 */
package com.obdavex.haokanlive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GamePageAdapter extends FragmentStatePagerAdapter {

    private final static String TAG = GamePageAdapter.class.getSimpleName();

    private List<Fragment> fragments;
    private List<String> titles;

    protected GamePageAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count is taken from titles, so getItem is asked for every index below
        // titles.size().
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
