/*
 * Shows one ConversationFragment in the activity's layout and asks it to refresh right after the
 * add transaction is committed.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.ConversationFragment;

public class ConversationActivity extends HkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        showConversationFragment();
    }

    private void showConversationFragment() {
        ConversationFragment fragment = ConversationFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_conversation, fragment, fragment.getTag())
                .show(fragment)
                .commit();

        fragment.refresh();
    }
}
