/*
 * Shows the account reset screen by inflating its layout and adding a new ResetAccountFragment
 * into the view with id activity_reset_account.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.ResetAccountFragment;

/**
 * 重置账号界面
 */
public class ResetAccountActivity extends HkActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_account);

        addFragment();
    }

    private void addFragment(){
        ResetAccountFragment fragment = ResetAccountFragment.newInstance();
        // The fragment is added under the tag "ResetAccountFragment", so the fragment manager can
        // find it later by that tag.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_reset_account, fragment, "ResetAccountFragment")
                .show(fragment)
                .commit();
    }

}
