/*
 * Builds a three-page ranking pager whose pages are RankingDayFragment, RankingWeekFragment and
 * RankingTotalFragment, each under its own tab. The fragment list and title list are filled in the
 * same order, so index i of one matches index i of the other when both are handed to
 * RankingPageAdapter. The tab strip is then linked to the pager so choosing a tab and swiping a
 * page stay in step.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.RankingPageAdapter;
import com.obdavex.haokanlive.view.widget.RankingViewPager;

import java.util.ArrayList;
import java.util.List;

public class RankingCharmFragment extends HkFragment {
    public static final String TAG = RankingCharmFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private RankingViewPager viewPager;
    private RankingPageAdapter pagerAdapter;

    public static RankingCharmFragment newInstance() {
        return new RankingCharmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout)findViewByIdCompat(R.id.tl_ranking);
        viewPager = (RankingViewPager)findViewByIdCompat(R.id.vp_ranking);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // New page instances are created on every onViewCreated, that is each time this fragment's
        // view is rebuilt.
        RankingDayFragment dayFragment = RankingDayFragment.newInstance();
        RankingWeekFragment weekFragment = RankingWeekFragment.newInstance();
        RankingTotalFragment totalFragment = RankingTotalFragment.newInstance();

        fragments.add(dayFragment);
        fragments.add(weekFragment);
        fragments.add(totalFragment);

        titles.add("日榜");
        titles.add("周榜");
        titles.add("总榜");

        // MODE_FIXED spreads the three tabs evenly across the width instead of letting them
        // scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

        // This fragment is itself a page of RankingFragment's pager, so its own pages go through
        // the child fragment manager and are tied to this fragment's lifecycle.
        pagerAdapter = new RankingPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first page, the day ranking at index 0.
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }
}
