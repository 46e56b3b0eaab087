/*
 * Shows one betting side of a three-card game: a portrait with a multiple label, three card
 * images, the total and own stake, and a result icon. setGameInfo links the card to its parent
 * game view and side code. After that, a click on the stake area passes the side code and the
 * own-stake text to the parent's placeBet. revealFirstCard and revealCards turn the cards face up,
 * and the second flip then scales in the result icon. resetCards restores the card backs, zero
 * counts and hidden icon for the next round.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

public class FlowerGameCardView extends BaseRelativeLayout implements View.OnClickListener {

    /**
     * Stays null until setGameInfo runs, and until then a stake click does nothing.
     */
    private RoomFGFGameView roomGameView;

    private ImageView card1;
    private ImageView card2;
    private ImageView card3;

    private ImageView resultTypeImage;

    private TextView sumValueText;
    private TextView selfValueText;
    private LinearLayout stakeLayout;
    private TextView multipleText;

    private RelativeLayout cardsLayout;
    private View maskView;
    private ImageView profileImage;


    private GameReceiveEntity receiveEntity;
    /**
     * Side code "1", "2" or "3", sent to the parent with every bet and used to pick the portrait
     * and label.
     */
    private String flowerType;

    public FlowerGameCardView(Context context) {
        super(context);
    }

    public FlowerGameCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        card1 = (ImageView) findViewById(R.id.iv_card1);
        card2 = (ImageView) findViewById(R.id.iv_card2);
        card3 = (ImageView) findViewById(R.id.iv_card3);
        sumValueText = (TextView) findViewById(R.id.tv_sum_value);
        selfValueText = (TextView) findViewById(R.id.tv_self_value);
        stakeLayout = (LinearLayout) findViewById(R.id.ll_stake);
        resultTypeImage = (ImageView) findViewById(R.id.iv_result_type);
        cardsLayout = (RelativeLayout) findViewById(R.id.rl_cards);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        multipleText = (TextView) findViewById(R.id.tv_multiple);
        maskView = findViewById(R.id.flower_mask);
        // Only the stake area reacts to taps; the cards themselves take no clicks.
        stakeLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_gold_flower_card_view;
    }


    /**
     * Passing true lets the stake area take taps and false blocks them; a null Boolean throws on
     * unboxing.
     */
    public void setVoteClose(Boolean isClickable) {
        stakeLayout.setClickable(isClickable);
    }

    @Override
    public void onClick(View view) {
        if (view == stakeLayout) {
            if (roomGameView != null) {
                // The parent gets the own-stake TextView itself, so it can update the shown amount
                // after it handles the bet.
                roomGameView.placeBet(flowerType,selfValueText);
                roomGameView.playScaleAnimation(selfValueText,1.2f);
            }
        }
    }

    /**
     * Flips only the first card, 0 to 180 degrees over 600 ms, and swaps in the face image when
     * the flip ends.
     */
    public void revealFirstCard(final String cardNo){
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(card1, View.ROTATION_Y, 0f, 180f);
        flipAnimator.setDuration(600);

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Turns the view back to 0 degrees before the face is set, so the new image is not
                // shown mirrored.
                card1.setRotationY(0.0f);
                card1.setImageResource(AppUtils.getFlowerCardRes(cardNo));
            }
        });

        flipAnimator.start();
    }

    /**
     * The icon image is chosen before the flip but stays hidden until showResultIcon runs. The
     * cardNo1 argument is not read here, because the first card is turned by revealFirstCard.
     */
    public void revealCards(String cardNo1,final String cardNo2,final String cardNo3,String resultType) {
        resultTypeImage.setImageResource(getFlowerIconRes(resultType));

        // Rotates the whole cards layout rather than single cards, so all three turn together.
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(cardsLayout, View.ROTATION_Y, 0f, 180f);
        flipAnimator.setDuration(600);

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardsLayout.setRotationY(0.0f);
                card2.setImageResource(AppUtils.getFlowerCardRes(cardNo2));
                card3.setImageResource(AppUtils.getFlowerCardRes(cardNo3));
                // Runs only after the flip has ended, so the result icon appears after the faces
                // are set.
                showResultIcon();
            }
        });

        flipAnimator.start();
    }

    /**
     * Maps a result code to its icon: "2" to "6" each have their own drawable, and any other code,
     * such as "1" or "7", keeps the default ic_gfg_disperse.
     */
    private int getFlowerIconRes(String parseType){
        int iconRes = R.drawable.ic_gfg_disperse;
        // A switch on a null String throws NullPointerException, so parseType must not be null.
        switch (parseType) {
            case "2":
                iconRes = R.drawable.ic_gfg_sub;
                break;
            case "3":   //顺子
                iconRes = R.drawable.ic_gfg_order;
                break;
            case "4":   //金花
                iconRes = R.drawable.ic_gfg_gold_flower;
                break;
            case "5":   //顺金
                iconRes = R.drawable.ic_gfg_order_gold;
                break;
            case "6":   //豹子
                iconRes = R.drawable.ic_gfg_leopard;
                break;
        }
        return iconRes;
    }

    /**
     * Makes the icon visible and scales it from 0 to full size over 400 ms. With the default
     * ease-in-out curve, the scale is 0.5 at 200 ms.
     */
    private void showResultIcon(){
        resultTypeImage.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
        animator.setDuration(400);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float)animator.getAnimatedValue();
                resultTypeImage.setScaleX(value);
                resultTypeImage.setScaleY(value);
            }
        });

        animator.start();
    }

    /**
     * Must run before any bet. Type "1", "2" or "3" sets the portrait and a fixed x3 label; any
     * other type leaves both as they are, and a null type throws.
     */
    public void setGameInfo(RoomFGFGameView view, String type) {
        roomGameView = view;
        flowerType = type;
        if(flowerType.equals("1")){
            profileImage.setImageResource(R.drawable.ic_flower_liuliu);
            multipleText.setText("溜溜 x3");
        }
        if(flowerType.equals("2")){
            profileImage.setImageResource(R.drawable.ic_flower_linlin);
            multipleText.setText("林林 x3");
        }
        if(flowerType.equals("3")){
            profileImage.setImageResource(R.drawable.ic_flower_beibei);
            multipleText.setText("贝贝 x3");
        }
    }

    public void setReceiveEntity(GameReceiveEntity receiveEntity) {
        this.receiveEntity = receiveEntity;
    }

    /**
     * Returned so that callers can write the running total into this view themselves.
     */
    public TextView getSumTextView() {
        return sumValueText;
    }

    public void setMaskColor(int color){
        this.maskView.setBackgroundColor(color);
    }

    /**
     * Sets both counts to "0", puts the card back image on all three cards, and uses GONE so the
     * next showResultIcon starts from hidden.
     */
    public void resetCards(){
        selfValueText.setText("0");
        sumValueText.setText("0");
        card1.setImageResource(R.drawable.bg_flower_card);
        card2.setImageResource(R.drawable.bg_flower_card);
        card3.setImageResource(R.drawable.bg_flower_card);
        resultTypeImage.setVisibility(GONE);
    }

    /**
     * Replaces the fixed x3 label with the formatted multiple for the same three types; any other
     * type leaves the label unchanged.
     */
    public void setMultipleText(Float multiple,String type){
        if(type.equals("1")){
            multipleText.setText("溜溜 " + getResources().getString(R.string.game_stake_multiple, multiple));
        }
        if(type.equals("2")){
            multipleText.setText("林林 " + getResources().getString(R.string.game_stake_multiple, multiple));
        }
        if(type.equals("3")){
            multipleText.setText("贝贝 " + getResources().getString(R.string.game_stake_multiple, multiple));
        }
    }
}
