/*
 * Shows the about screen: a fixed title, a version line built from the application's version name,
 * and a logo that is swapped for a channel logo when the application reports a sale channel.
 * onCreate inflates the layout, caches the views in initViews, then registers this activity as the
 * click listener on four views. onClick routes each click to closing, opening the bundled terms
 * page in BrowserActivity, opening FeedBackActivity, or stacking AboutFragment over the content.
 */
package com.obdavex.haokanlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AboutFragment;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

public class AboutUsActivity extends HkActivity implements View.OnClickListener, AboutFragment.AboutListener {

    public static final String TAG = SettingActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout agreementLayout;
    private RelativeLayout contactLayout;
    private TextViewWithFont versionText;
    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        // initViews must run first, because versionText stays null until it is looked up there.
        versionText.setText("版本号：" + HkApplication.getInstance().getVersionName());

        backLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_head_back);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        agreementLayout = (RelativeLayout) findViewById(R.id.rl_about_agreement);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_about_contact);
        versionText = findView(R.id.tv_version_number);
        logoView = findView(R.id.iv_about_logo);

        // The channel check runs after logoView is cached, since showChannelLogo writes into it;
        // without a sale channel the layout's own logo image stays.
        if (HkApplication.getInstance().isSaleChannel()) {
            showChannelLogo(HkApplication.getInstance().getChannelName());
        }

        titleView.setText("关于我们");
    }

    /**
     * The drawable is chosen by AppUtils from the channel name alone; nothing else about the logo
     * view changes.
     */
    private void showChannelLogo(String channelName){
        logoView.setImageResource(AppUtils.getChannelLogoRes(channelName));
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the cached fields. Only the four views registered
        // in onCreate reach this method.
        if (view == backLayout) {
            finish();
        } else if (view == agreementLayout) {
            Intent intent = new Intent();
            intent.setClass(getActivityContext(), BrowserActivity.class);
            intent.putExtra("extra-args-title", "用户许可及服务协议");
            intent.putExtra("extra-args-url", "file:///android_asset/term.html");
            startActivity(intent);
        } else if (view == contactLayout) {
            Intent intent = new Intent(getActivityContext(), FeedBackActivity.class);
            startActivity(intent);
        } else if (view == logoView) {
            // The about page opens over this screen; its back button pops it.
            getSupportFragmentTransaction().add(android.R.id.content, new AboutFragment()).addToBackStack(null).commit();
        }
    }
}
