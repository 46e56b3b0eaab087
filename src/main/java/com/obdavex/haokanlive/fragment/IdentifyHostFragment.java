/*
 * Offers two buttons and reports the user's choice to the hosting activity through
 * IdentifyHostListener, which the activity must implement. The identification status is read once,
 * through AppUtils for the current user id, when the view is created. The identify button then
 * picks the listener callback from that stored status, and the home button always asks the host to
 * return home.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.utils.AppUtils;

public class IdentifyHostFragment extends HkFragment implements View.OnClickListener {
    public static IdentifyHostFragment newInstance() {
        return new IdentifyHostFragment();
    }

    /**
     * Callbacks the hosting activity receives when the buttons are tapped.
     */
    public interface IdentifyHostListener {
        void onIdentifyRequested();
        void onAlreadyIdentified();
        void onReturnHome();
    }

    private IdentifyHostListener callback;

    private TextView identifyButton;
    private TextView homeButton;

    /**
     * Read once in onViewCreated, so a change made while the view exists is seen only when the
     * view is recreated.
     */
    private String identifyStatus;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws IllegalArgumentException when the activity does not implement
        // IdentifyHostListener.
        if (!(context instanceof  IdentifyHostListener)) {
            throw new IllegalArgumentException();
        }
        callback = (IdentifyHostListener) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identify_host, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status is looked up by the current user id and kept for every later tap.
        identifyStatus = AppUtils.getIdentifyStatus(getHostActivityContext(), HkApplication.getInstance().getCurrentUserId());
        identifyButton = (TextView) findViewByIdCompat(R.id.tv_identify_host);
        homeButton = (TextView) findViewByIdCompat(R.id.tv_return_homepage);
        identifyButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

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
    public boolean handleBackPressed() {
        // Hands the press to the base activity handling and reports it as consumed.
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View v) {
        // One status value leads to onIdentifyRequested and "1" leads to onAlreadyIdentified. Any
        // other value makes the tap do nothing.
        if (v == identifyButton) {
            if ("".equals(identifyStatus)) {
                callback.onIdentifyRequested();
            }
            if ("1".equals(identifyStatus)) {
                callback.onAlreadyIdentified();
            }
        }

        // This check is separate from the identify check, so each view is compared on its own.
        if (v == homeButton) {
            callback.onReturnHome();
        }
    }
}
