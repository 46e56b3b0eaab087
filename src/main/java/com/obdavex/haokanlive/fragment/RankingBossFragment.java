/*
 * Hosts three ranking pages, for day, week and total, in a swipeable pager linked to a fixed tab
 * bar. The child fragments and their titles are built in matching order and given to a
 * RankingPageAdapter through the child fragment manager, so the pages live inside this fragment.
 * Its resume and pause hooks only call the base class.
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

public class RankingBossFragment extends HkFragment {
    public static final String TAG = RankingBossFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private RankingViewPager viewPager;
    private RankingPageAdapter pagerAdapter;

    public static RankingBossFragment newInstance() {
        return new RankingBossFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) findViewByIdCompat(R.id.tl_ranking);
        viewPager = (RankingViewPager) findViewByIdCompat(R.id.vp_ranking);
        // Both lists must stay index-aligned: the fragment at index i gets the title at index i.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        RankingBossDayFragment dayRankingBossFragment = RankingBossDayFragment.newInstance();
        RankingBossWeekFragment weekRankingBossFragment = RankingBossWeekFragment.newInstance();
        RankingBossTotalFragment totalRankingBossFragment = RankingBossTotalFragment.newInstance();
        fragments.add(dayRankingBossFragment);
        fragments.add(weekRankingBossFragment);
        fragments.add(totalRankingBossFragment);
        titles.add("日榜");
        titles.add("周榜");
        titles.add("总榜");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager later rebuilds the tabs from the pager adapter's titles, so the
        // labels shown come through RankingPageAdapter.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        // The child fragment manager ties the three pages to this fragment's lifecycle rather than
        // to the activity's.
        pagerAdapter = new RankingPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on the first page, the day ranking.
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
