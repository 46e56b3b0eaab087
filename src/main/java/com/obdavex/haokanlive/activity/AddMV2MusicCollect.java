/*
 * Hosts AddMV2CollectFragment in R.id.root_layout and hands it the SHEET_ID extra through the
 * fragment's targetId field.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AddMV2CollectFragment;

public class AddMV2MusicCollect extends HkActivity {

    private FragmentManager fragmentManager;
    private AddMV2CollectFragment collectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmv2collect);
        initFragment();
    }

    private String getSheetId(){
        return getIntent().getStringExtra("SHEET_ID");
    }

    private void initFragment() {
        fragmentManager = this.getSupportFragmentManager();
        collectFragment = AddMV2CollectFragment.newInstance();

        // targetId is set only when the extra exists, so without it the fragment keeps its own
        // default value; the assignment happens before the transaction is committed.
        if (getSheetId() != null){
            collectFragment.targetId = getSheetId();
        }
        fragmentManager.beginTransaction().add(R.id.root_layout, collectFragment).show(collectFragment).commit();
    }
}
