/*
 * Spinning-disk betting panel on BaseGameView with the same round flow as the dice view:
 * onGameStart resets stakes and runs a per-second countdown while three tappable images take bets,
 * and setDiskEnd plays the result. The result is two animations started together. One is a
 * four-phase disk spin that lands on an angle chosen for the winner. The other is a six-second
 * pointer swing whose end starts the win flash, followed by balance and win dialogs and a delayed
 * reset. canStart and isReady gate starts and ends, and currentRotation carries the disk's resting
 * angle from one round to the next.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.DiskEndModel;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartModel;

import java.util.Random;

/**
 * 转盘游戏view
 */

public class RoomDiskGameView extends BaseGameView {
    private final String tag = RoomDiskGameView.class.getSimpleName();

    private TextView stakeLeft, stakeCenter, stakeRight;
    private TextView multipleLeft, multipleCenter, multipleRight;
    private TextView countDownText;
    private ImageView animLeft, animCenter, animRight;
    private ImageView insideDisk, pointer, diskAnim;
    /**
     * Win highlight; it is blinked after the spin and hidden again by initChoiceViews.
     */
    private ImageView diskWin;

    private FrameLayout countDownLayout;

    /**
     * Cleared when a countdown starts and restored only when it reaches zero.
     */
    private Boolean canStart = true;

    private DiskEndModel endModel;
    /**
     * Angle in degrees at which the disk rests after the last spin, 0 before any round; spinDisk
     * starts from it and overwrites it with the new end angle.
     */
    private float currentRotation = 0;


    public RoomDiskGameView(Context context) {
        super(context);
    }

    public RoomDiskGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getGameLayout() {
        return R.layout.layout_disk_game;
    }

    @Override
    protected void initGameView() {
        stakeLeft = (TextView) findViewById(R.id.tv_stake_left);
        stakeCenter = (TextView) findViewById(R.id.tv_stake_center);
        stakeRight = (TextView) findViewById(R.id.tv_stake_right);
        animLeft = (ImageView) findViewById(R.id.iv_anim_left);
        animCenter = (ImageView) findViewById(R.id.iv_anim_center);
        animRight = (ImageView) findViewById(R.id.iv_anim_right);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        insideDisk = (ImageView) findViewById(R.id.iv_inside_disk);
        pointer = (ImageView) findViewById(R.id.iv_pointer);
        diskAnim = (ImageView) findViewById(R.id.iv_disk_anim);
        diskWin = (ImageView) findViewById(R.id.iv_disk_win);
        countDownLayout = (FrameLayout) findViewById(R.id.fl_countdown);

        multipleLeft = (TextView) findViewById(R.id.tv_multiple_left);
        multipleCenter = (TextView) findViewById(R.id.tv_multiple_center);
        multipleRight = (TextView) findViewById(R.id.tv_multiple_right);

        // The outer-ring frame animation is started once here through the base class helper.
        startFrameAnimation((ImageView) findViewById(R.id.iv_out_ring_flash));

        // These images are the betting targets; setOnClickListener makes them clickable until
        // setVoteClose(false) runs.
        animLeft.setOnClickListener(this);
        animCenter.setOnClickListener(this);
        animRight.setOnClickListener(this);
    }

