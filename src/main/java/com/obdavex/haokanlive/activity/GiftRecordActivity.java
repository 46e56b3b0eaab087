/*
 * Hosts the gift screens in one container. GiftFragment is shown first, and a click on received or
 * sent records hides it and slides the matching record fragment on top, with each step added to
 * the back stack under TAG. Back handling passes to the superclass while the stack has entries,
 * and only leaves the activity once it is empty.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.GiftFragment;
import com.obdavex.haokanlive.fragment.GiftReceivedDisplayFragment;
import com.obdavex.haokanlive.fragment.GiftSendDisplayFragment;

public class GiftRecordActivity extends HkActivity implements GiftFragment.GiftActionListener, GiftReceivedDisplayFragment.GiftReceivedListener, GiftSendDisplayFragment.GiftSendListener {

    public static final String TAG = GiftRecordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_record);

        GiftFragment giftFragment = GiftFragment.newInstance();
        FragmentTransaction trx = getSupportFragmentTransaction();
        // replace clears whatever is already in the container; no back stack entry is added, so
        // this first screen is the floor of the stack.
        trx.replace(R.id.container, giftFragment, "GiftFragment").commit();
    }


    @Override
    public boolean onActivityBackPressed() {
        boolean isHandlerBack = false;
        FragmentManager fm = getSupportFragmentManager();
        // If the back stack has entries, the superclass handling is used; if it is empty,
        // onBackPressed runs and the press counts as handled.
        if (fm.getBackStackEntryCount() != 0) {
            isHandlerBack = super.onActivityBackPressed();
        } else {
            onBackPressed();
            isHandlerBack = true;
        }
        return isHandlerBack;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onReceivedRecordClick(GiftFragment fragment) {
        FragmentTransaction trx = getSupportFragmentTransaction();
        // Hiding instead of removing keeps GiftFragment's state, and popping the entry undoes the
        // hide so it shows again.
        trx.hide(fragment);
        GiftReceivedDisplayFragment giftReceivedDisplayFragment = (GiftReceivedDisplayFragment) findFragment("GiftSendDisplayFragment");
        if (giftReceivedDisplayFragment == null) {
            giftReceivedDisplayFragment = GiftReceivedDisplayFragment.newInstance();
        }
        // The four animations are for enter, exit, pop enter and pop exit, so back reverses the
        // slide.
        trx.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_right);
        trx.add(R.id.container, giftReceivedDisplayFragment, "GiftSendDisplayFragment").addToBackStack(TAG);
        // This lets the commit go through even after the activity state has been saved, at the
        // price of the step being lost on restore.
        trx.commitAllowingStateLoss();
    }

    @Override
    public void onSendRecordClick(GiftFragment fragment) {
        FragmentTransaction trx = getSupportFragmentTransaction();
        trx.hide(fragment);
        // An existing fragment under this tag is reused; otherwise a new one is made.
        GiftSendDisplayFragment giftSendDisplayFragment = (GiftSendDisplayFragment) findFragment("GiftSendDisplayFragment");
        if (giftSendDisplayFragment == null) {
            giftSendDisplayFragment = GiftSendDisplayFragment.newInstance();
        }
        trx.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_right);
        trx.add(R.id.container, giftSendDisplayFragment, "GiftSendDisplayFragment").addToBackStack(TAG);
        trx.commitAllowingStateLoss();
    }
}
