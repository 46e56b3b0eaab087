/*
 * Shows the system message list by placing a new MessageFragment into frame_container on each
 * onCreate, so the fragment does all the loading and display work.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.MessageFragment;

/**
 * 系统消息界面
 */
public class SystemMessageActivity extends HkActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_system_message);

    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, MessageFragment.newInstance()).commit();
  }
}
