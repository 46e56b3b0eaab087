/*
 * Hosts a VipFragment in fl_container and forwards every activity result to it.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.VipFragment;

/**
 * vip界面
 */
public class VipActivity extends HkActivity {

  private VipFragment vipFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vip);
    vipFragment = VipFragment.newInstance();
    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, vipFragment)
        .commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results go straight to the fragment's handler, and super.onActivityResult is not called.
    vipFragment.onActivityResult(requestCode, resultCode, data);
  }
}
