/*
 * Hosts one of two account screens in R.id.container, chosen by the fragment_type string extra:
 * safety shows AccountSafetyFragment, bind_phone shows BindPhoneFragment, and any other value
 * leaves the container empty. Back presses routed through onActivityBackPressed fall through to
 * the normal back handling.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AccountSafetyFragment;
import com.obdavex.haokanlive.fragment.BindPhoneFragment;

/**
 * 账户安全
 */
public class AccountSafetyActivity extends HkActivity {

    public static final String TAG = AccountSafetyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        if (getIntent() != null){
            if (getIntent() == null){
                onActivityBackPressed();
            }
            // Callers must put a fragment_type extra; the value is compared exactly and
            // case-sensitively, and the two checks are separate, so at most one of them matches.
            if (getIntent().getStringExtra("fragment_type").equals("safety")){

                showSafetyFragment();
            }
            if (getIntent().getStringExtra("fragment_type").equals("bind_phone")){

                showBindPhoneFragment();
            }
        }

    }

    @Override
    public boolean onActivityBackPressed() {
        onBackPressed();
        return true;
    }

    private void showSafetyFragment(){
        AccountSafetyFragment safetyFragment = AccountSafetyFragment.newInstance();
        getSupportFragmentTransaction().replace(R.id.container, safetyFragment, "AccountSafetyFragment").commit();
    }

    public void showBindPhoneFragment(){
        FragmentTransaction transaction = getSupportFragmentTransaction();
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        // The four animations are for enter, exit, pop enter and pop exit, in that order;
        // commitAllowingStateLoss lets this public method run even after the activity's state has
        // been saved.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.slide_out_right)
                .replace(R.id.container, bindPhoneFragment, "BindPhoneFragment");
        transaction.commitAllowingStateLoss();
    }
}
