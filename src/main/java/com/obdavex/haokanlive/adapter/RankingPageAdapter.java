/*
 * Pager over caller-supplied fragments and titles, both kept by reference. The page count comes
 * from titles, so fragments needs at least as many entries.
 */
package com.obdavex.haokanlive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class RankingPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public RankingPageAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position within titles: with 3 titles, position 4 returns
        // titles.get(1).
        return titles.get(position%titles.size());
    }
}
