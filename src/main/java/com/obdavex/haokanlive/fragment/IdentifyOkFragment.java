/*
 * Shows the verification-complete screen. As soon as its view is created it stores auth state "1"
 * for the current user, and its home button tells the host activity and then starts MainActivity.
 * The host must implement IdentifyOkListener, or attaching throws IllegalArgumentException.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.utils.AppUtils;

public class IdentifyOkFragment extends HkFragment implements View.OnClickListener {

    private IdentifyOkListener listener;

    private TextView homeButton;

    public static IdentifyOkFragment newInstance() {
        return new IdentifyOkFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IdentifyOkListener) {
            listener = (IdentifyOkListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identify_ok, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved on each view creation, not on a tap, so just reaching this screen records the
        // state.
        AppUtils.saveAuthState(getHostActivityContext(),
                HkApplication.getInstance().getCurrentUserId(),"1");

        // find view
        homeButton = (TextView) findViewByIdCompat(R.id.tv_return_homepage);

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
        // Back is always consumed after handleActivityBack runs.
        handleActivityBack();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == homeButton) {
            // The listener is told first, then MainActivity is started with a plain intent that
            // carries no flags.
            listener.onReturnHome();
            Intent intent = new Intent();
            intent.setClass(getHostActivityContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    public interface IdentifyOkListener {
        void onReturnHome();
    }
}
