/*
 * Hosts three ranking pages in a swipeable pager with a tab row above it. onViewCreated builds a
 * page list and a title list in the same order, so index 0 pairs the first page with "日榜", index 1
 * with "周榜" and index 2 with "总榜". It then hands both lists to RankingPageAdapter and links the
 * tab row to the pager. The resume and pause hooks only defer to the parent class.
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

public class RankingHeroFragment extends HkFragment {

    public static final String TAG = RankingHeroFragment.class.getSimpleName();

    private RankingViewPager viewPager;
    private RankingPageAdapter pagerAdapter;
    private TabLayout tabLayout;

    public static RankingHeroFragment newInstance() {
        RankingHeroFragment ft = new RankingHeroFragment();
        return ft;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_ranking_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) findViewByIdCompat(R.id.tl_ranking);
        viewPager = (RankingViewPager) findViewByIdCompat(R.id.vp_ranking);

        // Both lists are read by position, so a page added here needs its title added at the same
        // index in titleList.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        List<String> titleList = new ArrayList<String>();

        fragmentList.add(RankingHeroDayFragment.newInstance());
        fragmentList.add(RankingHeroWeekFragment.newInstance());
        fragmentList.add(RankingHeroTotalFragment.newInstance());

        titleList.add("日榜");
        titleList.add("周榜");
        titleList.add("总榜");

        // Fixed mode spreads the three tabs evenly across the full width instead of letting them
        // scroll sideways.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(2)));

        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // host activity.
        pagerAdapter = new RankingPageAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);

        // 显示第一个fragment
        viewPager.setCurrentItem(0);

        // This runs after setAdapter so the tab row has the pager's pages to follow. From here on,
        // tapping a tab switches the page and swiping switches the selected tab.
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
