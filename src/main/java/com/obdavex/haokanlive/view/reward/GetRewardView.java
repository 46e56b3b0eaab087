/*
 * Shows winner banners one user at a time, each sliding in from the left, holding and sliding out
 * to the right. showGetReward resets the list position and binds the first user, then starts the
 * animator set. Each time the set ends, its listener binds the next user and restarts it until
 * every user has been shown. getRewardVisibleCount turns the users still waiting into remaining
 * display time.
 */
package com.obdavex.haokanlive.view.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.GameEndEntity;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.BaseLinearLayout;

import java.util.List;

public class GetRewardView extends BaseLinearLayout {

    private final String TAG = GetRewardView.class.getSimpleName();

    private SimpleDraweeView avatarView;
    private TextView nameTextView, bonusTextView;
    private LinearLayout rewardContainer;

    private AnimatorSet animatorSet;

    private LiveHkFragment fragment;

    private int currentIndex = 0;

    private int remainingCount = 0;

    public GetRewardView(Context context) {
        super(context);
    }

    public GetRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_reward_view;
    }

    @Override
    protected void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        nameTextView = (TextView) findViewById(R.id.tv_name_reward);
        bonusTextView = (TextView) findViewById(R.id.tv_reward_count);
        rewardContainer = (LinearLayout) findViewById(R.id.ll_get_reward);
        initAnimator();
    }

    public void showGetReward(List<GameEndEntity.GameBestUser> list) {
        Log.e(TAG, "showGetReward");
        // Null or empty input returns early and leaves the current state and any running animation
        // untouched.
        if (list == null || list.size() == 0) {
            Log.e(TAG, "vid 为 null");
            return;
        }

        // Resetting to index 0 lets a new list take over from one that is still being shown.
        currentIndex = 0;
        remainingCount = list.size();

        bindUser(list);
        startRewardAnimation(list);
    }

    private void initAnimator() {
        float viewWidth = AppUtils.getScreenWidth(getContext());
        Log.e(TAG, String.valueOf(viewWidth));

        // Slide-in moves translationX from minus dpToPx(200) to half the screen width over 1600 ms
        // and slows at the end. On a 1080 px screen the banner rests at 540.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(rewardContainer, "translationX", -AppUtils.dpToPx(getContext(), 200), 0.5f * viewWidth);
        animator.setDuration(1600);
        animator.setInterpolator(new DecelerateInterpolator());

        // Slide-out holds for 1000 ms, then speeds up over 1400 ms from half width to the screen
        // width plus dpToPx(200).
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(rewardContainer, "translationX", 0.5f * viewWidth, viewWidth + AppUtils.dpToPx(getContext(), 200));
        Log.e(TAG, String.valueOf(getWidth()));
        animator2.setDuration(1400);
        animator2.setInterpolator(new AccelerateInterpolator());
        animator2.setStartDelay(1000);

        animatorSet = new AnimatorSet();

        animatorSet.play(animator2).after(animator);

    }


    private void startRewardAnimation(final List<GameEndEntity.GameBestUser> users) {

        // Listeners are cleared before cancelling. That way the end callback of a cancelled run
        // cannot bind another user from the old list, and each call leaves exactly one listener.
        animatorSet.removeAllListeners();
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardContainer.setVisibility(VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden after each pass; onAnimationStart shows it again when the set restarts
                // for the next user.
                rewardContainer.setVisibility(GONE);
                // show the next user until the list is exhausted
                if (currentIndex < users.size()) {
                    // bindUser advances currentIndex, so with three users the set runs three times
                    // and stops once the index reaches 3.
                    bindUser(users);
                    animatorSet.start();
                }
                Log.e(TAG, String.valueOf(rewardContainer.getVisibility()));
                super.onAnimationEnd(animation);
            }

        });

        animatorSet.start();
    }

    /**
     * Copies only non-empty avatar, nickname and bonus values, so an empty field keeps what the
     * previous user showed. It then advances the index and recounts the users not yet bound.
     * currentIndex must be inside the list when this is called.
     */
    private void bindUser(List<GameEndEntity.GameBestUser> users) {
        if (!TextUtils.isEmpty(users.get(currentIndex).getAvatar())) {
            avatarView.setImageURI(users.get(currentIndex).getAvatar());
        }
        if (!TextUtils.isEmpty(users.get(currentIndex).getNickName())) {
            nameTextView.setText(users.get(currentIndex).getNickName() + " 在游戏中获得了");
        }
        if (!TextUtils.isEmpty(users.get(currentIndex).getBonus())) {
            bonusTextView.setText(users.get(currentIndex).getBonus());
        }
        currentIndex++;
        remainingCount = users.size() - currentIndex;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    public int getRewardVisibleCount() {
        // Sequential child durations plus delays, multiplied by users still waiting.
        long perUser = 0;
        // With the children built in initAnimator, this sums 0 + 1600 and 1000 + 1400, giving 4000
        // ms per user.
        for (Animator child : animatorSet.getChildAnimations()) {
            perUser += child.getStartDelay() + child.getDuration();
        }
        // The result is in milliseconds and counts only users not yet bound. With three users,
        // remainingCount is 2 after the first is bound, which gives 8000.
        return (int) (perUser * remainingCount);
    }
}