    @Override
    protected void setGameMultiple(GameMultipleModel model) {
        // Each label is null-checked before use, but multiples is set regardless and must hold at
        // least three entries.
        multiples = model.getMultiple().get(0);
        if (multipleLeft != null) {
            multipleLeft.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(0)));
        }
        if (multipleCenter != null) {
            multipleCenter.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(1)));
        }
        if (multipleRight != null) {
            multipleRight.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(2)));
        }
    }

    public void onGameStart(GameStartModel model, GameReceiveEntity gameEntity) {
        this.gameEntity = gameEntity;

        long endTime = Long.parseLong(model.getEndTime());
        long startTime = Long.parseLong(model.getBeginTime());
        long serverTime = Long.parseLong(model.getServerTime());
        if (canStart) {
            initChoiceViews();
        }

        // 剩余时间不超过游戏总时长时才开始倒计时
        if (endTime - serverTime <= endTime - startTime) {
            // This uses the same rule as the dice view: it counts down only when serverTime is at
            // least beginTime, and only for a positive countDown.
            countDown = (int) computeCountDown(model.getServerTime(), model.getEndTime());

            if (canStart && countDown > 0) {
                canStart = false;
                isReady = true;
                showCountDown();
                // The first tick repaints the starting number, so a countDown of 5 shows 5, 4, 3,
                // 2, 1, 0 and closes voting about six seconds after start.
                handler.postDelayed(countDownRunnable, 1000);
            }
        }
    }

    public void setDiskEnd(DiskEndModel model) {
        // Betting closes before the readiness check, so a discarded end message still closes
        // voting.
        this.setVoteClose(false);
        if (!isReady) {
            Logger.log(tag, "转盘游戏开始未执行，废弃该结束消息");
            return;
        }

        isReady = false;
        endModel = model;
        // 隐藏倒计时layout
        hideCountDownLayout();
        // 转动转盘和指针
        spinDisk();
        // Disk and pointer start together. The disk's phases add up to 6000 ms, the same as
        // getResultShowDuration, so the pointer's end listener fires as the disk settles.
        spinPointer();
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The sound plays once, on 3; every tick except the last also pulses the number.
            if (countDown == 3) {
                playSound("DiskCountDown.mp3");
            }
            countDownText.setText(String.valueOf(countDown));
            if (countDown == 0) {
                onCountDownEnd();
            } else {
                playScaleAnimation(countDownText, 1.2f);
                if (countDown > 0) {
                    countDown--;
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    private void showCountDown() {
        countDownText.setText(String.valueOf(countDown));
        // hideCountDownLayout resets the layout's translation after sliding it away, so it
        // reappears in its normal place here.
        countDownLayout.setVisibility(VISIBLE);
        setVoteClose(true);
    }

    private void onCountDownEnd() {
        setVoteClose(false);

        // Only the countdown reaching zero restores canStart; setDiskEnd does not.
        canStart = true;
    }

    public void initChoiceViews() {
        stakeLeft.setText("0");
        stakeCenter.setText("0");
        stakeRight.setText("0");

        count1 = 0;
        count2 = 0;
        count3 = 0;

        // Besides zeroing stakes and counters, this hides the previous round's win highlight.
        diskWin.setVisibility(GONE);
        setVoteClose(false);
    }

    /**
     * true makes the three images clickable and opens betting; false closes it.
     */
    private void setVoteClose(Boolean voteOpen) {
        animLeft.setClickable(voteOpen);
        animCenter.setClickable(voteOpen);
        animRight.setClickable(voteOpen);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == animLeft) {
            // Choice ids 1, 2 and 3 pair with the left, center and right stake labels.
            placeBet("1", stakeLeft);
            playScaleAnimation(animLeft, 1.1f);
            playSound("DiskPressed.mp3");
        }
        if (v == animCenter) {
            placeBet("2", stakeCenter);
            playScaleAnimation(animCenter, 1.1f);
            playSound("DiskPressed.mp3");
        }
        if (v == animRight) {
            placeBet("3", stakeRight);
            playScaleAnimation(animRight, 1.1f);
            playSound("DiskPressed.mp3");
        }
    }

    private void spinPointer() {
        // Swings the pointer 50 degrees each way and back to rest over 6000 ms, linearly, so each
        // of the four legs takes 1500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(pointer, ROTATION, 0, -50, 0, 50, 0);
        animator.setDuration(getResultShowDuration());
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The win flash starts when the pointer finishes, not when the disk's own set
                // ends.
                showWinResult();
            }
        });
        animator.start();
    }

    private void spinDisk() {
        // Four 1000 ms phases played in order drive diskAnim's rotation through update listeners.
        // In the last two phases insideDisk follows with a fixed 28-degree offset. For a previous
        // rest of 72 and a new end of 144, the disk goes from 72 to 42, then 42 to 0, then three
        // full turns, then 0 to 144.
        AnimatorSet animatorSet = new AnimatorSet();
        // 动画1，逆时针旋转30度（当前位置为切割点）
        ValueAnimator animator1 = ValueAnimator.ofFloat(currentRotation, currentRotation - 30);
        animator1.setInterpolator(new DecelerateInterpolator());
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                diskAnim.setRotation(currentValue);
                insideDisk.setRotation(currentValue - currentRotation + 28);
            }
        });
        animator1.setDuration(1000);
        // 动画2，旋转回0度
        ValueAnimator animator2 = ValueAnimator.ofFloat(currentRotation - 30, 0);
        animator2.setDuration(1000);
        animator2.setInterpolator(new AccelerateInterpolator());
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                diskAnim.setRotation(currentValue);
                insideDisk.setRotation(currentValue - currentRotation + 28);
            }
        });
        // 动画3，匀速顺时针旋转三圈
        ValueAnimator animator3 = ValueAnimator.ofFloat(0, 360);
        // Two repeats give three turns of 1000 ms each, 3000 ms for this phase.
        animator3.setRepeatCount(2);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setDuration(1000);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                diskAnim.setRotation(currentValue);
                insideDisk.setRotation(currentValue + 28);
            }
        });
        // 动画4，转到结束位置
        currentRotation = getGameEndRotate();
        // Static ofFloat is inherited from ValueAnimator, so this animator has no target; values
        // reach the views only through the listener.
        ValueAnimator animator4 = ObjectAnimator.ofFloat(0, currentRotation);
        animator4.setDuration(1000);
        animator4.setInterpolator(new DecelerateInterpolator());
        animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                diskAnim.setRotation(currentValue);
                insideDisk.setRotation(currentValue + 28);
            }
        });
        // 动画组合
        animatorSet.playSequentially(animator1, animator2, animator3, animator4);
        animatorSet.start();
    }

    private void showWinResult() {
        diskWin.setVisibility(VISIBLE);
        // Alpha runs from 1 to 0 four times and ends at 1, so the highlight blinks four times over
        // 2000 ms and stays fully visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(diskWin, ALPHA, 1f, 0f
                , 1f, 0f, 1f, 0f, 1f, 0f, 1f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(2000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 获取账户余额
                getAccountBalance();
                showWinDialog();
                showAudienceWin();

                // 恢复状态
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reset comes about 11000 ms after the end message: 6000 ms for the
                        // pointer, 2000 ms for the flash and this 3000 ms delay.
                        initChoiceViews();
                    }
                }, 3000);
            }
        });
        animator.start();
    }

    /**
     * Candidate rest angles in degrees for each winner; one is picked at random, so the same
     * winner can land on different positions.
     */
    float[] winner1Angles = new float[]{0, 180};
    float[] winner2Angles = new float[]{36, 108, 216, 288};
    float[] winner3Angles = new float[]{72, 144, 252, 324};

    private float getGameEndRotate() {
        int index;
        float angle = 0f;
        // A winner other than 1, 2 or 3 leaves the angle at 0, and a null winner throws. Each
        // nextInt bound equals its array's length: 2 for winner 1 and 4 for the others.
        if (endModel.getWinner().equals("1")) {
            Random random = new Random();
            index = random.nextInt(2);
            angle = winner1Angles[index];
        } else if (endModel.getWinner().equals("2")) {
            Random random = new Random();
            index = random.nextInt(4);
            angle = winner2Angles[index];
        } else if (endModel.getWinner().equals("3")) {
            Random random = new Random();
            index = random.nextInt(4);
            angle = winner3Angles[index];
        }
        return angle;
    }

    private void hideCountDownLayout() {
        // Slides the layout right by its own width in 300 ms, then hides it and clears the
        // translation so showCountDown can show it in its normal place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(countDownLayout, TRANSLATION_X, 0f, countDownLayout.getWidth());
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countDownLayout.setVisibility(GONE);
                countDownLayout.setTranslationX(0);
            }
        });
        animator.start();
    }

    /**
     * Also used as the pointer swing's duration; it equals the four disk phases added up, 1000 +
     * 1000 + 3000 + 1000.
     */
    public static int getResultShowDuration() {
        return 6000;
    }
}
