package com.obdavex.haokanlive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.fragment.HomeFragment;
import com.obdavex.haokanlive.fragment.MountFragment;
import com.obdavex.haokanlive.fragment.MyProfileFragment;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public MainAdapter(FragmentManager fm) {
        super(fm);
        initFragments();
    }

    /**
     * Add order is page order, from HomeFragment at 0 to MyProfileFragment at 3. All four are
     * created up front in the constructor.
     */
    private void initFragments() {
        fragments.add(HomeFragment.newInstance());
        fragments.add(CustomGameFragment.newInstance());
        fragments.add(MountFragment.newInstance());
        fragments.add(MyProfileFragment.newInstance());
    }

    /**
     * Returns the prebuilt instance. FragmentPagerAdapter calls this only when no fragment for the
     * position is held yet.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
