/*
 * Runs the game screen full-screen with the display kept on. It holds a HotVideo taken from the
 * hot_video extra and serves it to AllDayGameFragment through the HotVideoProvider interface.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AllDayGameFragment;
import com.obdavex.haokanlive.model.HotVideo;

/**
 * 小游戏
 */
public class AllDayGameActivity extends HkActivity implements AllDayGameFragment.HotVideoProvider {

    public static final String TAG = AllDayGameActivity.class.getSimpleName();
    private HotVideo hotVideo;
    private AllDayGameFragment gameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flags and requestWindowFeature come before super.onCreate and setContentView,
        // because a window feature must be requested before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_day_game);

        if (getIntent() != null) {
            // hotVideo stays null when the extra is missing, and getHotVideo then returns null.
            hotVideo = getIntent().getParcelableExtra("hot_video");
        }

        gameFragment = AllDayGameFragment.newInstance();
        getSupportFragmentTransaction().add(R.id.container, gameFragment).commitAllowingStateLoss();
    }

    @Override
    public HotVideo getHotVideo() {
        return hotVideo;
    }
}
