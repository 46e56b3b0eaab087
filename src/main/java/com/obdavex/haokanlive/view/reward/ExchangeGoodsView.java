/*
 * Builds a two-stage slide for a banner about a user's goods exchange: the container enters from
 * past the left edge, holds, then leaves past the right edge. initViews looks up the child views,
 * builds the animator set that targets exchangeContainer, and creates an empty queue of
 * UserExchangeModel items. onDestroy finishes the set if it is still running when the host tears
 * down.
 */
package com.obdavex.haokanlive.view.reward;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.UserExchangeModel;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.BaseLinearLayout;

import java.util.LinkedList;
import java.util.Queue;

public class ExchangeGoodsView extends BaseLinearLayout {

    private final String TAG = ExchangeGoodsView.class.getSimpleName();

    private SimpleDraweeView avatarView, goodsImageView;
    private TextView headTextView, contentTextView, levelTextView;
    private FrameLayout exchangeContainer;

    private LiveHkFragment fragment;

    private AnimatorSet animatorSet;

    private Queue<UserExchangeModel> queue;


    public ExchangeGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        goodsImageView = (SimpleDraweeView) findViewById(R.id.sdv_exchange_goods);
        headTextView = (TextView) findViewById(R.id.tv_exchange_head);
        contentTextView = (TextView) findViewById(R.id.tv_exchange_content);
        exchangeContainer = (FrameLayout) findViewById(R.id.fl_exchange_view);
        levelTextView = (TextView) findViewById(R.id.tv_user_level);
        // This call must come after the findViewById calls, because the animators take
        // exchangeContainer as their target when they are built.
        initAnimator();

        queue = new LinkedList<>();

    }


    private void initAnimator() {
        float viewWidth = AppUtils.getScreenWidth(getContext());
        Log.e(TAG, String.valueOf(viewWidth));

        // Slide-in moves translationX from minus dpToPx(300) to one fifth of the screen width over
        // 1200 ms and slows at the end. On a 1080 px screen it stops at 216.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(exchangeContainer, "translationX", -AppUtils.dpToPx(getContext(), 300), 0.2f * viewWidth);
        animator.setDuration(1200);
        animator.setInterpolator(new DecelerateInterpolator());

        // Slide-out starts where slide-in stops, waits 1000 ms, then speeds up over 1800 ms to the
        // screen width plus dpToPx(300), well past the right edge.
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(exchangeContainer, "translationX", 0.2f * viewWidth, viewWidth + AppUtils.dpToPx(getContext(), 300));
        Log.e(TAG, String.valueOf(getWidth()));
        animator2.setDuration(1800);
        animator2.setInterpolator(new AccelerateInterpolator());
        animator2.setStartDelay(1000);

        animatorSet = new AnimatorSet();

        // Runs the slide-out only after the slide-in ends, about 4000 ms in all.
        animatorSet.play(animator2).after(animator);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_exchange_view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet = null;
        }
    }
}
