/*
 * Hosts the profit screens in one container. It starts with ProfitFragment, built from the
 * intent's anchor argument, and swaps in exchange, draw-cash and manual fragments as they call
 * back. It also keeps the title ProfitFragment reports, and hands it back through getPageTitle.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.DrawCashFragment;
import com.obdavex.haokanlive.fragment.ExchangeFragment;
import com.obdavex.haokanlive.fragment.ManualFragment;
import com.obdavex.haokanlive.fragment.ProfitFragment;

public class ProfitActivity extends HkActivity implements DrawCashFragment.DrawCashCallback, ExchangeFragment.ExchangeListener, ManualFragment.ManualCallback, ProfitFragment.ProfitListener {
    public static final String TAG = ProfitActivity.class.getSimpleName();
    private String title;
    private String argument = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        if (getIntent() != null) {
            // Overwrites the "" default, and gets null if the extra is missing.
            argument = getIntent().getStringExtra(ProfitFragment.ARG_SIGN_ANCHOR);
        }
        ProfitFragment profitFragment = ProfitFragment.newInstance(argument);
        getSupportFragmentTransaction().replace(R.id.container, profitFragment, "ProfitFragment").commit();
    }

    @Override
    public boolean onActivityBackPressed() {
        // With entries on the back stack, the base class decides what back does. With none, the
        // normal activity back press runs and the event counts as handled.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount != 0) {
            return super.onActivityBackPressed();
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onTicketLoaded(String ticket) {
        // This value is what getPageTitle returns later; it stays null until a ticket is loaded.
        title = ticket;
    }

    @Override
    public void onConvertClick(ProfitFragment fragment) {
        FragmentTransaction ft = getSupportFragmentTransaction();
        // An ExchangeFragment already known by its tag is reused, and a new one is made only when
        // none is found.
        ExchangeFragment exchangeFragment = (ExchangeFragment) findFragment("ExchangeFragment");
        if (exchangeFragment == null) {
            exchangeFragment = ExchangeFragment.newInstance();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.slide_out_right)
                .replace(R.id.container, exchangeFragment, "ExchangeFragment");
        // Unlike the draw-cash and manual screens, this swap is not put on the back stack.
        // commitAllowingStateLoss lets it run after state is saved, at the cost of possibly losing
        // it on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDrawCashClick() {
        // Added to the back stack, so back pops it and returns to the previous fragment.
        getSupportFragmentTransaction().replace(R.id.container, new DrawCashFragment(), DrawCashFragment.TAG)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onManualClick() {
        getSupportFragmentTransaction().replace(R.id.container, new ManualFragment(), ManualFragment.TAG)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public String getPageTitle() {
        return title;
    }
}
