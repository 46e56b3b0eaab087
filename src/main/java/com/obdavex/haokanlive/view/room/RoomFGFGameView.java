/*
 * Runs one timed betting round over three card groups keyed "1", "2" and "3". startGame takes each
 * server start message and, once per round while idle, switches to the betting layout and starts
 * countDownRunnable on the inherited handler. That runnable ticks every second: it flips each
 * group's first card at processSeconds, slides the status text at 2 and finishes at 0. setGameEnd
 * runs only after a start has set isReady. It reveals the nine end cards a second apart, masks the
 * two losing groups after 3.5 s, and resets the views 4 s later. idle, isReady, countDown,
 * cardList and processSeconds carry the round's state between these calls.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.GameFlowerStartModel;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GoldFlowerEndModel;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.StringUtils;

import java.util.List;

// 炸金花
public class RoomFGFGameView extends BaseGameView {

    /**
     * Log tag for the message that drops an end result arriving before any start.
     */
    private static final String TAG = RoomFGFGameView.class.getSimpleName();

    private LinearLayout gameLayout; // 全部玩法view
    private LinearLayout waitLayout;
    private TextView statusText;
    private TextView countDownText;

    private FlowerGameCardView card1;
    private FlowerGameCardView card2;
    private FlowerGameCardView card3;

    private List<String> cardList; // 卡牌数据

    /**
     * Set false when startGame starts a countdown and back to true by onCountDownFinished. It
     * stops repeated start messages from wiping bets or starting a second runnable.
     */
    private Boolean idle = true; // 游戏空闲状态
    /**
     * Taken from the part of processTime after "-", so "20-10" gives 10. It is set to -1 after the
     * flip so the flip happens only once.
     */
    private int processSeconds; // 倒计时到此秒数时提前翻牌

    /**
     * Index 0 of the multiples from setGameMultiple; shown at round start and after each reset.
     */
    private List<Float> firstMultiples; // 开局倍数
    /**
     * Index 1 of the same multiples; swapped in when the first cards are flipped.
     */
    private List<Float> secondMultiples; // 中途倍数

    public RoomFGFGameView(Context context) {
        super(context);
    }

    public RoomFGFGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 游戏类型布局
     */
    @Override
    protected int getGameLayout() {
        return R.layout.layout_fgf_view;
    }

    @Override
    protected void initGameView() {

        // Each card group gets the id "1", "2" or "3"; showBetAmount and showWinner match on these
        // same strings.
        card1 = (FlowerGameCardView) findViewById(R.id.flower_card_1);
        card1.setGameInfo(this, "1");

        card2 = (FlowerGameCardView) findViewById(R.id.flower_card_2);
        card2.setGameInfo(this, "2");

        card3 = (FlowerGameCardView) findViewById(R.id.flower_card_3);
        card3.setGameInfo(this, "3");

        countDownText = (TextView) findViewById(R.id.tv_count_down);
        statusText = (TextView) findViewById(R.id.tv_game_status);

        gameLayout = (LinearLayout) findViewById(R.id.ll_game);
        waitLayout = (LinearLayout) findViewById(R.id.ll_wait);

    }

    @Override
    protected void setGameMultiple(GameMultipleModel model) {

        // Needs at least two lists in getMultiple(); fewer throws IndexOutOfBoundsException.
        firstMultiples = model.getMultiple().get(0);
        secondMultiples = model.getMultiple().get(1);
        setGameMultipleText(0);

    }


    /**
     * Start messages can arrive several times per round; when not idle, only the vote totals, the
     * entity and countDown are refreshed.
     */
    public void startGame(GameFlowerStartModel model, GameReceiveEntity entity) {

        if (idle) {
            // Runs before the message is checked, so an idle view resets even for a start message
            // that is dropped.
            initChoiceViews();
        }
        // Long.parseLong throws NumberFormatException for a null or non-numeric time.
        long endTime = Long.parseLong(model.getEndTime());
        long beginTime = Long.parseLong(model.getBeginTime());
        long nowTime = Long.parseLong(model.getServerTime()); //服务器时间

        if (StringUtils.isEmpty(model.getProcessTime()) || StringUtils.isEmpty(model.getCards())) {
            return;
        }
        //时间异常的消息直接丢弃
        if (endTime - nowTime > endTime - beginTime) {
            // Time left can exceed the round length only when server time is before beginTime. For
            // example, begin 100, end 130 and now 95 give 35 > 30, so the message is dropped.
            return;
        }
        showVoteValues(model.getVoteValueList());
        gameEntity = entity;

        card1.setReceiveEntity(entity);
        card2.setReceiveEntity(entity);
        card3.setReceiveEntity(entity);

        // Recomputed on every start message; the running runnable reads this field, so each
        // message resyncs the ticks to server time.
        countDown = (int) computeCountDown(model.getServerTime(), model.getEndTime());
        // A message whose countDown is 0 or less never starts a round.
        if (idle && countDown > 0) {
            idle = false;
            isReady = true;

            showRechargeDialog();

            cardList = model.getCardsList();
            // processTime must contain "-" with a number after it; otherwise split()[1] or
            // parseInt throws.
            processSeconds = Integer.parseInt(model.getProcessTime().split("-")[1]);

            // A zero delay queues the first tick on the handler at once, so the count shows
            // without waiting a second.
            handler.postDelayed(countDownRunnable, 0);
        }
    }

    /**
     * Reposts itself every 1000 ms while countDown is above 0, and reads the shared fields on each
     * tick.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // 更新时间
            countDownText.setText(String.valueOf(countDown));

            // 中途牌
            if (countDown <= processSeconds) {
                // The check uses <= rather than ==, so a resync that jumps past processSeconds
                // still flips the cards.
                showCardFaces();
                processSeconds = -1;
            }

            // 显示结果
            if (countDown == 2) {
                // With two seconds left, the status text reappears. It shrinks from double size,
                // then slides off to the right across one screen width.
                statusText.setText("揭晓结果");

                statusText.setVisibility(VISIBLE);
                animateCard(statusText, 0, AppUtils.getScreenWidth(getContext()));
            }
            // 结束
            if (countDown == 0) {
                // Exactly 0 ends the round and stops the reposting.
                onCountDownFinished();
            } else if (countDown > 0) {
                countDown--;
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Passes false to setVoteClose first, the same value onCountDownFinished passes, even when the
     * message is then dropped.
     */
    public void setGameEnd(GoldFlowerEndModel endModel) {
        setVoteClose(false);

        if (!isReady) {
            com.obdavex.haokanlive.log.Logger.log(TAG, "炸金花游戏开始未执行，废弃该结束消息");
            return;
        }

        // Cleared before revealing, so a repeated end message is ignored.
        isReady = false;

        // Needs nine cards and three points.
        revealCards(endModel.getCardsList(), endModel.getPointsList());

        // The 3500 ms delay lets the three reveals, at 0, 1000 and 2000 ms, play first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWinner(endModel.getWinner());
                getAccountBalance();

                showWinDialog();
                showAudienceWin();
            }
        }, 3500);


    }

    /**
     * 初始化显示
     */
    public void initChoiceViews() {

        // Called when a start arrives while idle and 4 s after showWinner, so each round begins
        // from the waiting layout.
        resetCards();

        gameLayout.setVisibility(GONE);
        waitLayout.setVisibility(VISIBLE);

        // animateCard leaves the text shifted one screen width, so the shift is undone before the
        // text is reused.
        statusText.setTranslationX(0);
        statusText.setText("即将开始，请稍后");
        statusText.setVisibility(VISIBLE);

        card1.resetCards();
        card2.resetCards();
        card3.resetCards();

        // These inherited per-group counters and totals restart at zero for the new round.
        count1 = 0;
        count2 = 0;
        count3 = 0;

        total1 = 0;
        total2 = 0;
        total3 = 0;

        setGameMultipleText(0);

        setVoteClose(false);

    }

    /**
     * 显示投票界面
     */
    private void showRechargeDialog() {
        // Shows the starting count, then hides the waiting layout in favour of the betting layout.
        countDownText.setText(String.valueOf(countDown));
        countDownText.setVisibility(VISIBLE);

        gameLayout.setVisibility(VISIBLE);
        waitLayout.setVisibility(View.GONE);

        statusText.setVisibility(GONE);

        setVoteClose(true);
    }

    /**
     * 投票结束，开始等待开牌
     */
    private void onCountDownFinished() {
        countDownText.setVisibility(GONE);

        setVoteClose(false);

        // Lets the next start message reset the views and start a new countdown.
        idle = true;
    }

    /**
     * 展示卡牌
     */
    private void revealCards(final List<String> cards, final List<String> points) {

        // Group k gets cards 3k to 3k+2 and points k. For example, group 2 uses cards 3, 4 and 5
        // and points 1, one second after group 1.
        card1.revealCards(cards.get(0), cards.get(1), cards.get(2), points.get(0));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                card2.revealCards(cards.get(3), cards.get(4), cards.get(5), points.get(1));
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                card3.revealCards(cards.get(6), cards.get(7), cards.get(8), points.get(2));
            }
        }, 2000);
    }

    /**
     * 设置投注图层的关闭状态
     *
     * @param isClose true表示关闭，false表示点击可下注
     */
    private void setVoteClose(Boolean isClose) {
        card1.setVoteClose(isClose);
        card2.setVoteClose(isClose);
        card3.setVoteClose(isClose);
    }

    public void showBetAmount(int amount, String textId) {

        if (textId.equals("1")) {
            updateTotal(amount, card1.getSumTextView(), textId);
            playScaleAnimation(card1.getSumTextView(), 1.2f);
        }
        if (textId.equals("2")) {
            updateTotal(amount, card2.getSumTextView(), textId);
            playScaleAnimation(card2.getSumTextView(), 1.2f);
        }
        if (textId.equals("3")) {
            updateTotal(amount, card3.getSumTextView(), textId);
            playScaleAnimation(card3.getSumTextView(), 1.2f);
        }
    }

    private void animateCard(final View view, float startX, float endX) {

        // Scales from 2 down to 1 over 600 ms. play(...).after(...) starts the 1400 ms
        // anticipating slide only when the scaling ends.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(2, 1);
        scaleAnimator.setDuration(600);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, TRANSLATION_X, startX, endX);
        animator.setDuration(1400);
        animator.setInterpolator(new AnticipateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator).after(scaleAnimator);
        animatorSet.start();
    }

    /**
     * 显示胜者：给其余两组加遮罩，稍后重置界面
     */
    private void showWinner(String winner) {

        // The two groups other than the winner get this mask; a winner other than "1", "2" or "3"
        // masks none.
        int maskColor = Color.parseColor("#66000000");
        if (winner.equals("1")) {
            card2.setMaskColor(maskColor);
            card3.setMaskColor(maskColor);
        }
        if (winner.equals("2")) {
            card1.setMaskColor(maskColor);
            card3.setMaskColor(maskColor);
        }
        if (winner.equals("3")) {
            card1.setMaskColor(maskColor);
            card2.setMaskColor(maskColor);
        }

        // The reset lands 4000 ms later, 7.5 s after the end message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                initChoiceViews();
            }
        }, 4000);


    }


    /**
     * 重置卡牌
     */
    private void resetCards() {

        card1.setBackgroundColor(Color.TRANSPARENT);
        card2.setBackgroundColor(Color.TRANSPARENT);
        card3.setBackgroundColor(Color.TRANSPARENT);

        card1.setMaskColor(Color.TRANSPARENT);
        card2.setMaskColor(Color.TRANSPARENT);
        card3.setMaskColor(Color.TRANSPARENT);
    }

    /**
     * 显示每个区域的下注数
     */
    private void showVoteValues(List<String> voteValueList) {

        // Applied only with exactly three values; a non-numeric value throws in parseInt.
        if (voteValueList != null && voteValueList.size()==3) {
            total1 = total2 = total3 = 0;
            showBetAmount(Integer.parseInt(voteValueList.get(0)), "1");
            showBetAmount(Integer.parseInt(voteValueList.get(1)), "2");
            showBetAmount(Integer.parseInt(voteValueList.get(2)), "3");

        }
    }

    // 翻开每组的首张牌，并切换为中途倍数
    private void showCardFaces() {

        // Here cardList holds one card per group, unlike the nine cards of the end message.
        if (cardList != null && cardList.size() == 3) {
            card1.revealFirstCard(cardList.get(0));
            card2.revealFirstCard(cardList.get(1));
            card3.revealFirstCard(cardList.get(2));
            setGameMultipleText(1);
        }
    }

    /**
     * 开局倍数
     * 中途倍数
     *
     * @param type 0为开局倍数，1为中途倍数
     */
    private void setGameMultipleText(int type) {

        // A type other than 0 or 1 leaves multiples unchanged; a null or non-three-element list
        // changes no text.
        if (type == 0) {
            multiples = firstMultiples;
        }
        if (type == 1) {
            multiples = secondMultiples;
        }
        if (multiples != null && multiples.size() == 3) {
            card1.setMultipleText(multiples.get(0), "1");
            card2.setMultipleText(multiples.get(1), "2");
            card3.setMultipleText(multiples.get(2), "3");
        }
    }

}
