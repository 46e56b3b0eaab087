/*
 * Shows the betting side that sends vote party "1": five card images, a multiple label, the
 * viewer's own stake and a running total of everyone's stakes. resetRound must run before any bet,
 * because it supplies the game entity and the fragment that sends messages, clears both counters
 * and re-enables the stake area. A tap on the stake area checks the balance, chip, multiple and
 * game id through the callback. If all pass, it adds the chip to the own total, fills in the
 * entity and sends it as a custom IM vote packet. revealCards locks betting and flips the hidden
 * cards face up; setSumValue adds stakes to the shown total.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.utils.AnimUtils2;
import com.obdavex.haokanlive.utils.AppUtils;
import com.tencent.TIMElemType;

public class GameCardView1 extends BaseCattleCardView implements View.OnClickListener {
    private final String TAG = GameCardView1.class.getSimpleName();

    private ImageView card1;
    private ImageView card2;
    private ImageView card3;
    private ImageView card4;
    private ImageView card5;

    private LinearLayout valueLayout;

    private TextView sumValueText;
    private TextView selfValueText;

    private TextView multipleText;

    private RelativeLayout gameResultLayout;
    private ImageView gameResultImage;

    private RelativeLayout hiddenPokerLayout;
    private RelativeLayout cardLayout;
    /**
     * Built once in initViews and reused by every revealCards call.
     */
    private ObjectAnimator flipAnimator;

    /**
     * Sum of this viewer's accepted chips in the current round; resetRound sets it back to zero.
     */
    private int myBetTotal;

    /**
     * Supplies the balance and the chip value, and is told whether each tap placed or rejected a
     * bet.
     */
    private GameCardView1Callback callback;

    private GameReceiveEntity receiveEntity;

    /**
     * Running total of all stakes shown for this side, kept as a long and zeroed by resetRound.
     */
    private long sumValue;

    private LiveHkFragment fragment;

    public GameCardView1(Context context) {
        super(context);
    }

    public GameCardView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        card1 = (ImageView) findViewById(R.id.iv_card1);
        card2 = (ImageView) findViewById(R.id.iv_card2);
        card3 = (ImageView) findViewById(R.id.iv_card3);
        card4 = (ImageView) findViewById(R.id.iv_card4);
        card5 = (ImageView) findViewById(R.id.iv_card5);
        valueLayout = (LinearLayout) findViewById(R.id.ll_value);
        sumValueText = (TextView) findViewById(R.id.tv_sum_value);
        selfValueText = (TextView) findViewById(R.id.tv_self_value);
        gameResultLayout = (RelativeLayout) findViewById(R.id.rl_game_result);
        gameResultImage = (ImageView) findViewById(R.id.iv_game_result);
        hiddenPokerLayout = (RelativeLayout) findViewById(R.id.rl_hide_poker);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_game_card);
        multipleText = (TextView) findViewById(R.id.tv_multiple);
        bindClickListener();

        // Turns the hidden-cards layout from 0 to 180 degrees about its vertical axis.
        flipAnimator = ObjectAnimator.ofFloat(hiddenPokerLayout, View.ROTATION_Y, 0f, 180f);
        flipAnimator.setDuration(AnimUtils2.FLIP_DURATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_card_view;
    }

    /**
     * Updates the label and stores the multiple that the next bet sends; a stored value below 0.1
     * makes taps reject.
     */
    @Override
    public void setCurrentMultiple(Float currentMultiple) {
        multipleText.setText("溜溜 " + getResources().getString(R.string.game_stake_multiple, currentMultiple));
        multiple = currentMultiple;
    }

    public void bindClickListener() {
        valueLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == valueLayout) {
            try{
                // Rejects the bet when the balance is below the chip value, the chip is 0, the
                // multiple is under 0.1, or there is no game id ("0" or empty). If a call here
                // throws, the exception is printed and the bet is not sent.
                if(callback.getAccount()<callback.getSelfValue() || callback.getSelfValue()==0||multiple<0.1||receiveEntity.gameID.equals("0")||receiveEntity.gameID.equals("")){
                    callback.onBetRejected();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            // Chips add up within a round: taps worth 100 and then 500 show "600".
            myBetTotal += callback.getSelfValue();
            selfValueText.setText(myBetTotal + "");
            // Writes into the entity object given to resetRound, so any other holder of that
            // object sees these fields.
            receiveEntity.multiple = String.valueOf(multiple);
            receiveEntity.voteParty = "1";
            receiveEntity.voteValue = callback.getSelfValue();
            // Uses the fragment stored by resetRound; the callback hears of the bet only after
            // this send call returns.
            fragment.sendImMessage(TIMElemType.Custom, ChatMessages.gameVotePacket(receiveEntity));
            callback.onBetPlaced();

        }
    }

    public void setCallback(GameCardView1Callback callback) {
        this.callback = callback;
    }


    /**
     * Re-enables both clickable and enabled, because revealCards turns off both. Card 1 shows the
     * caller's back image and the other four show ic_card_bg.
     */
    public void resetRound(int backgroundResId, GameReceiveEntity entity, LiveHkFragment fragment) {
        sumValue = 0;
        myBetTotal = 0;
        valueLayout.setClickable(true);
        valueLayout.setEnabled(true);
        selfValueText.setText("");
        sumValueText.setText("");
        this.receiveEntity = entity;
        this.fragment = fragment;
        card1.setImageResource(backgroundResId);
        card2.setImageResource(R.drawable.ic_card_bg);
        card3.setImageResource(R.drawable.ic_card_bg);
        card4.setImageResource(R.drawable.ic_card_bg);
        card5.setImageResource(R.drawable.ic_card_bg);
    }


    public void revealCards(final int res1, final int res2, final int res3, final int res4, final int res5) {
        valueLayout.setClickable(false);
        valueLayout.setEnabled(false);

        // Card faces are set only when the flip ends. Resetting the rotation to 0 stops the faces
        // from showing mirrored.
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hiddenPokerLayout.setRotationY(0.0f);
                card1.setImageResource(res1);
                card2.setImageResource(res2);
                card3.setImageResource(res3);
                card4.setImageResource(res4);
                card5.setImageResource(res5);
            }
        });

        flipAnimator.start();
    }

    /**
     * Adds the value to the running total and shows it. A total of 10000 or more is shown in units
     * of ten thousand with one decimal and the 万 suffix: 25600 shows "2.6万", and exactly 10000
     * shows "1.0万".
     */
    public void setSumValue(int value) {
        sumValue += value;
        if (sumValue >= 10000) {
            String sValue = String.format("%.1f", (sumValue / 10000.0));
            sumValueText.setText(sValue + "万");
        } else {
            sumValueText.setText("" + sumValue);
        }
        AnimUtils2.animateSumValue1(sumValueText);
    }

    /**
     * Shows the result layout with its animation and the image that AppUtils picks for the given
     * card number.
     */
    public void setGameResultVisable(String cardNo) {
        gameResultLayout.setVisibility(View.VISIBLE);
        AnimUtils2.showGameResult(gameResultLayout);
        gameResultImage.setImageResource(AppUtils.getGameResultRes(cardNo));
    }

    public void hideGameResult() {
        gameResultLayout.setVisibility(View.GONE);
    }

    /**
     * Turns off only clickable; the enabled state is left as it was.
     */
    public void disableBetting() {
        valueLayout.setClickable(false);
    }

    public void hideCards() {
        // Hides cards 2 to 5; card 1 and its back image stay in view.
        AnimUtils2.hideCards(card2, card3, card4, card5);
    }

    public void showFailBackground() {
        cardLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_game_fail));
    }

    public void showNormalBackground() {
        cardLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_game_normal));
    }


    public interface GameCardView1Callback {
        void onBetPlaced();

        void onBetRejected();

        int getAccount();

        int getSelfValue();
    }
}
