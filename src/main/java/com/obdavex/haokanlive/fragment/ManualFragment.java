/*
 * Shows a screen whose only wired action is the header back button, which passes control to
 * handleActivityBack. The host activity must implement ManualCallback, or attaching the fragment
 * fails.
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

public class ManualFragment extends HkFragment implements View.OnClickListener {

    public static final String TAG = ManualFragment.class.getSimpleName();

    private RelativeLayout headBackLayout;
    private TextView titleText;

    private ManualCallback listener;


    /**
     * Declares no methods and works only as a marker that the host activity must implement.
     */
    public interface ManualCallback {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that does not implement ManualCallback throws
        // IllegalArgumentException.
        if (context instanceof ManualCallback) {
            listener = (ManualCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header views are looked up after super.onViewCreated has run.
        headBackLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleText = (TextView) findViewByIdCompat(R.id.tv_head_title);

        titleText.setText("绑定微信");
        headBackLayout.setOnClickListener(this);
    }


    @Override
    public void onResumeState() {
        super.onResumeState();

    }


    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }


    @Override
    public void onClick(View v) {
        // Clicks from any view other than the header back layout are ignored.
        if (v == headBackLayout) {
            handleActivityBack();
        }
    }
}
