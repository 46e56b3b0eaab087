/*
 * Hosts CreateLiveRoomFragment in a full-screen window that keeps the screen on. It reads a
 * PreCreateInfo from the intent and returns its video id, share link and game list through the
 * LiveRoomDataSource getters. The fields are filled in onCreate before the fragment transaction is
 * committed.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.CreateLiveRoomFragment;
import com.obdavex.haokanlive.model.LiveGameInfo;
import com.obdavex.haokanlive.model.PreCreateInfo;

import java.util.List;

public class PrepareLiveActivity extends HkActivity implements CreateLiveRoomFragment.LiveRoomDataSource {

    private String vid;
    private List<LiveGameInfo> gameList;
    private String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; placing this ahead of
        // super.onCreate meets that rule.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keep-screen-on flag stops the display from sleeping while this window is visible,
        // and the fullscreen flag hides the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_live);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Requires a "pre_info" extra holding a serialized PreCreateInfo. Missing extras make
            // this line throw, while a null intent leaves all three fields null.
            PreCreateInfo preInfo = (PreCreateInfo) extras.getSerializable("pre_info");
            vid = preInfo.vid;
            shareUrl = preInfo.share_url;
            gameList = preInfo.game_list;
        }
        CreateLiveRoomFragment preparePage = CreateLiveRoomFragment.newInstance();
        FragmentTransaction transaction = this.getSupportFragmentTransaction();
        transaction.replace(R.id.container, preparePage, "CreateLiveRoomFragment");
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getVideoId() {
        return vid;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public List<LiveGameInfo> getGames() {
        return gameList;
    }

}
