/*
 * Full-screen host for uploading a video; it passes the path from the intent to a new
 * UploadVideoFragment.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.UploadVideoFragment;

public class UploadVideoActivity extends HkActivity {
    public static final String TAG = UploadVideoActivity.class.getSimpleName();

    private String videoPath;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so the title and window flags
        // are set before super.onCreate and setContentView. FLAG_KEEP_SCREEN_ON keeps the display
        // awake while this window is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        videoPath = getIntent().getStringExtra("upload_video_path");

        showUploadFragment();
    }

    private void showUploadFragment() {
        FragmentTransaction transaction = getSupportFragmentTransaction();
        UploadVideoFragment fragment = UploadVideoFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("upload_video_path", videoPath);
        fragment.setArguments(args);

        // The four animations are, in order, enter and exit for this replace, then pop-enter and
        // pop-exit.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
            R.anim.abc_fade_in, R.anim.slide_out_right)
            .replace(R.id.container, fragment, UploadVideoFragment.TAG);
        transaction.commit();
    }
}
