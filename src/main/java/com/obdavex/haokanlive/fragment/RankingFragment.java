/*
 * Builds the outer ranking pager: six page fragments and six titles are collected in matching
 * order, handed to RankingPageAdapter along with the child fragment manager, and the TabLayout is
 * tied to the pager. The charm, hero and boss pages come from their newInstance factories and the
 * other three from plain constructors. The charm page nests a second pager of its own with day,
 * week and total pages.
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
import com.obdavex.haokanlive.view.widget.NoHorizontalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level ranking screen holding the charm, hero and boss pages and the hosts' week best,
 * progress and champion lists, each under its own tab.
 */
public class RankingFragment extends HkFragment {
    public static final String TAG = RankingFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private NoHorizontalViewPager viewPager;
    private RankingPageAdapter pagerAdapter;

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_fragment_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout)findViewByIdCompat(R.id.tl_ranking);
        viewPager = (NoHorizontalViewPager)findViewByIdCompat(R.id.vp_ranking);

        // Both lists are filled in the same order so fragments.get(i) and titles.get(i) describe
        // the same page; for example index 3 is WeekBestFragment with title 周星榜.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        RankingCharmFragment charmFragment = RankingCharmFragment.newInstance();
        RankingHeroFragment heroFragment = RankingHeroFragment.newInstance();
        RankingBossFragment bossFragment = RankingBossFragment.newInstance();

        fragments.add(charmFragment);
        fragments.add(heroFragment);
        fragments.add(bossFragment);
        fragments.add(new WeekBestFragment());
        fragments.add(new ProgressFragment());
        fragments.add(new ChampionFragment());

        titles.add("魅力榜");
        titles.add("英雄榜");
        titles.add("土豪榜");
        titles.add("周星榜");
        titles.add("进步榜");
        titles.add("冠军榜");
        // Scrollable mode lets six titles fit by scrolling the tab strip sideways instead of
        // squeezing them into the width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

        // Like RankingCharmFragment, this one passes its child fragment manager to its
        // pager adapter.
        pagerAdapter = new RankingPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Starts on the charm page at index 0.
        viewPager.setCurrentItem(0);
        // Links tab selection and page changes in both directions.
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
