package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.MainAdapter;
import com.obdavex.haokanlive.fragment.CustomGameFragment;
import com.obdavex.haokanlive.fragment.FollowVideoFragment;
import com.obdavex.haokanlive.fragment.HomeFragment;
import com.obdavex.haokanlive.fragment.HotVideoFragment;
import com.obdavex.haokanlive.fragment.MVFragment;
import com.obdavex.haokanlive.fragment.MyProfileFragment;

/**
 * The main screen: the home, game, mount and profile tabs (MainAdapter) over a bottom tab bar.
 * Opened after login with JOIN_GAME_PASSWORD, by an advertisement with AdUrl and inner, and by a
 * clicked push with xg_message.
 */
public class MainActivity extends HkActivity implements RadioGroup.OnCheckedChangeListener,
        HomeFragment.HomeCallback, FollowVideoFragment.FollowVideoListener, HotVideoFragment.HotVideoHost,
        MVFragment.HostCallback, MyProfileFragment.ProfileCallbacks {

    /** Told when the live broadcast that the user is in has ended. */
    public interface BcGroupListener {
        void onLiveEnded();
    }

    private static BcGroupListener bcGroupListener;

    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_game, R.id.rb_tab_mount, R.id.rb_tab_profile};

    private ViewPager pager;
    private MainAdapter adapter;
    private RadioGroup tabs;

    public static void setBcGroupListener(BcGroupListener listener) {
        bcGroupListener = listener;
    }

    public static void clearBcGroupListener() {
        bcGroupListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findView(R.id.vp_main);
        tabs = findView(R.id.rg_main_tabs);
        adapter = new MainAdapter(getSupportFragmentManager());
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        tabs.setOnCheckedChangeListener(this);
        tabs.check(TAB_IDS[0]);
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                pager.setCurrentItem(i, false);
            }
        }
    }

    private void handleExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // A game password from a shared link opens the game tab and joins that room.
        final String password = intent.getStringExtra("JOIN_GAME_PASSWORD");
        if (!TextUtils.isEmpty(password)) {
            tabs.check(TAB_IDS[1]);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((CustomGameFragment) adapter.getItem(1)).joinRoom(password);
                }
            });
        }
        // An advertisement's link opens in the browser; "inner" tells an in-app page.
        String adUrl = intent.getStringExtra("AdUrl");
        if (!TextUtils.isEmpty(adUrl)) {
            Intent browser = new Intent(this, BrowserActivity.class);
            browser.putExtra("extra-args-url", adUrl);
            browser.putExtra("is-inner-link", intent.getStringExtra("inner"));
            startActivity(browser);
        }
        // A clicked push notification opens the push messages.
        if (intent.getStringExtra("xg_message") != null) {
            startActivity(new Intent(this, MessageActivity.class));
        }
    }
}
