/*
 * Plays one recommended MV in a portrait window that is fullscreen and keeps the screen on.
 * onCreate reads the RecommendMV and a start progress from the intent, takes the MV's first video
 * URL, and mounts MVDetailFragment. The fragment gets the URL and the MV back through the
 * MVHostCallback getters, and this activity forwards later orientation requests to it.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.MVDetailFragment;
import com.obdavex.haokanlive.model.RecommendMV;

public class MVDetailActivity extends HkActivity implements MVDetailFragment.MVHostCallback {


    private MVDetailFragment detailFragment;
    private String videoUrl;
    private RecommendMV mv;

    //播放进度
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called directly to fix the starting orientation to portrait while the fragment
        // doesn't exist yet.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mvdetail);

        Intent intent = getIntent();
        if (intent != null) {
            mv = (RecommendMV) intent.getSerializableExtra("mv_args");

            // Defaults to 0 when the intent has no progress extra.
            progress = intent.getIntExtra("progress", 0);

            // Only the first entry of video_url is used, so the list must have at least one URL.
            videoUrl = mv.video_url.get(0);

            Log.e("TAG", "mUrl:" + videoUrl);
        }


        detailFragment = MVDetailFragment.newInstance();
        getSupportFragmentTransaction().replace(R.id.container, detailFragment, MVDetailFragment.TAG).commit();


    }

    /**
     * Each orientation request made after the fragment exists is passed on to it, so its layout
     * can follow the change.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        if (detailFragment != null) {
            detailFragment.onOrientationChanged(requestedOrientation);
        }
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public RecommendMV getMVInfo() {
        return mv;
    }
}
