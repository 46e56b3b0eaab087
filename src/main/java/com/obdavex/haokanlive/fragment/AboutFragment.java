/*
 * Shows a static about screen with a header titled 关于, whose back button ends the screen through
 * the base class's activity-back handling. The host must implement AboutListener, and this is
 * checked when the fragment attaches.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

public class AboutFragment extends HkFragment implements View.OnClickListener {

    private AboutListener listener;

    private RelativeLayout backButton;
    private TextView titleView;

    public static interface AboutListener {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement AboutListener fails at once with
        // IllegalArgumentException instead of failing later on a cast.
        if (context instanceof AboutListener == false) {
            throw new IllegalArgumentException();
        }
        listener = (AboutListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);

        titleView.setText("关于");

        backButton.setOnClickListener(this);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    /**
     * Delegates to handleActivityBack and returns true to report the back press as consumed. The
     * header back button routes through here as well.
     */
    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            handleBackPressed();
        }
    }
}
