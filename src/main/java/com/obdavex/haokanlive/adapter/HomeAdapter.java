/*
 * Builds the home screen's nine tab fragments once in the constructor and hands them to a
 * FragmentPagerAdapter by position. getTitle supplies each tab label from a fixed switch rather
 * than from the fragments, so labels and fragments match only by index. Adding, removing or moving
 * a fragment therefore needs the same change in getTitle.
 */
package com.obdavex.haokanlive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdavex.haokanlive.fragment.ArtistFragment;
import com.obdavex.haokanlive.fragment.FollowVideoFragment;
import com.obdavex.haokanlive.fragment.HotAllDayGameFragment;
import com.obdavex.haokanlive.fragment.HotVideoFragment;
import com.obdavex.haokanlive.fragment.MVFragment;
import com.obdavex.haokanlive.fragment.MusicFragment;
import com.obdavex.haokanlive.fragment.NearbyFragment;
import com.obdavex.haokanlive.fragment.RecomVideoFragment;
import com.obdavex.haokanlive.fragment.StarFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor and never changed afterwards, so getCount stays at 9.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public HomeAdapter(FragmentManager fm) {
        super(fm);
        // Runs inside the constructor so the list is complete before the pager first calls
        // getCount.
        initFragments();
    }

    /**
     * Add order fixes page positions: 0 follow, 1 hot, 2 MV, 3 all-day games, 4 music home, 5 stars,
     * 6 recommended, 7 artists, 8 nearby. The cases in getTitle must follow this order.
     */
    private void initFragments() {
        fragments.add(FollowVideoFragment.newInstance());
        fragments.add(HotVideoFragment.newInstance());
        fragments.add(MVFragment.newInstance());
        fragments.add(new HotAllDayGameFragment());
        fragments.add(new MusicFragment());
        fragments.add(new StarFragment());
        fragments.add(new RecomVideoFragment());
        fragments.add(new ArtistFragment());
        fragments.add(new NearbyFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance built in initFragments each time instead of creating a new
        // fragment; positions outside 0 to 8 throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Any position outside 0 to 8 yields an empty title.
     */
    public String getTitle(int position) {
        // This class does not override getPageTitle, so callers must get labels from this method.
        String title = "";
        switch (position) {
            case 0:
                title = "关注";
                break;
            case 1:
                title = "热门";
                break;
            case 2:
                title = "音乐";
                break;
            case 3:
                title = "游戏";
                break;
            case 4:
                title = "乐库";
                break;
            case 5:
                title = "明星";
                break;
            case 6:
                title = "推荐";
                break;
            case 7:
                title = "艺人";
                break;
            case 8:
                title = "附近";
                break;
        }
        return title;
    }
}
