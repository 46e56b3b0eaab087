/*
 * Runs one round of a three-team card betting game inside a live room, from countdown to result.
 * startGame either waits 4500 ms for the previous round's images to leave or begins at once.
 * beginCountdown then either starts countdownTask directly or plays an intro animation whose end
 * starts the same task. showGameResult re-arms canStart and schedules gameStartTask to reset the
 * table. Only if a round was started does it reveal the three card views in STEP_DELAY steps,
 * highlight the winner, play a sound, refetch the balance and show dialogs. The account balance
 * decides which chip buttons are clickable and drops locally on each placed bet.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.fragment.AllDayWinDialog;
import com.obdavex.haokanlive.fragment.DialogAudienceWinFragment;
import com.obdavex.haokanlive.fragment.DialogWinFragment;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.AudienceWinModel;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AnimUtils2;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomGameView extends BaseRelativeLayout implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        GameCardView1.GameCardView1Callback,
        GameCardView2.GameCardView2Callback,
        GameCardView3.GameCardView3Callback {

    private final String logTag = "RoomGameView";

    /**
     * Team 1's overlay, image and card view; teams 2 and 3 follow the same pattern, and team n
     * matches queue id "n" and scores slice n in showGameResult.
     */
    private View partyView1;
    private ImageView niuXingImage;
    private GameCardView1 cardView1;

    private View partyView2;
    private ImageView niuQiuImage;
    private GameCardView2 cardView2;

    private View partyView3;
    private ImageView niuZaiImage;
    private GameCardView3 cardView3;


    private TextView beginTimeText;
    private TextView gameStatusText;

    private TextView chargeNumText;

    private RadioGroup valueGroup;
    private RadioButton value1Button;
    private RadioButton value2Button;
    private RadioButton value3Button;
    private RadioButton value4Button;

    private TextView tipChargeText;
    private ImageView historyImage;

    /**
     * Chip amount used for a bet: 10, 100, 1000 or 10000 from the radio group, or 0 after
     * updateValueButtons finds it above the balance.
     */
    private int selectedValue;
    /**
     * Whole-number balance, parsed from the server and lowered locally by onBetPlaced until the
     * next fetchBalance replaces it.
     */
    private int account;

    /**
     * Latest balance request; a new fetch cancels the previous one, and cancelAnimations cancels
     * it too.
     */
    private Request request;
    private LiveHkFragment fragment;
    private MediaPlayer mediaPlayer;
    // 存放中奖列表
    private ArrayList<AudienceWinModel> audienceList;
    private RoomGiftPageSheetView giftPageView;

    /**
     * Set by enableAllDayMode and never cleared in this class; it only picks which win dialog
     * showWinDialog shows.
     */
    private boolean allDayMode;

    /**
     * Cleared when a countdown is started and set back by showGameResult, so only one start per
     * result is honoured.
     */
    private boolean canStart = true;
    /**
     * True from a started countdown until the matching showGameResult consumes it; a result
     * arriving while false is dropped.
     */
    protected boolean gameStarted = false; // 游戏是否开始

    /**
     * initListeners only registers when cardView1 is bound, so it depends on the base class having
     * called initViews before this point.
     */
    public RoomGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
        initScaleAnimators();

    }

    public RoomGameView(Context context) {
        super(context);
        initListeners();
        initScaleAnimators();
    }

    /**
     * Builds two pulse animators (1 to 0.9 to 1 over SCALE_DURATION, repeated 15 times, so 16
     * plays). Each update listener copies the animated value to both scaleX and scaleY of its
     * image, so the image shrinks evenly; gameStartTask starts them and startGame ends them.
     */
    private void initScaleAnimators() {
        niuXingAnimator = ObjectAnimator.ofFloat(niuXingImage, View.SCALE_X, 1, 0.9f, 1);
        niuXingAnimator.setDuration(AnimUtils2.SCALE_DURATION);
        niuXingAnimator.setRepeatCount(15);
        niuXingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                niuXingImage.setScaleX(value);
                niuXingImage.setScaleY(value);
            }
        });
        niuZaiAnimator = ObjectAnimator.ofFloat(niuXingImage, View.SCALE_X, 1, 0.9f, 1);
        niuZaiAnimator.setDuration(AnimUtils2.SCALE_DURATION);
        niuZaiAnimator.setRepeatCount(15);
        niuZaiAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                niuZaiImage.setScaleX(value);
                niuZaiImage.setScaleY(value);
            }
        });
    }

    /**
     * fetchBalance does nothing while fragment is null, so setting the fragment is what triggers
     * the first balance load.
     */
    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
        // 获取余额
        fetchBalance();
    }

    public void setGiftPageView(RoomGiftPageSheetView giftPageView) {
        this.giftPageView = giftPageView;
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    /**
     * A visible niuQiuImage means the previous round's images are still on screen. They are first
     * sent out left, right and centre, and the status text slides past the right screen edge,
     * before counting begins.
     */
    public void startGame(final long curTime, long delayTime, final long startTime) {

        if (niuQiuImage.getVisibility() == VISIBLE) {
            if (niuXingAnimator != null) {
                niuXingAnimator.end();
            }
            if (niuZaiAnimator != null) {
                niuZaiAnimator.end();
            }
            AnimUtils2.exitLeft(niuXingImage, niuXingImage.getX(), niuXingImage.getY());
            AnimUtils2.exitRight(niuZaiImage, niuZaiImage.getX(), niuZaiImage.getY());
            AnimUtils2.exitCenter(niuQiuImage);
            // 将停留在桌面的游戏结果赶出
            AnimUtils2.slideOut(gameStatusText, gameStatusText.getX(),
                    (AppUtils.getScreenWidth(HkApplication.getInstance())) + gameStatusText.getWidth());

            // Posted on the view rather than on gameHandler, so clearing gameHandler in
            // cancelAnimations does not remove this delayed start.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginCountdown(curTime, delayTime, startTime);

                }
            }, 4500L);

        } else {
            beginCountdown(curTime, delayTime, startTime);
        }

    }
    /**
     * Both counts are the remaining time minus 2, floored at 0, and countdownTask lowers countDown
     * once a second. Example: startTime 100, delayTime 80, curTime 85 gives countDown 18 and
     * otherCountDown 13; 18 is not below 13, so the intro animation path runs. With delayTime 90,
     * countDown is 8, below 13, so the countdown shows at once.
     */
    private void beginCountdown(final long curTime, long delayTime, final long startTime) {
        playBeginSound();
        gameStatusText.setText("开始支持");
        // The start text is hidden again after 2000 ms through gameHandler, so cancelAnimations
        // also removes this hide.
        gameHandler.postDelayed(hideStatusTask, 2000);
        countDown = Math.max(startTime - delayTime - 2, 0);
        otherCountDown = Math.max(startTime - curTime - 2,0);
        if(countDown < otherCountDown) {
            // canStart makes a second start message ignored until showGameResult sets it back to
            // true. This keeps two countdowns from being posted on gameHandler at the same time.
            if(canStart) {
                canStart = false;
                // Both branches set gameStarted, and showGameResult drops the result while
                // gameStarted is false.
                gameStarted = true;
                // Direct path: skips the intro animation and starts countdownTask from
                // showCountdownLayout.
                showCountdownLayout();
            }
        } else {
            if(canStart) {
                canStart = false;
                gameStarted = true;
                Log.e(logTag, "出现" + System.currentTimeMillis());
                // Intro path: the images must be visible and the card views hidden before
                // playNiuAnimations runs. Its end listener swaps them back and starts
                // countdownTask, so both paths reach the same countdown.
                niuXingImage.setVisibility(VISIBLE);
                niuQiuImage.setVisibility(VISIBLE);
                niuZaiImage.setVisibility(VISIBLE);
                cardView1.setVisibility(GONE);
                cardView2.setVisibility(GONE);
                cardView3.setVisibility(GONE);
                // The 10 ms delay queues the animation behind the visibility changes just made.
                gameHandler.postDelayed(showAnimTask, 10);
            }
        }
    }


    /**
     * Pulse animators built once in initScaleAnimators and reused every round.
     */
    private ObjectAnimator niuXingAnimator;
    private ObjectAnimator niuZaiAnimator;

    /**
     * Resets the table for the next round. It clears the results, hides the card views, shows the
     * three images pulsing, restores normal card backgrounds and makes the party overlays
     * transparent again, which undoes highlightCards. showGameResult posts it after 16 steps, and
     * setCurrentGamestatus after 10 ms.
     */
    private Runnable gameStartTask = new Runnable() {
        @Override
        public void run() {
            // 清理上一轮的数据（结果显示，卡牌显示情况）
            // 游戏结果
            cardView1.hideGameResult();
            cardView2.hideGameResult();
            cardView3.hideGameResult();
            // 卡片显示
            cardView1.setVisibility(GONE);
            cardView2.setVisibility(GONE);
            cardView3.setVisibility(GONE);

            niuXingImage.setVisibility(VISIBLE);
            niuQiuImage.setVisibility(VISIBLE);
            niuZaiImage.setVisibility(VISIBLE);

            niuXingAnimator.start();
            niuZaiAnimator.start();

            cardView1.showNormalBackground();
            cardView2.showNormalBackground();
            cardView3.showNormalBackground();
            partyView1.setBackgroundColor(Color.parseColor("#00000000"));
            partyView2.setBackgroundColor(Color.parseColor("#00000000"));
            partyView3.setBackgroundColor(Color.parseColor("#00000000"));
            // 准备进入游戏
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimUtils2.resetAnimation(gameStatusText);
                    gameStatusText.setVisibility(VISIBLE);
                    gameStatusText.setText("比赛即将开始，请稍后");
                    AnimUtils2.playEnterAnimation(gameStatusText);
                }
            }, 500L);
        }
    };

    /**
     * Wraps playNiuAnimations so beginCountdown can post it on gameHandler, where cancelAnimations
     * can remove it.
     */
    private Runnable showAnimTask = new Runnable() {
        @Override
        public void run() {
            playNiuAnimations();
        }
    };

    /**
     * Runs once per second through gameHandler until countDown reaches 0. It shows the current value
     * first and decrements after, so the text goes N, N-1, …, 0.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            beginTimeText.setText(String.valueOf(countDown));
            // 开始执行动画
            if (countDown <= 0) {
                gameStatusText.setVisibility(VISIBLE);
                gameStatusText.setText("揭晓结果");
                AnimUtils2.playResultAnimation(gameStatusText,
                        0F,
                        -AppUtils.dpToPx(context, 50F),
                        AppUtils.getScreenWidth(getContext()));
            }

            // Betting is locked one tick before 0. Example: countDown 3 shows 3, 2, 1 (betting
            // locked), 0 (reveal text). A countdown that starts at 0 never passes 1, so this lock
            // is skipped.
            if (countDown == 1) {
                cardView1.disableBetting();
                cardView2.disableBetting();
                cardView3.disableBetting();
            }

            // Re-posting stops at 0, so the task ends by itself. cancelAnimations also clears it
            // by removing everything posted on gameHandler.
            if (countDown > 0) {
                countDown--;
                gameHandler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Posted 2000 ms after the start text appears; it hides gameStatusText whatever it shows by
     * then.
     */
    Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            gameStatusText.setVisibility(GONE);
        }
    };

    /**
     * Created with no Looper argument, so it runs on the thread that builds the view. All round
     * steps go through it so removeCallbacksAndMessages(null) can stop them together.
     */
    private Handler gameHandler = new Handler();

    /**
     * countDown is read by countdownTask and getCountDownText; otherCountDown is only used for the
     * path choice in beginCountdown.
     */
    private long countDown;
    private long otherCountDown;

    /**
     * Swaps the images for the card views with their cards hidden, shows the starting count and
     * clears leftover animations, then starts countdownTask after 10 ms. countDown is already
     * floored at 0, so the first branch only shows "0".
     */
    private void showCountdownLayout() {
        niuXingImage.setVisibility(GONE);
        niuQiuImage.setVisibility(GONE);
        niuZaiImage.setVisibility(GONE);

        cardView1.setVisibility(VISIBLE);
        cardView1.hideCards();
        cardView2.setVisibility(VISIBLE);
        cardView2.hideCards();
        cardView3.setVisibility(VISIBLE);
        cardView3.hideCards();

        if (countDown <= 0) {
            beginTimeText.setText("0");
        } else {
            beginTimeText.setText(countDown + "");
        }
        beginTimeText.setVisibility(VISIBLE);

        AnimUtils2.resetAnimation(niuXingImage);
        AnimUtils2.resetAnimation(niuZaiImage);
        AnimUtils2.resetAnimation(gameStatusText);

        gameHandler.postDelayed(countdownTask, 10);
    }

    /**
     * Plays the same niu_scale animator on each image, pivoted at its bottom-left, bottom-centre
     * and bottom-right so the three grow from the table edge outward. Only the left image's
     * animator has a listener, so its end alone drives the switch to the countdown.
     */
    private void playNiuAnimations() {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.niu_scale);
        niuXingImage.setPivotX(0f);
        niuXingImage.setPivotY(niuXingImage.getHeight());
        niuXingImage.invalidate();
        animator.setTarget(niuXingImage);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e(logTag, "开始动画" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 结束之后将除当前时间下注量，以外的都隐藏
                niuXingImage.setVisibility(GONE);
                niuQiuImage.setVisibility(GONE);
                niuZaiImage.setVisibility(GONE);

                cardView1.setVisibility(VISIBLE);
                cardView1.hideCards();
                cardView2.setVisibility(VISIBLE);
                cardView2.hideCards();
                cardView3.setVisibility(VISIBLE);
                cardView3.hideCards();
                beginTimeText.setVisibility(VISIBLE);

                //恢复初始状态
                playScaleAnimation(niuXingImage,R.animator.niu_normal_scale);
                playScaleAnimation(niuQiuImage,R.animator.niu_normal_scale);
                playScaleAnimation(niuZaiImage,R.animator.niu_normal_scale);

                // countDown was set in beginCountdown before the animation and is not lowered for
                // the time the animation took.
                beginTimeText.setText("" + countDown);
                beginTimeText.setVisibility(VISIBLE);

                gameHandler.postDelayed(countdownTask, 10);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.niu_scale);
        niuQiuImage.setPivotX(niuQiuImage.getWidth() / 2);
        niuQiuImage.setPivotY(niuQiuImage.getHeight());
        niuQiuImage.invalidate();
        animator.setTarget(niuQiuImage);
        animator.start();

        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.niu_scale);
        niuZaiImage.setPivotX(niuZaiImage.getWidth());
        niuZaiImage.setPivotY(niuZaiImage.getHeight());
        niuZaiImage.invalidate();
        animator.setTarget(niuZaiImage);
        animator.start();

    }

    /**
     * 恢复状态动画
     */
    private void playScaleAnimation(ImageView imageView, int resAnim){
        Animator animator;
        animator = AnimatorInflater.loadAnimator(getContext(),resAnim );
        imageView.setPivotX(0f);
        imageView.setPivotY(niuXingImage.getHeight());
        imageView.invalidate();
        animator.setTarget(imageView);
        animator.start();
    }

    /**
     * Stops every pending task on gameHandler (countdown, reveal steps, status hide). It also frees
     * the player and cancels any balance request still in flight.
     */
    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        gameHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // Released and nulled so the next play*Sound call builds a fresh player instead of
            // resetting a released one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (request != null) {
            // Nulling lets a later fetchBalance start clean without cancelling this request a
            // second time.
            request.cancel();
            request = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Binds all children of layout_room_game_view; the game fields stay null until this runs.
     */
    @Override
    protected void initViews() {
        partyView1 = findViewById(R.id.view_party1);
        niuXingImage = (ImageView) findViewById(R.id.iv_niu_xing1);
        cardView1 = (GameCardView1) findViewById(R.id.game_card_view1);

        partyView2 = findViewById(R.id.view_party2);
        niuQiuImage = (ImageView) findViewById(R.id.iv_niu_qiu2);
        cardView2 = (GameCardView2) findViewById(R.id.game_card_view2);

        partyView3 = findViewById(R.id.view_party3);
        niuZaiImage = (ImageView) findViewById(R.id.iv_niu_zai3);
        cardView3 = (GameCardView3) findViewById(R.id.game_card_view3);

        beginTimeText = (TextView) findViewById(R.id.tv_begin_time);
        gameStatusText = (TextView) findViewById(R.id.tv_game_status);

        chargeNumText = (TextView) findViewById(R.id.tv_charge_num);

        valueGroup = (RadioGroup) findViewById(R.id.rg_value);
        value1Button = (RadioButton) findViewById(R.id.rb_value1);
        value2Button = (RadioButton) findViewById(R.id.rb_value2);
        value3Button = (RadioButton) findViewById(R.id.rb_value3);
        value4Button = (RadioButton) findViewById(R.id.rb_value4);

        tipChargeText = (TextView) findViewById(R.id.tv_tip_charge);
        historyImage = (ImageView) findViewById(R.id.iv_history);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_game_view;
    }

    /**
     * The null check skips registration when the views are not bound yet; cardView1 stands in for
     * all the other views.
     */
    private void initListeners() {
        if (cardView1 != null) {
            cardView1.setCallback(this);
            cardView2.setCallback(this);
            cardView3.setCallback(this);
            valueGroup.setOnCheckedChangeListener(this);
            tipChargeText.setOnClickListener(this);
            historyImage.setOnClickListener(this);
        }
    }

    /**
     * Maps the checked radio id to a chip amount; unknown ids leave selectedValue as it was.
     * setSelected(false) clears the highlight that updateValueButtons gives the 10 chip as
     * default.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        value1Button.setSelected(false);
        switch (checkedId) {
            case R.id.rb_value1:
                selectedValue = 10;
                break;
            case R.id.rb_value2:
                selectedValue = 100;
                break;
            case R.id.rb_value3:
                selectedValue = 1000;
                break;
            case R.id.rb_value4:
                selectedValue = 10000;
                break;

        }
    }

    /**
     * Keeps only one balance request in flight by cancelling the previous one before storing the
     * new one in request. Success with state 0 updates the shown text, account, chip buttons and
     * the fragment's balance; any other state shows a toast and clears request through onError.
     */
    private void fetchBalance() {
        if (fragment != null) {
            if (request != null) {
                request.cancel();
            }
            ApiClient.addRequest(request = ApiClient.getInstance().accountBalance(
                    HkApplication.getInstance().getCurrentUserId(),
                    new ApiCallback<JSONObject>() {
                        @Override
                        public void onError(VolleyError error) {
                            // Cancels and forgets the request so request no longer points at a
                            // finished call.
                            if (request != null) {
                                request.cancel();
                                request = null;
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // A missing state reads as 0, the success case.
                            int state = response.optInt("state");
                            if (state == 0) {
                                Balance balance = (Balance) AppUtils.parseJson(
                                        response.optString("data"), Balance.class);
                                if (balance != null) {
                                    // balance.account must be a numeric string; a decimal value is
                                    // truncated and a too-large one capped. The same text is shown
                                    // as received while the parsed value drives the chip limits.
                                    account = (int) Double.parseDouble(balance.account);
                                    chargeNumText.setText(balance.account);
                                    // Passing true re-checks the 10 chip as the default after each
                                    // fetch, when the balance allows it.
                                    updateValueButtons(true);
                                    if (fragment != null) {
                                        fragment.showBalance(balance.account);
                                    }
                                }
                            } else {
                                String msg = ErrorMessages.getErrorMessage(state, null);
                                CustomToast.makeText(getContext(), msg, 2000).show();
                                // Reuses the error path only to clear request; the toast above is
                                // the only message shown.
                                onError(null);
                            }

                        }
                    }
            ));
        }
    }

    /**
     * Changes only the shown text; account and the chip limits keep their last fetched or
     * bet-adjusted value.
     */
    public void setMoney(String money) {
        if (chargeNumText != null) {
            chargeNumText.setText(money);
        }
    }

    /**
     * Greys and disables each chip the balance cannot cover and drops a selection above the
     * balance. Example: account 350 with selectedValue 1000 sets selectedValue to 0, keeps 10 and
     * 100 enabled and greys 1000 and 10000. With selectDefault, the 10 chip is then checked,
     * giving 10.
     */
    private void updateValueButtons(boolean selectDefault) {
        if (selectedValue > account) {
            selectedValue = 0;
        }
        if (account >= 10) {
            value1Button.setBackgroundResource(R.drawable.bg_value_select1);
            value1Button.setClickable(true);
            if (selectDefault) {
                value1Button.setChecked(true);
                selectedValue = 10;
                // Must follow setChecked, because setChecked fires onCheckedChanged, which clears
                // this highlight.
                value1Button.setSelected(true);
            }
        } else {
            value1Button.setBackgroundResource(R.drawable.ic_gray_10);
            value1Button.setClickable(false);
        }
        if (account >= 100) {
            value2Button.setBackgroundResource(R.drawable.bg_value_select2);
            value2Button.setClickable(true);
        } else {
            value2Button.setBackgroundResource(R.drawable.ic_gray_100);
            value2Button.setClickable(false);
        }
        if (account >= 1000) {
            value3Button.setBackgroundResource(R.drawable.bg_value_select3);
            value3Button.setClickable(true);
        } else {
            value3Button.setBackgroundResource(R.drawable.ic_gray_1000);
            value3Button.setClickable(false);
        }
        if (account >= 10000) {
            value4Button.setBackgroundResource(R.drawable.bg_value_select4);
            value4Button.setClickable(true);
        } else {
            value4Button.setBackgroundResource(R.drawable.ic_gray_10000);
            value4Button.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Separate ifs on view identity; only the two listeners registered in initListeners reach
        // here.
        if (v == tipChargeText) {
            showRechargeDialog();
        }
        if (v == historyImage) {
            fragment.showGameHistory();
        }
    }

    /**
     * Confirming opens RechargeActivity with the anchor id as host_id; cancelling only dismisses.
     */
    private void showRechargeDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0)
                .setTitleText("去充值？")
                .setCancelText("取消")
                .setConfirmText("确认");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("host_id", fragment.getAnchorId());
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Card views read the chip amount to bet through their callbacks; it can be 0 after
     * updateValueButtons cleared it.
     */
    @Override
    public int getSelfValue() {
        return selectedValue;
    }

    /**
     * Deducts locally without waiting for the server; the next fetchBalance overwrites it.
     * Example: account 150 with chip 100 gives 50, and since 100 now exceeds 50,
     * updateValueButtons sets selectedValue to 0.
     */
    @Override
    public void onBetPlaced() {
        account -= selectedValue;
        chargeNumText.setText(""+account);
        updateValueButtons(false);
        fragment.showBalance(""+account);
    }


    /**
     * Lets the card views compare a bet against the locally tracked balance.
     */
    @Override
    public int getAccount() {
        return account;
    }

    /**
     * A rejected bet goes straight to the recharge prompt.
     */
    @Override
    public void onBetRejected() {
        showRechargeDialog();
    }

    /**
     * Starts a new round on each card view with its own value; game and fragment are passed to all
     * three.
     */
    public void setCardData(int value1, int value2, int value3, GameReceiveEntity game, LiveHkFragment fragment) {
        cardView1.resetRound(value1, game, fragment);
        cardView2.resetRound(value2, game, fragment);
        cardView3.resetRound(value3, game, fragment);
    }

    /**
     * scores holds five values per team in order (0-4, 5-9, 10-14), results one text per team,
     * highlight the winning queue id, and userId the winner entries. The reset gameStartTask is
     * scheduled at 16 steps even when the result is dropped, so the table is cleared either way.
     */
    public void showGameResult(final int[] scores, final List<String> results, final String highlight, final List<String> userId) {
        canStart = true;
        gameHandler.postDelayed(gameStartTask, AnimUtils2.STEP_DELAY * 16); // 开始预备时间
        // 清理以前的倒计时
        beginTimeText.setVisibility(GONE);
        gameStatusText.setVisibility(GONE);

        if(!gameStarted){
            Logger.warn(logTag,"斗牛游戏开始未执行，废弃该结束消息");
        }else{
            // Clearing it here makes a second result for the same round be dropped. Steps then run
            // on gameHandler: team 1 at 1, team 2 at 3, team 3 at 5, highlight at 7, dialogs at 9.
            gameStarted = false; //标识游戏已经结束
            gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardView1.revealCards(scores[0], scores[1], scores[2], scores[3], scores[4]);
                    cardView1.setGameResultVisable(results.get(0));

                }
            }, AnimUtils2.STEP_DELAY);
            gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardView2.revealCards(scores[5], scores[6], scores[7], scores[8], scores[9]);
                    cardView2.setGameResultVisable(results.get(1));

                }
            }, AnimUtils2.STEP_DELAY * 3);
            gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardView3.revealCards(scores[10], scores[11], scores[12], scores[13], scores[14]);
                    cardView3.setGameResultVisable(results.get(2));
                }
            }, AnimUtils2.STEP_DELAY * 5);


            // 赢的高亮
            gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightCards(highlight);
                    showWinnerResult(userId);
                    // Balance is refetched after the round so account reflects winnings and the
                    // local deductions are replaced.
                    fetchBalance();
                }
            }, AnimUtils2.STEP_DELAY * 7);

            gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAudienceWinDialog();
                    showWinDialog();
                }
            }, AnimUtils2.STEP_DELAY * 9);

        }
    }

    /**
     * Only the anchor sees the audience win list. It is shown once and then cleared, so it appears
     * again only after a new setAudienceList. Fragment show can throw IllegalStateException, for
     * example after the activity state is saved; that is caught and the dialog skipped.
     */
    private void showAudienceWinDialog() {
        if (!HkApplication.getInstance().getCurrentUserId().equals(fragment.getAnchorId())) {
            return;
        }
        if (audienceList != null) {
            DialogAudienceWinFragment dialog = DialogAudienceWinFragment.newInstance(audienceList);
            try {
                dialog.show(fragment.getActivity().getFragmentManager(), DialogAudienceWinFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            setAudienceList(null);
        }
    }

    /**
     * Shown only to viewers, never the anchor, and only when there is a bonus. It reads the first
     * three reward gifts. In all-day mode a different dialog is shown, without the send-gift
     * listener.
     */
    private void showWinDialog() {
        if (TextUtils.isEmpty(fragment.getMyBonus()) ||
                HkApplication.getInstance().getCurrentUserId().equals(fragment.getAnchorId())) {
            return;
        }
        // The three gift slots are filled from the first three reward gifts; with fewer than
        // three, nothing is shown.
        ArrayList<Gift> giftList = giftPageView.getRewardGiftList();
        if (giftList == null || giftList.size() < 3) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("REWARD_BONUS", fragment.getMyBonus());
        args.putSerializable("reward_gift_0", giftList.get(0));
        args.putSerializable("reward_gift_1", giftList.get(1));
        args.putSerializable("reward_gift_2", giftList.get(2));

        // Requires the view's context to be an AppCompatActivity, since both dialogs use its
        // support fragment manager.
        AppCompatActivity activity = (AppCompatActivity) context;

        if (allDayMode) {

            AllDayWinDialog dialog = new AllDayWinDialog();
            dialog.setArguments(args);
            try {
                dialog.show(activity.getSupportFragmentManager(), AllDayWinDialog.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            DialogWinFragment dialog = new DialogWinFragment();
            dialog.setArguments(args);
            dialog.setListener(new DialogWinFragment.OnRewardConfirmListener() {
                @Override
                public void onRewardConfirm(Gift gift) {
                    // Confirming a gift in the win dialog sends it through the gift page view.
                    giftPageView.sendGift(gift);
                }
            });
            try {
                dialog.show(activity.getSupportFragmentManager(), DialogWinFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry's user id is the text before the first "-", so "123-500" gives "123". A match
     * with the current user plays the win sound; an empty list or no match shows the loss text and
     * plays the loss sound.
     */
    private void showWinnerResult(List<String> userId) {
        List<String> id = new ArrayList<>();
        for(int i = 0; i < userId.size(); i++) {
            String res = userId.get(i);
            id.add(res.split("-")[0]);
        }
        Log.e(logTag, HkApplication.getInstance().getCurrentUserId() + "\n");
        for (int i = 0; i < id.size(); i++) {
            Log.e(logTag, id.get(i) + "   ");
        }
        if(id.size() > 0 && id.contains(HkApplication.getInstance().getCurrentUserId())) {
            playWinSound();
        }else {
            gameStatusText.setVisibility(VISIBLE);
            gameStatusText.setText("很遗憾，你输了");
            playLoseSound();
        }
    }

    /**
     * 输了音乐
     */
    private void playLoseSound() {
        // One MediaPlayer is shared by all three sounds. reset returns it to the idle state that
        // setDataSource needs, so a new sound stops whichever one is playing. prepare runs
        // synchronously before start.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }else {
            mediaPlayer.reset();
        }
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd("GuessNoSound.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 赢了音乐
     */
    private void playWinSound() {
        // Same reuse pattern as the loss sound, with the success asset.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }else {
            mediaPlayer.reset();
        }
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd("GuessSuccessSound.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始游戏的音乐
     */
    private void playBeginSound() {
        // Called at each countdown start, so it also cuts off any result sound still playing.
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }else {
            mediaPlayer.reset();
        }
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd("BeginGuessSound.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The winning team's card view gets showFailBackground, and the other two party views get a
     * 0x66-alpha black overlay (about 40%) that gameStartTask clears. A value other than "1", "2"
     * or "3" changes nothing.
     */
    private void highlightCards(String gameResult) {
        if ("1".equals(gameResult)) {//  第一队赢家
            cardView1.showFailBackground();
            partyView2.setBackgroundColor(Color.parseColor("#66000000"));
            partyView3.setBackgroundColor(Color.parseColor("#66000000"));
        }
        if ("2".equals(gameResult)) {//  第2队赢家
            cardView2.showFailBackground();
            partyView1.setBackgroundColor(Color.parseColor("#66000000"));
            partyView3.setBackgroundColor(Color.parseColor("#66000000"));
        }
        if ("3".equals(gameResult)) {//第3队赢家
            cardView3.showFailBackground();
            partyView1.setBackgroundColor(Color.parseColor("#66000000"));
            partyView2.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }

    /**
     * Sets one team's bet total by queue id "1" to "3"; other ids are ignored.
     */
    public void setCardSumValue(int value, String queueId) {

        if ("1".equals(queueId)) {
            cardView1.setSumValue(value);
        }
        if ("2".equals(queueId)) {
            cardView2.setSumValue(value);
        }
        if ("3".equals(queueId)) {
            cardView3.setSumValue(value);
        }
    }

    /**
     * Posts gameStartTask after 10 ms whatever status is passed.
     */
    public void setCurrentGamestatus(long status) {
        gameHandler.postDelayed(gameStartTask, 10);
    }

    /**
     * Held until showAudienceWinDialog shows it and passes null here to clear it.
     */
    public void setAudienceList(ArrayList<AudienceWinModel> audienceList) {
        this.audienceList = audienceList;
    }

    /**
     * Handles lists of one to three "queue-value" entries; empty or longer lists change nothing. A
     * single empty entry is skipped, but in two- or three-entry lists each entry must contain "-"
     * and an integer value, or setValue throws.
     */
    public void setVoteValue(List<String> queueId) {
        int size = queueId.size();
        if(queueId.size() == 1) {
            String res1 = queueId.get(0);
            if(res1.equals("")) return;
            setValue(res1);
        }
        if(queueId.size() == 2) {
            String res1 = queueId.get(0);
            String res2 = queueId.get(1);
            setValue(res1);
            setValue(res2);
        }
        if(queueId.size() == 3) {
            String res1 = queueId.get(0);
            String res2 = queueId.get(1);
            String res3 = queueId.get(2);
            setValue(res1);
            setValue(res2);
            setValue(res3);
        }
    }
    /**
     * Example: "2-300" sets cardView2's sum to 300; ids other than "1" to "3" are ignored after
     * parsing.
     */
    private void setValue(String res1) {
        String[] ids = res1.split("-");
        String id = ids[0];
        String value = ids[1];
        if ("1".equals(id)) {
            cardView1.setSumValue(Integer.parseInt(value));
        }
        if ("2".equals(id)) {
            cardView2.setSumValue(Integer.parseInt(value));
        }
        if ("3".equals(id)) {
            cardView3.setSumValue(Integer.parseInt(value));
        }
    }

    /**
     * Returns the remaining count, which countdownTask lowers once a second and leaves at 0.
     */
    public long getCountDownText(){
        return countDown;
    }

    /**
     * Reads row 0 of the multiple table, one Float per team in columns 0 to 2; other element types
     * fail the cast.
     */
    public void setGameMultiple(GameMultipleModel entity){
        cardView1.setCurrentMultiple((Float) entity.getMultiple().get(0).get(0));
        cardView2.setCurrentMultiple((Float) entity.getMultiple().get(0).get(1));
        cardView3.setCurrentMultiple((Float) entity.getMultiple().get(0).get(2));
    }

    /**
     * One-way switch; showWinDialog then uses AllDayWinDialog, which gets no gift-sending
     * listener.
     */
    public void enableAllDayMode() {
        allDayMode = true;
    }
}
