/*
 * Shows the ranking list under a header whose title is set in code and whose back button closes
 * the activity. The list itself is a RankingFragment placed in the container when the activity is
 * created.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.RankingFragment;

public class RankingActivity extends HkActivity implements View.OnClickListener {
    public static final String TAG = RankingActivity.class.getSimpleName();
    private RelativeLayout backLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame_layout);
        backLayout = (RelativeLayout) findView(R.id.rl_head_back);
        titleView = (TextView) findView(R.id.tv_head_title);
        titleView.setText("榜单");
        backLayout.setOnClickListener(this);
        // The header is bound first, then the fragment fills R.id.container below it.
        setupRankingFragment();
    }

    private void setupRankingFragment() {
        FragmentTransaction ft = getSupportFragmentTransaction();
        RankingFragment rankingFragment = RankingFragment.newInstance();
        // The fragment is given an empty arguments bundle.
        rankingFragment.setArguments(new Bundle());
        ft.replace(R.id.container, rankingFragment, RankingFragment.TAG);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back area has a listener, so finish is the only action.
        if (v == backLayout) {
            finish();
        }
    }
}
