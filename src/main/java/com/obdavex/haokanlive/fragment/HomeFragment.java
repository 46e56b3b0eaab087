package com.obdavex.haokanlive.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.RankingActivity;
import com.obdavex.haokanlive.activity.SearchActivity;
import com.obdavex.haokanlive.adapter.HomeAdapter;
import com.obdavex.haokanlive.adapter.SlidingTabAdapter;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.view.widget.HkViewPager;
import com.obdavex.haokanlive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a tabbed pager kept in sync with SlidingTabLayout, plus search and ranking entries
 * and a message red dot driven by broadcasts.
 */
public class HomeFragment extends HkFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private HkViewPager viewPager;
    private HomeAdapter adapter;
    private SlidingTabLayout tabLayout;
    private SlidingTabAdapter tabAdapter;
    private View searchView, rankView, redDot;
    private RelativeLayout imageLayout;
    private User user;
    private Request request;

    public interface HomeCallback {
    }

    private HomeCallback listener;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // HomeCallback has no methods, but the host must still implement it or attach fails.
        if (context instanceof HomeCallback) {
            this.listener = (HomeCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once per view creation. Later user changes are not picked up until the view is
        // recreated.
        user = HkApplication.getInstance().getCurrentUser();

        viewPager = findViewByIdCompat(R.id.inner_view_pager);
        tabLayout = findViewByIdCompat(R.id.sliding_tab_layout);
        searchView = findViewByIdCompat(R.id.rl_search);
        rankView = findViewByIdCompat(R.id.rl_rank);
        imageLayout = findViewByIdCompat(R.id.rl_image);
        redDot = findViewByIdCompat(R.id.view_red_dot);

        searchView.setOnClickListener(this);
        rankView.setOnClickListener(this);

        adapter = new HomeAdapter(getActivityFragmentManager());

        tabLayout.setViewPager(viewPager);
        // A limit equal to the page count keeps every page alive once created, so switching tabs
        // never recreates them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Opens on the second page. setupTabs below must get the same index so the highlighted tab
        // matches.
        viewPager.setCurrentItem(1);

        setupTabs(1);
        registerMessageReceiver();
    }

    private void setupTabs(int currentPosition) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getTitle(i));
        }
        tabAdapter = new SlidingTabAdapter(titles);
        tabLayout.setAdapter(tabAdapter, currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        // Cleared after cancelling so a later pause does not cancel it twice.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back is always consumed here: handleActivityBack runs and true is returned.
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Paired one-to-one with registerMessageReceiver in onViewCreated, because
        // unregisterReceiver throws for a receiver that is not registered. It runs before super,
        // while the host context is still attached.
        unregisterMessageReceiver();
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the fractional offset so the tab indicator follows the drag.
        tabLayout.setScrollOffset(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view == searchView) {
            Intent intent = new Intent(getHostActivityContext(), SearchActivity.class);
            startActivity(intent);
        }

        if (view == rankView) {
            Intent intent = new Intent(getHostActivityContext(), RankingActivity.class);
            startActivity(intent);
        }
     }

    /**
     * "NewMessage" shows the red dot and "xg_message_removed" hides it. Any other action is
     * ignored.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (redDot != null) {
                if ("NewMessage".equals(action)) {
                    if (redDot != null) {
                        redDot.setVisibility(View.VISIBLE);
                    }
                }
                if ("xg_message_removed".equals(action)) {
                    if (redDot != null) {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("NewMessage");
        filter.addAction("xg_message_removed");
        // Registered on the host context, so it must be unregistered from that same context.
        getHostActivityContext().registerReceiver(messageReceiver, filter);
    }

    private void unregisterMessageReceiver() {
        getHostActivityContext().unregisterReceiver(messageReceiver);
    }
}
