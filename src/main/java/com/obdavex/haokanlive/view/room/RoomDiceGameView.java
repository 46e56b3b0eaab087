/*
 * Dice betting panel for a live room, built on BaseGameView, which holds the inherited countdown,
 * bet counters, handler and sound helpers. onGameStart resets the stake area and starts a
 * once-per-second countdown, during which the three vote areas take bets. setDiceGameEnd then
 * passes the rolled points to a FlashEnterListener and, on timers, shows balance and win dialogs
 * and resets the stake area. canStart and isReady gate this order: a new start is taken only after
 * the previous countdown reached zero, and an end message is dropped unless a start armed it.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.DiceEndModel;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartModel;
import com.obdavex.haokanlive.view.widget.DiceFlashLampView;

/**
 * 筛子游戏view
 */

public class RoomDiceGameView extends BaseGameView {
    private final String tag = RoomDiceGameView.class.getSimpleName();

    private ImageView flashLamp;
    private TextView stakeLeft, stakeCenter, stakeRight;
    private TextView multipleLeft, multipleCenter, multipleRight;
    private TextView countDownText;

    private LinearLayout voteLayout1, voteLayout2, voteLayout3;

    /**
     * Cleared when a countdown starts and set again only when it reaches zero, so a start message
     * during a running countdown neither resets stakes nor starts a second timer.
     */
    private Boolean canStart = true;


    private FlashEnterListener flashListener;
    /**
     * Holds the latest accepted end message; showResult reads its points.
     */
    private DiceEndModel endModel;

    public RoomDiceGameView(Context context) {
        super(context);
    }

    public RoomDiceGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getGameLayout() {
        return R.layout.layout_dice_game;
    }

    @Override
    protected void initGameView() {
        stakeLeft = (TextView) findViewById(R.id.tv_stake_left);
        stakeCenter = (TextView) findViewById(R.id.tv_stake_center);
        stakeRight = (TextView) findViewById(R.id.tv_stake_right);
        voteLayout1 = (LinearLayout) findViewById(R.id.ll_vote_1);
        voteLayout2 = (LinearLayout) findViewById(R.id.ll_vote_2);
        voteLayout3 = (LinearLayout) findViewById(R.id.ll_vote_3);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        flashLamp = (ImageView) findViewById(R.id.iv_flash_lamp);

        multipleLeft = (TextView) findViewById(R.id.tv_multiple_left);
        multipleCenter = (TextView) findViewById(R.id.tv_multiple_center);
        multipleRight = (TextView) findViewById(R.id.tv_multiple_right);

        // The cast requires the layout's flash lamp drawable to be an AnimationDrawable.
        startFlashAnimation();

        // setOnClickListener also makes these layouts clickable; setVoteClose later opens and
        // closes betting by toggling that clickability.
        voteLayout1.setOnClickListener(this);
        voteLayout2.setOnClickListener(this);
        voteLayout3.setOnClickListener(this);
    }

