/*
 * Hosts a ProfileVideoFragment in a plain container and passes it a user id on request. The
 * fragment calls back through the UserIdProvider interface to fetch the uid read from the
 * launching intent.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.ProfileVideoFragment;

public class ProfileVideoActivity extends HkActivity implements ProfileVideoFragment.UserIdProvider {
    public static final String TAG = ProfileVideoActivity.class.getSimpleName();
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        // The uid comes from the "uid" extra and may be null if the caller omits it; the fragment
        // gets it only through getUid.
        uid = getIntent().getStringExtra("uid");
        setupFragment();
    }

    private void setupFragment() {
        FragmentTransaction ft = getSupportFragmentTransaction();
        ProfileVideoFragment pf = ProfileVideoFragment.newInstance();
        // The fragment gets an empty arguments bundle, because the uid reaches it through getUid
        // and not through its arguments.
        pf.setArguments(new Bundle());
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.slide_out_right)
                .replace(R.id.container, pf, ProfileVideoFragment.TAG);
        ft.commit();
    }

    @Override
    public String getUid() {
        return uid;
    }
}
