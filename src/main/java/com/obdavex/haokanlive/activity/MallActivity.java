/*
 * Opens the shop for the user passed in the intent and shows either the mall fragment or the mount
 * fragment, chosen by the "show_mountfragment" extra. The user_info extra is copied into a new
 * Bundle, which becomes the chosen fragment's arguments.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.Window;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.MallFragment;
import com.obdavex.haokanlive.fragment.MountFragment;
import com.obdavex.haokanlive.model.UserInfo;

public class MallActivity extends HkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall);

        // A missing extra reads as false, which shows the mall fragment.
        boolean switchLayout = getIntent().getBooleanExtra("show_mountfragment", false);//是否切换到坐骑界面
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        Bundle args = new Bundle();
        args.putSerializable("user_info", userInfo);
        if (switchLayout) {
            showMountFragment(args);
        } else {
            showMallFragment(args);
        }
    }

    private void showMallFragment(Bundle args) {
        MallFragment mallFragment = MallFragment.newInstance();
        mallFragment.setArguments(args);
        // add, not replace, places the fragment over whatever mall_container already holds.
        getSupportFragmentTransaction().add(R.id.mall_container, mallFragment).commit();
    }

    private void showMountFragment(Bundle args) {
        MountFragment mountFragment = MountFragment.newInstance();
        mountFragment.setArguments(args);
        getSupportFragmentTransaction().add(R.id.mall_container, mountFragment).commit();
    }

}
