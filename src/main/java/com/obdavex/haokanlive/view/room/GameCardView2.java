/*
 * Shows the betting side that sends vote party "2": five card images, a multiple label, the
 * viewer's own stake and a running total of stakes. resetRound must come first, since it supplies
 * the game entity and the sending fragment, clears both counters and makes the stake area
 * clickable again. A tap checks the balance, chip, multiple and game id through the callback, then
 * adds the chip to the own total, fills in the entity and sends a custom IM vote packet.
 * revealCards blocks taps and flips the hidden cards face up, and setSumValue adds stakes to the
 * shown total.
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

public class GameCardView2 extends BaseCattleCardView implements View.OnClickListener {
    private final String TAG = GameCardView2.class.getSimpleName();

    private ImageView card1;
    private ImageView card2;
    private ImageView card3;
    private ImageView card4;
    private ImageView card5;

    private TextView multipleText;
    private LinearLayout valueLayout;

    private TextView sumValueText;
    private TextView selfValueText;

    private RelativeLayout gameResultLayout;
    private ImageView gameResultImage;

    /**
     * Running total of all stakes shown for this side, held as an int and zeroed by resetRound.
     */
    private int sumValue;

    private RelativeLayout hiddenPokerLayout;
    private LinearLayout cardLayout;
    /**
     * Built once in initViews and reused by each revealCards call.
     */
    private ObjectAnimator flipAnimator;

    /**
     * This viewer's accepted chips in the current round.
     */
    private int myBetTotal;

    /**
     * Gives the balance and chip value, and is told whether each tap placed or rejected a bet.
     */
    private GameCardView2Callback callback;

    private GameReceiveEntity receiveEntity;
    private  LiveHkFragment fragment;

    public GameCardView2(Context context) {
        super(context);
    }

    public GameCardView2(Context context, AttributeSet attrs) {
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
        cardLayout = (LinearLayout)findViewById(R.id.ll_game_card);
        multipleText = (TextView) findViewById(R.id.tv_multiple);
        bindClickListener();

        // Turns the hidden-cards layout from 0 to 180 degrees about its vertical axis, over the
        // shared flip duration.
        flipAnimator = ObjectAnimator.ofFloat(hiddenPokerLayout, View.ROTATION_Y, 0f, 180f);
        flipAnimator.setDuration(AnimUtils2.FLIP_DURATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_card_view2;
    }

    /**
     * Sets the label and stores the multiple that the next bet sends; a stored value below 0.1
     * makes taps reject.
     */
    @Override
    public void setCurrentMultiple(Float currentMultiple) {
        multipleText.setText("贝贝 " + getResources().getString(R.string.game_stake_multiple, currentMultiple));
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
            // Chips add up within a round: taps worth 200 and then 300 show "500".
            myBetTotal += callback.getSelfValue();
            selfValueText.setText(myBetTotal + "");
            // Changes the entity object given to resetRound in place.
            receiveEntity.multiple = String.valueOf(multiple);
            receiveEntity.voteParty = "2";
            receiveEntity.voteValue = callback.getSelfValue();
            // Needs the fragment stored by resetRound; the callback hears of the bet only after
            // this send call returns.
            fragment.sendImMessage(TIMElemType.Custom, ChatMessages.gameVotePacket(receiveEntity));
            callback.onBetPlaced();
        }
    }

    public void setCallback(GameCardView2Callback callback) {
        this.callback = callback;
    }

    /**
     * Restores only clickable, since revealCards here changes only clickable. Card 1 takes the
     * caller's back image and cards 2 to 5 take ic_card_bg.
     */
    public void resetRound(int backgroundResId, GameReceiveEntity entity, LiveHkFragment fragment) {
        sumValue = 0;
        myBetTotal = 0;
        valueLayout.setClickable(true);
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

        // Card faces are set when the flip ends, and the rotation goes back to 0 so they are not
        // shown mirrored.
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
     * The total switches to units of ten thousand only above 10000. Exactly 10000 shows "10000",
     * while 10001 shows "1.0万" and 25600 shows "2.6万".
     */
    public void setSumValue(int value) {
        sumValue += value;
        if (sumValue > 10000) {
            String sValue = String.format("%.1f", (sumValue / 10000.0));
            sumValueText.setText(sValue + "万");
        } else {
            sumValueText.setText("" + sumValue);
        }
        AnimUtils2.animateSumValue2(sumValueText);
    }

    /**
     * Shows the result layout, plays its animation and sets the image that AppUtils picks for the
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
     * Blocks taps on the stake area until the next resetRound.
     */
    public void disableBetting() {
        valueLayout.setClickable(false);
    }

    /**
     * Hides cards 2 to 5 and leaves card 1 in view.
     */
    public void hideCards() {
        AnimUtils2.hideCards(card2, card3, card4, card5);
    }

    /**
     * Colours the card row with the fail colour; showNormalBackground sets it back.
     */
    public void showFailBackground() {
        cardLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_game_fail));
    }

    public void showNormalBackground() {
        cardLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_game_normal));
    }


    public interface GameCardView2Callback {
        void onBetPlaced();
        void onBetRejected();

        int getAccount();

        int getSelfValue();
    }
}
