/*
 * Full-screen viewer that turns the "file_name" extra into a path with FileUtil.getFilePath and
 * shows the decoded file in a ZoomImageView. onClick simply goes back.
 */
package com.obdavex.haokanlive.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.obdavex.haokanlive.view.widget.ZoomImageView;

public class ImageViewActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ZoomImageView zoomImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request comes before setContentView, which it requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        zoomImageView = (ZoomImageView) findViewById(R.id.ziv_zoom);

        String fileName = getIntent().getStringExtra("file_name");
        String path = FileUtil.getFilePath(fileName);

        // Decodes at full resolution with no sampling, unlike the preview screen.
        zoomImageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }
}