    @Override
    protected void setGameMultiple(GameMultipleModel model) {
        // Only the first multiple list is used, and it must hold at least three entries, one for
        // each stake area from left to right.
        multiples = model.getMultiple().get(0);

        multipleLeft.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(0)));
        multipleCenter.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(1)));
        multipleRight.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(2)));
    }

    public void onGameStart(GameStartModel model, GameReceiveEntity gameEntity) {
        this.gameEntity = gameEntity;
        // A value that does not parse throws NumberFormatException out of this method, after
        // gameEntity is already stored.
        long endTime = Long.parseLong(model.getEndTime());
        long startTime = Long.parseLong(model.getBeginTime());
        long serverTime = Long.parseLong(model.getServerTime());
        // The stake area is reset only when no countdown is running.
        if (canStart) {
            initChoiceViews();
        }

        // 剩余时间不超过游戏总时长时才开始倒计时
        if (endTime - serverTime <= endTime - startTime) {
            // The guarding check reduces to serverTime >= beginTime. For begin 100, end 130 and
            // server 110 it compares 20 with 30 and counts down; at server 90 it compares 40 with
            // 30 and skips. A countDown of zero or less never starts the timer.
            countDown = (int) computeCountDown(model.getServerTime(), model.getEndTime());

            if (canStart && countDown > 0) {
                canStart = false;
                isReady = true;
                showCountDown();
                // The first tick comes a second later and repaints the same number, so for
                // countDown 5 the ticks show 5, 4, 3, 2, 1, 0, and voting closes about six seconds
                // after start.
                handler.postDelayed(countDownRunnable, 1000);
            }
        }
    }

    public void setDiceGameEnd(DiceEndModel model) {
        // Voting closes even when the message is then discarded.
        setVoteClose(false);

        if (!isReady) {
            Logger.log(tag, "筛子游戏开始未执行，废弃该结束消息");
            return;
        }

        // Clearing isReady makes a repeated end message for the same round be dropped.
        isReady = false;
        this.endModel = model;
        countDownText.setVisibility(GONE);
        showResult();
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The sound plays once, on the tick that shows 3.
            if (countDown == 3) {
                playSound("DiskCountDown.mp3");
            }

            countDownText.setText(String.valueOf(countDown));
            // At zero the runnable stops reposting itself; a negative value neither reposts nor
            // ends the round.
            if (countDown == 0) {
                onCountDownEnd();
            } else if (countDown > 0) {
                countDown--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void showCountDown() {
        countDownText.setText(String.valueOf(countDown));
        countDownText.setVisibility(VISIBLE);
        setVoteClose(true);
    }

    private void onCountDownEnd() {
        setVoteClose(false);

        // Only here is canStart restored, so the next onGameStart can reset the stakes and count
        // down again; an end message does not restore it.
        canStart = true;
    }

    /**
     * The argument is the open state: true makes all three vote areas clickable and accepts bets,
     * false rejects them.
     */
    private void setVoteClose(Boolean voteOpen) {
        voteLayout1.setClickable(voteOpen);
        voteLayout2.setClickable(voteOpen);
        voteLayout3.setClickable(voteOpen);
    }

    /**
     * Runs on a fresh start and 8500 ms after a result; it zeroes both the shown stakes and the
     * inherited counters so the two stay in step.
     */
    public void initChoiceViews() {
        stakeLeft.setText("0");
        stakeCenter.setText("0");
        stakeRight.setText("0");

        count1 = 0;
        count2 = 0;
        count3 = 0;

        countDownText.setVisibility(GONE);
        setVoteClose(false);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the checks below match only the three vote
        // areas.
        super.onClick(v);
        if (v == voteLayout1) {
            // Choice ids 1, 2 and 3 pair with the left, center and right stake labels, which
            // placeBet receives.
            placeBet("1", stakeLeft);
            playScaleAnimation(stakeLeft, 1.2f);
            playSound("DiskPressed.mp3");
        }
        if (v == voteLayout2) {
            placeBet("2", stakeCenter);
            playScaleAnimation(stakeCenter, 1.2f);
            playSound("DiskPressed.mp3");
        }
        if (v == voteLayout3) {
            placeBet("3", stakeRight);
            playScaleAnimation(stakeRight, 1.2f);
            playSound("DiskPressed.mp3");
        }
    }

    private void startFlashAnimation() {
        ((AnimationDrawable) flashLamp.getDrawable()).start();
    }

    private void stopFlashAnimation() {
        ((AnimationDrawable) flashLamp.getDrawable()).stop();
    }

    private void showResult() {
        if (flashListener != null) {
            // The listener gets the points first; the balance and win dialogs wait for
            // DiceFlashLampView's result duration.
            flashListener.onResult(endModel.getPoints());
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAccountBalance();
                showWinDialog();
                showAudienceWin();
            }
        }, DiceFlashLampView.getResultShowDuration());

        // 延迟重置选择区
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This reset is timed from the end message at a fixed 8500 ms, independent of the
                // flash duration used above.
                initChoiceViews();
            }
        }, 8500);
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();

        // Stops the lamp animation started in initGameView.
        stopFlashAnimation();
    }

    public void setOnFlashEnterListener(FlashEnterListener listener) {
        this.flashListener = listener;
    }

    /**
     * Package-private callback; a listener set through setOnFlashEnterListener receives the end
     * model's points as a string.
     */
    interface FlashEnterListener {
        void onResult(String result);
    }
}
