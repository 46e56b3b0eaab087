/*
 * Shows one avatar image full screen, taken from the avatar_display extra and resolved through
 * ApiClient.coverUrl, with a back control that closes the screen.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;

public class AvatarDisplayActivity extends HkActivity implements View.OnClickListener {

    public static final String TAG = AvatarDisplayActivity.class.getSimpleName();
    private RelativeLayout backLayout;
    private SimpleDraweeView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_display);
        initViews();

        String avatarDisplay = getIntent().getStringExtra("avatar_display");
        // Without the extra, the image view keeps whatever the layout gives it.
        if (avatarDisplay != null) {
            avatarView.setImageURI(ApiClient.coverUrl(avatarDisplay));
        }
        backLayout.setOnClickListener(this);
    }

    private void initViews() {
        backLayout = findView(R.id.rl_head_back);
        avatarView = (SimpleDraweeView) findView(R.id.iv_avatar_display_head);
    }

    @Override
    public void onClick(View view) {
        // Only the back layout is registered as a click source, so this single check covers every
        // click that can reach here.
        if (view == backLayout) {
            finish();
        }
    }

}
