/*
 * Runs a three-lane horse race betting game inside a room view, built on BaseGameView, which
 * supplies the handler, countdown, bet and balance helpers used here. A start message resets the
 * board and, if no countdown is running, starts a one-second countdown during which the three lane
 * heads take bets. When the countdown ends, a sliding ready banner plays, then a shrinking go
 * banner, and then the horse frames, the scrolling track and the rank panel's exit all start. An
 * end message carries four position stages that are replayed as timed animations; after the fourth
 * stage each horse runs off screen, the winner's rank icon plays, and the board resets. The
 * isReady and canStartCountDown flags and the finishedCount stage counter tie these steps
 * together, so an end message is only used after a countdown has started.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartModel;
import com.obdavex.haokanlive.model.HorseEndModel;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.AutoTranslationView;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class RoomHorseGameView extends BaseGameView {

    private final String TAG = RoomHorseGameView.class.getSimpleName();

    private TextView countDownText;
    private ImageView readyIcon;
    private ImageView goIcon;
    private TextView headLeft;
    private TextView headCenter;
    private TextView headRight;
    private TextView guessTotalLeft;
    private TextView guessLeft;
    private TextView guessTotalCenter;
    private TextView guessCenter;
    private TextView guessRight;
    private TextView guessTotalRight;

    private ImageView horseReady1;
    private ImageView horseReady2;
    private ImageView horseReady3;

    private RelativeLayout rankLayout;
    private ImageView rankIcon1;
    private ImageView rankIcon2;
    private ImageView rankIcon3;

    private AutoTranslationView translationView;


    /**
     * Cleared while a countdown runs so that a second start message cannot begin another one;
     * onCountDownEnd sets it back.
     */
    private Boolean canStartCountDown = true;
    /**
     * Result of the current round, kept so showWinner can read the winner when the race finishes.
     */
    private HorseEndModel horseEndModel;
    /**
     * Number of race stages whose animation has ended; a value of 3 marks the fourth and last
     * stage. initChoiceViews sets it back to zero.
     */
    private int finishedCount = 0;

    public RoomHorseGameView(Context context) {
        super(context);
    }

    public RoomHorseGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getGameLayout() {
        return R.layout.layout_horse_game;
    }

    /**
     * Looks up the views of the horse game layout and registers the three lane heads as the only
     * click targets.
     */
    @Override
    protected void initGameView() {
        readyIcon = findViewById(R.id.iv_ready);
        goIcon = findViewById(R.id.iv_go);
        headLeft = findViewById(R.id.tv_horse_head_left);
        headCenter = findViewById(R.id.tv_horse_head_center);
        headRight = findViewById(R.id.tv_horse_head_right);
        guessTotalLeft = findViewById(R.id.tv_guess_total_left);
        guessTotalCenter = findViewById(R.id.tv_guess_total_center);
        guessTotalRight = findViewById(R.id.tv_guess_total_right);
        guessLeft = findViewById(R.id.tv_guess_left);
        guessCenter = findViewById(R.id.tv_guess_center);
        guessRight = findViewById(R.id.tv_guess_right);
        countDownText = findViewById(R.id.tv_count_down);
        translationView = findViewById(R.id.ats_view);
        horseReady1 = findViewById(R.id.iv_horse_ready_1);
        horseReady2 = findViewById(R.id.iv_horse_ready_2);
        horseReady3 = findViewById(R.id.iv_horse_ready_3);
        rankLayout = findViewById(R.id.rl_horse_rank);
        rankIcon1 = findViewById(R.id.iv_rank_1);
        rankIcon2 = findViewById(R.id.iv_rank_2);
        rankIcon3 = findViewById(R.id.iv_rank_3);
        headLeft.setOnClickListener(this);
        headCenter.setOnClickListener(this);
        headRight.setOnClickListener(this);
    }

    /**
     * Only the first multiple list is used, and its entries 0, 1 and 2 label the left, center and
     * right lanes, so that list needs at least three entries.
     */
    @Override
    protected void setGameMultiple(GameMultipleModel model) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(0);
        multiples = model.getMultiple().get(0);
        headLeft.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(0)));
        headCenter.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(1)));
        headRight.setText(getResources().getString(R.string.game_stake_multiple, multiples.get(2)));
    }

    /**
     * Shows the current countdown value and makes the lane heads clickable, so bets are taken
     * while the countdown runs.
     */
    private void showCountDown() {
        countDownText.setText(String.valueOf(countDown));
        countDownText.setVisibility(VISIBLE);
        setVoteClose(true);
    }

    /**
     * Hides the countdown, starts the start-of-race banners, makes the lane heads unclickable and
     * lets the next start message begin a countdown.
     */
    private void onCountDownEnd() {
        countDownText.setVisibility(GONE);
        playReadyAnimation();
        setVoteClose(false);
        canStartCountDown = true;
    }

    /**
     * Slides the ready banner in from half a screen width to its left, drifts it 50 px left, then
     * throws it a full screen width to the right; the set's end hides it and chains the go banner.
     */
    private void playReadyAnimation() {
        playReadySound();
        int width = AppUtils.getScreenWidth(getContext()) / 2;
        ObjectAnimator readyEnter = ObjectAnimator.ofFloat(readyIcon, View.TRANSLATION_X, -width, 0);
        readyEnter.setDuration(500);
        readyEnter.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator readyPause = ObjectAnimator.ofFloat(readyIcon, View.TRANSLATION_X, 0, -50);
        readyPause.setDuration(300);
        ObjectAnimator readyExit = ObjectAnimator.ofFloat(readyIcon, View.TRANSLATION_X, -50, width * 2);
        readyExit.setDuration(500);
        readyExit.setInterpolator(new AccelerateInterpolator());
        AnimatorSet readyAnimatorSet = new AnimatorSet();
        readyAnimatorSet.playSequentially(readyEnter, readyPause, readyExit);
        readyAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                readyIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                readyIcon.setVisibility(INVISIBLE);
                playGoAnimation();
            }
        });
        readyAnimatorSet.start();
    }

    private void playGoAnimation() {

        // The property animates only X, but the update listener copies each value into both
        // scales, so the icon shrinks evenly from three times its size to normal over 700 ms.
        ObjectAnimator enter = ObjectAnimator.ofFloat(goIcon, View.SCALE_X, 3, 1);
        enter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                goIcon.setScaleX(value);
                goIcon.setScaleY(value);
            }
        });
        enter.setDuration(700);
        ObjectAnimator disappear = ObjectAnimator.ofFloat(goIcon, View.ALPHA, 1, 0);
        disappear.setDuration(300);
        AnimatorSet goAnimatorSet = new AnimatorSet();
        goAnimatorSet.playSequentially(enter, disappear);
        goAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                goIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                goIcon.setVisibility(INVISIBLE);
                goIcon.setAlpha(1.0f);//恢复初始值，避免隐藏后无法显示
                // The frame drawables must be set before startHorseAnimations, since that method
                // only starts drawables that are AnimationDrawable instances.
                setHorseImages();
                startHorseAnimations();
                startTranslation();
                slideRankOut();
            }
        });
        goAnimatorSet.start();
    }

    /**
     * Plays one race stage: all three horses move linearly together from their present offsets to
     * a fraction of the track width. The track width is the screen width less the rank panel's
     * left margin on each side. With a 1080 px screen and a 40 px margin it is 1000 px, so a
     * fraction of 0.3 puts a horse 300 px from its start.
     */
    private void moveHorses(float h1Delay, float h2Delay, float h3Delay, long duration) {
        // The fourth stage begins after three stage ends have been counted, and it also brings the
        // rank panel back in.
        if (finishedCount == 3) {
            slideRankIn(duration);
        }
        int width = AppUtils.getScreenWidth(getContext()) - 2 * rankLayout.getLeft();
        float translationX1 = horseReady1.getTranslationX();
        float translationX2 = horseReady2.getTranslationX();
        float translationX3 = horseReady3.getTranslationX();
        Logger.log(TAG, translationX1 + " " + translationX2 + " " + translationX3);
        ObjectAnimator h1 = ObjectAnimator.ofFloat(horseReady1, View.TRANSLATION_X, translationX1, width * h1Delay);
        ObjectAnimator h2 = ObjectAnimator.ofFloat(horseReady2, View.TRANSLATION_X, translationX2, width * h2Delay);
        ObjectAnimator h3 = ObjectAnimator.ofFloat(horseReady3, View.TRANSLATION_X, translationX3, width * h3Delay);
        h1.setInterpolator(new LinearInterpolator());
        h2.setInterpolator(new LinearInterpolator());
        h3.setInterpolator(new LinearInterpolator());
        AnimatorSet horseAnimatorSet = new AnimatorSet();
        horseAnimatorSet.setDuration(duration);
        horseAnimatorSet.playTogether(h1, h2, h3);
        // When the fourth stage ends, each horse runs off the right edge at its own pace, and
        // onMoveFinished is posted after the slowest one. The counter rises after the check, so
        // the check sees only the count of earlier stages.
        horseAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (finishedCount == 3) {
                    long d1 = getHorseDuration(horseReady1);
                    long d2 = getHorseDuration(horseReady2);
                    long d3 = getHorseDuration(horseReady3);
                    moveHorseTo(horseReady1, d1);
                    moveHorseTo(horseReady2, d2);
                    moveHorseTo(horseReady3, d3);
                    long maxDuration = Math.max(d1, Math.max(d2, d3));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onMoveFinished();
                        }
                    }, maxDuration);
                }
                finishedCount++;
            }
        });
        horseAnimatorSet.start();
    }

    /**
     * Runs once the last horse has left the screen: the track stops scrolling, the horse frames
     * stop and the winner is shown.
     */
    private void onMoveFinished() {
        translationView.stopScrolling();
        stopHorseAnimations();
        showWinner();
    }

    /**
     * Winner values "1", "2" and "3" pick the left, center and right rank icons. An empty or other
     * value shows nothing and posts no reset, so the board stays as it is until the next start
     * message.
     */
    private void showWinner() {
        String win = horseEndModel.getWinner();
        if (StringUtils.isEmpty(win)) {
            return;
        }
        ImageView rankIcon;
        if (win.equals("1")) {
            rankIcon = rankIcon1;
        } else if (win.equals("2")) {
            rankIcon = rankIcon2;
        } else if (win.equals("3")) {
            rankIcon = rankIcon3;
        } else {
            return;
        }
        // The icon must hold an AnimationDrawable, which initChoiceViews sets from the shimmer
        // resources.
        AnimationDrawable animationDrawable = (AnimationDrawable) rankIcon.getDrawable();
        animationDrawable.start();
        // After 2.5 s the balance is refreshed and the win results are shown; after 5 s the board
        // is reset for the next round.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAccountBalance();
                showWinDialog();
                showAudienceWin();
            }
        }, 2500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initChoiceViews();
            }
        }, 5000);
    }

    /**
     * Puts the board back to its pre-race state: the panel and horses return to zero offset with
     * still horse images, the rank icons get fresh shimmer drawables, and all bet counts and
     * totals are zeroed. It also makes the lane heads unclickable, stops the track and frame
     * animations, and clears finishedCount so the next race counts stages from zero.
     */
    public void initChoiceViews() {
        rankLayout.setTranslationX(0);
        horseReady1.setTranslationX(0);
        horseReady2.setTranslationX(0);
        horseReady3.setTranslationX(0);
        horseReady1.setImageResource(R.drawable.ic_horse_ready_1);
        horseReady2.setImageResource(R.drawable.ic_horse_ready_2);
        horseReady3.setImageResource(R.drawable.ic_horse_ready_3);
        rankIcon1.setImageResource(R.drawable.anim_rank_shimmer_1);
        rankIcon2.setImageResource(R.drawable.anim_rank_shimmer_2);
        rankIcon3.setImageResource(R.drawable.anim_rank_shimmer_3);
        finishedCount = 0;
        rankLayout.setVisibility(VISIBLE);
        guessTotalLeft.setText("0");
        guessLeft.setText("0");
        guessTotalCenter.setText("0");
        guessCenter.setText("0");
        guessRight.setText("0");
        guessTotalRight.setText("0");
        total1 = 0;
        count1 = 0;
        total2 = 0;
        count2 = 0;
        total3 = 0;
        count3 = 0;
        setVoteClose(false);
        translationView.stopScrolling();
        stopHorseAnimations();
    }

    /**
     * Moves a horse from its present offset to the screen width plus its own width, which puts it
     * fully past the right edge.
     */
    private void moveHorseTo(ImageView view, long duration) {
        float x = view.getTranslationX();
        ObjectAnimator moveTo = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x, AppUtils.getScreenWidth(getContext()) + view.getWidth());
        moveTo.setDuration(duration);
        moveTo.start();
    }

    /**
     * Time for a horse to leave the screen at a speed of one screen width per 6000 ms. With a 1000
     * px screen, a 100 px horse and a 700 px offset, the distance is 400 px and the time is 2400
     * ms.
     */
    private long getHorseDuration(ImageView horseView) {
        float translation = horseView.getTranslationX();
        float rate = (AppUtils.getScreenWidth(getContext()) + horseView.getWidth() - translation) / AppUtils.getScreenWidth(getContext()) * 6000;
        return (long) rate;
    }

    private void startTranslation() {
        translationView.startScrolling();
    }


    /**
     * Bet types "1", "2" and "3" map to the left, center and right heads, and clicks only arrive
     * while setVoteClose(true) has made the heads clickable.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == headLeft) {
            placeBet("1", guessLeft);
        }
        if (view == headCenter) {
            placeBet("2", guessCenter);
        }
        if (view == headRight) {
            placeBet("3", guessRight);
        }

    }

    /**
     * Shows a new total for the lane named by type; any other type value is ignored.
     */
    public void onTotalChanged(int price, String type) {
        if (type.equals("1")) {
            updateTotal(price, guessTotalLeft, type);
        }
        if (type.equals("2")) {
            updateTotal(price, guessTotalCenter, type);
        }
        if (type.equals("3")) {
            updateTotal(price, guessTotalRight, type);
        }
    }


    /**
     * A start message resets the board before any timing check, unless a countdown is running.
     */
    public void onGameStart(GameStartModel startModel, GameReceiveEntity receiveEntity) {
        this.gameEntity = receiveEntity;
        if (canStartCountDown) {
            initChoiceViews();
        }
        long endTime = Long.parseLong(startModel.getEndTime());
        long beginTime = Long.parseLong(startModel.getBeginTime());
        long serverTime = Long.parseLong(startModel.getServerTime());
        // The test reduces to serverTime < beginTime: with begin 100, end 130 and server 90 it
        // compares 40 with 30 and returns.
        if (endTime - serverTime > endTime - beginTime) {
            //服务器时间早于开始时间则不倒计时
            return;
        }
        countDown = (int) computeCountDown(startModel.getServerTime(), startModel.getEndTime());
        // A countdown starts only when none is running. isReady records that a start was taken, so
        // the matching end message will be used.
        if (canStartCountDown && countDown > 0) {
            canStartCountDown = false;
            isReady = true;
            showCountDown();
            handler.postDelayed(countDownRunnable, 1000);
        }
    }

    /**
     * Shows the current value, then counts down once a second and ends the countdown at zero. With
     * countDown 3, the next four ticks show 3, 2, 1 and 0, and the fourth tick ends the countdown.
     * A negative value stops the ticks without ending the countdown.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownText.setText(String.valueOf(countDown));
            if (countDown == 0) {
                onCountDownEnd();
            } else if (countDown > 0) {
                countDown--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The lane heads become unclickable first, even when the message is dropped. The message is
     * used only if a countdown has started since the last end, and clearing isReady makes a
     * repeated end message be dropped.
     */
    public void setHorseGameEnd(HorseEndModel horseEndModel) {
        setVoteClose(false);
        if (!isReady) {
            Logger.log(TAG, "赛马游戏开始未执行，废弃该结束消息");
            return;
        } else {
            isReady = false;
        }
        this.horseEndModel = horseEndModel;
        try {
            // Position must be a JSON array of exactly four stages, each an array of three lane
            // fractions and a duration in seconds; any other length schedules nothing. A
            // JSONException stops the loop, but stages already posted still run.
            JSONArray jsonArray = new JSONArray(horseEndModel.getPosition());
            if (jsonArray.length() == 4) {
                double delay = 0.0;
                double previousDuration = 0.0;
                // Each stage starts at the sum of the durations of the stages before it, and stage 0
                // starts at once. Durations 2, 3, 4, 5 give starts at 100, 2100, 5100 and 9100 ms,
                // counting the 100 ms pad.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.optJSONArray(i);
                    final String x = String.valueOf(array.get(0));
                    final String y = String.valueOf(array.get(1));
                    final String z = String.valueOf(array.get(2));
                    final double duration = Double.parseDouble(String.valueOf(array.get(3)));
                    if (i > 0) {
                        delay += previousDuration;
                    } else {
                        delay = 0;
                    }
                    previousDuration = duration;
                    Logger.log(TAG, "x:" + x + "y:" + y + "z:" + z + "duration:" + duration);
                    Logger.log(TAG, "delay:  " + delay);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The stage values are passed in reverse, so z drives horseReady1 and
                            // x drives horseReady3. The cast binds before the multiply, so a 2.5 s
                            // duration becomes 2000 ms.
                            moveHorses(Float.parseFloat(z), Float.parseFloat(y), Float.parseFloat(x), (long) duration * 1000);
                        }
                    }, (long) delay * 1000 + 100);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the three horses to their frame drawables so startHorseAnimations has animations to
     * run.
     */
    private void setHorseImages() {
        horseReady1.setImageResource(R.drawable.anim_horse_1);
        horseReady2.setImageResource(R.drawable.anim_horse_2);
        horseReady3.setImageResource(R.drawable.anim_horse_3);
    }

    /**
     * Slides the rank panel left until its right edge reaches the screen's left edge, at one
     * screen width per 6000 ms, the same speed as the horses' final run. With a 40 px left, a 200
     * px width and a 1080 px screen, that is 240 px in about 1333 ms. The panel is hidden when the
     * slide ends.
     */
    private void slideRankOut() {
        rankLayout.setVisibility(VISIBLE);
        ObjectAnimator rankSlideOut = ObjectAnimator.ofFloat(rankLayout, View.TRANSLATION_X, 0, -rankLayout.getWidth() - rankLayout.getLeft());
        rankSlideOut.setDuration((long) (1.0f * (rankLayout.getLeft() + rankLayout.getWidth()) / AppUtils.getScreenWidth(getContext()) * 6000));
        rankSlideOut.setInterpolator(new LinearInterpolator());
        rankSlideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rankLayout.setVisibility(INVISIBLE);
            }
        });
        rankSlideOut.start();
    }

    /**
     * Brings the rank panel back from the right over twice the stage duration. With a 1080 px
     * screen and a 40 px left, it moves from offset 1040, where its left edge meets the screen
     * edge, to offset 960.
     */
    private void slideRankIn(long duration) {
        rankLayout.setVisibility(VISIBLE);
        int width = AppUtils.getScreenWidth(getContext()) - rankLayout.getLeft();
        ObjectAnimator rankSlideIn = ObjectAnimator.ofFloat(rankLayout, View.TRANSLATION_X, width, width - rankLayout.getLeft() * 2);
        rankSlideIn.setInterpolator(new LinearInterpolator());
        rankSlideIn.setDuration(duration * 2);
        rankSlideIn.start();
    }

    /**
     * Makes the three lane heads clickable when close is true and unclickable when it is false;
     * the heads only take bets while clickable.
     */
    private void setVoteClose(Boolean close) {
        headLeft.setClickable(close);
        headCenter.setClickable(close);
        headRight.setClickable(close);
    }

    /**
     * Plays the ready sound from the app's assets through the shared mediaPlayer, and plays
     * nothing when there is no player. reset comes first so the player can take a new data source
     * each round.
     */
    private void playReadySound() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd("HorseReadyGo.mp3");
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
    }

    /**
     * Starts the frame animations of the three horses once setHorseImages has given them animated
     * drawables.
     */
    private void startHorseAnimations() {
        if (horseReady1.getDrawable() instanceof AnimationDrawable &&
                horseReady1.getDrawable() instanceof AnimationDrawable &&
                horseReady1.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable d1 = (AnimationDrawable) horseReady1.getDrawable();
            AnimationDrawable d2 = (AnimationDrawable) horseReady2.getDrawable();
            AnimationDrawable d3 = (AnimationDrawable) horseReady3.getDrawable();
            d1.start();
            d2.start();
            d3.start();
        }
    }

    /**
     * Stops the three horses' frame animations so they stand still at race end and on reset.
     */
    private void stopHorseAnimations() {
        if (horseReady1.getDrawable() instanceof AnimationDrawable &&
                horseReady1.getDrawable() instanceof AnimationDrawable &&
                horseReady1.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable d1 = (AnimationDrawable) horseReady1.getDrawable();
            AnimationDrawable d2 = (AnimationDrawable) horseReady2.getDrawable();
            AnimationDrawable d3 = (AnimationDrawable) horseReady3.getDrawable();
            if (d1 != null) {
                d1.stop();
            }
            if (d2 != null) {
                d2.stop();
            }
            if (d3 != null) {
                d3.stop();
            }
        }
    }

}
