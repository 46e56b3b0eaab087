/*
 * Shows a reward popup with a prize amount and animated diamond images. The constructor inflates
 * the layout and starts every animation right away, so they are already running before show is
 * called. dismiss stops them all again after closing.
 */
package com.obdavex.haokanlive.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.utils.AnimUtils;

public class PrizeDialog extends Dialog {
    private TextView prizeText;
    private Context context;
    private RelativeLayout content;
    private ImageView diamond1;
    private ImageView diamond2;
    private ImageView diamond3;
    private ImageView diamond4;

    public PrizeDialog(Context context) {
        this(context, R.style.JingYu_Theme_ScreenDialog);
    }

    public PrizeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_get_prize_dialog);
        prizeText = (TextView) findViewById(R.id.tv_prize);
        content = (RelativeLayout) findViewById(R.id.rl_content);

        diamond1 = (ImageView) findViewById(R.id.iv_diamonds1);
        diamond2 = (ImageView) findViewById(R.id.iv_diamonds2);
        diamond3 = (ImageView) findViewById(R.id.iv_diamonds3);
        diamond4 = (ImageView) findViewById(R.id.iv_diamonds4);

        startAnimations();
    }

    /**
     * Each view's old animation is cleared before a new one starts. The content bounces between
     * its current translationY and 60 px above it over 1500 ms while its scale pulses between 1.1
     * and 1.2.
     */
    private void startAnimations() {
        content.clearAnimation();
        float y = content.getTranslationY();
        AnimUtils.bounceTranslationY(content, y, y - 60, 1500, 0, new LinearInterpolator());
        AnimUtils.pulseScale(content, 1.1f, 1.2f, 1500, 0, new LinearInterpolator());

        diamond1.clearAnimation();
        diamond2.clearAnimation();
        diamond3.clearAnimation();
        diamond4.clearAnimation();

        // The four diamond calls differ only in their seventh argument, which steps by 100 from
        // 1000 to 1300, so the diamonds' motions are offset from one another.
        AnimUtils.moveAndToggleVisibility(diamond1, 0, 2000, 0, 4000, 1000, 1000, new AccelerateInterpolator());
        AnimUtils.moveAndToggleVisibility(diamond2, 0, 2000, 0, 4000, 1000, 1100, new AccelerateInterpolator());
        AnimUtils.moveAndToggleVisibility(diamond3, 0, 2000, 0, 4000, 1000, 1200, new AccelerateInterpolator());
        AnimUtils.moveAndToggleVisibility(diamond4, 0, 2000, 0, 4000, 1000, 1300, new AccelerateInterpolator());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * The animations are cleared after the window is closed, so back presses, the claim flow and
     * direct calls all stop them the same way.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        content.clearAnimation();
        diamond1.clearAnimation();
        diamond2.clearAnimation();
        diamond3.clearAnimation();
        diamond4.clearAnimation();
    }

    /**
     * The text is built with a plus sign and a fixed suffix, so setPrize("50") shows "+50钻石".
     */
    public void setPrize(String prize) {
        prizeText.setText("+" + prize + "钻石");
    }
}
