/*
 * Full-screen host for the identification steps, each one replacing the last in a single
 * container. It starts at IdentifyHostFragment and moves to IdentifyInfoFragment when
 * identification is requested, or to IdentifyOkFragment when the user is already identified.
 * Returning home goes through the shared back handling. No transaction adds a back stack entry.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.IdentifyHostFragment;
import com.obdavex.haokanlive.fragment.IdentifyInfoFragment;
import com.obdavex.haokanlive.fragment.IdentifyOkFragment;

public class IdentifyHostActivity extends HkActivity implements IdentifyHostFragment.IdentifyHostListener, IdentifyInfoFragment.IdentifyInfoListener, IdentifyOkFragment.IdentifyOkListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_identify_host);
        IdentifyHostFragment mIdentifyHostFragment = IdentifyHostFragment.newInstance();
        FragmentTransaction action = getSupportFragmentTransaction();
        action.replace(R.id.container, mIdentifyHostFragment, "IdentifyHostFragment").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onIdentifyRequested() {
        FragmentTransaction action = getSupportFragmentTransaction();
        IdentifyInfoFragment identifyInfoFragment = IdentifyInfoFragment.newInstance();
        action.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_right);
        // There is no addToBackStack, so back does not return to the previous step.
        action.replace(R.id.container, identifyInfoFragment, "IdentifyInfoFragment");
        action.commitAllowingStateLoss();
    }

    @Override
    public void onAlreadyIdentified() {
        FragmentTransaction action = getSupportFragmentTransaction();
        IdentifyOkFragment identifyOkFragment = IdentifyOkFragment.newInstance();
        action.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_right);
        action.replace(R.id.container, identifyOkFragment, "IdentifyOkFragment");
        action.commitAllowingStateLoss();
    }

    @Override
    public void onReturnHome() {
        // Uses the superclass back handling, the same path as a hardware back press.
        onActivityBackPressed();
    }
}
