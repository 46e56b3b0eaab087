/*
 * Shows a full-screen reward dialog near the top of the window that offers three gifts, shows a
 * bonus amount, and reports the gift the user confirms. onViewCreated reads the gifts and bonus
 * from the fragment arguments, initViews binds them to three identical gift rows, and onClick
 * tracks which row is selected. The confirm button, the close icon and a two-second timeout all go
 * through close(), which plays the exit animation and dismisses the dialog 500ms later on the same
 * Handler. The closing flag lets the timeout skip once close() has run, and onDestroyView clears
 * the Handler so no queued close outlives the view.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.utils.AnimUtils2;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.gift.GiftUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogWinFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Held statically, so whichever instance last called setListener decides what every instance
     * calls on confirm, and it stays set after the dialog is gone.
     */
    private static OnRewardConfirmListener listener;

    private ImageView closeButton;
    private TextView diamondsText;
    private Button confirmButton;

    //gifts
    private LinearLayout giftLayout1;
    private SimpleDraweeView giftImage1;
    private TextView priceText1;
    private TextView titleText1;
    private LinearLayout giftLayout2;
    private SimpleDraweeView giftImage2;
    private TextView priceText2;
    private TextView titleText2;
    private LinearLayout giftLayout3;
    private SimpleDraweeView giftImage3;
    private TextView priceText3;
    private TextView titleText3;

    private RelativeLayout rewardLayout;
    /**
     * Filled in argument order, so indexes 0 to 2 match the first, second and third gift rows and
     * are the only values selectedIndex takes.
     */
    private List<Gift> gifts = new ArrayList<>();
    /**
     * Index into gifts of the highlighted row; starts at 0 to match the first row, which initViews
     * highlights by default.
     */
    private int selectedIndex = 0;
    /**
     * Shown after a plus sign; if the arguments lack the key it stays null and the text reads
     * +null.
     */
    private String rewardBonus;

    private Handler handler;
    /**
     * Set by close() so the two-second timer does not start a second exit animation after the user
     * has already closed the dialog.
     */
    private boolean closing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onResume() {
        // Anchors the window to the top edge, so the 40dp y offset, converted to pixels, pushes
        // the dialog down from the top rather than from the centre.
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = AppUtils.dpToPx(getContext(), 40.0F);
            window.setAttributes(params);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_win_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews reads gifts 0 to 2, so callers must supply all three gift keys; without
        // arguments the list stays empty.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            gifts.add((Gift)bundle.getSerializable("reward_gift_0"));
            gifts.add((Gift)bundle.getSerializable("reward_gift_1"));
            gifts.add((Gift)bundle.getSerializable("reward_gift_2"));
            rewardBonus = bundle.getString("REWARD_BONUS");
        }

        // Created on the main thread, so both the timeout and the delayed dismissal run there and
        // may touch views.
        handler = new Handler();

        initViews(view);

        //auto close while time is out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!closing) {
                    close();
                }
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog closed by back or an outside touch drops its pending auto close, which would
        // otherwise run on a fragment with no context.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the arguments to the layout in order: bonus text, close and confirm buttons, then each
     * gift row's icon, price and title, and last the enter animation. Each row is the same
     * included layout, so the row's own findViewById picks its sdv_gift, tv_gift_price and
     * tv_gift_experience.
     */
    private void initViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        diamondsText = (TextView) view.findViewById(R.id.tv_win_diamonds);
        if (diamondsText != null) {
            diamondsText.setText("+" + rewardBonus + "");   //奖励的钻石
        }

        confirmButton = (Button) view.findViewById(R.id.bt_confirm_reward);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }

        //gift bg
        rewardLayout = (RelativeLayout) view.findViewById(R.id.rl_win_reward);

        //gifts
        //gift 1
        giftLayout1 = (LinearLayout) view.findViewById(R.id.ll_gift_1);
        if (giftLayout1 != null) {
            giftLayout1.setOnClickListener(this);
            // The first row starts highlighted, matching selectedIndex 0, so confirming without a
            // tap picks the first gift.
            giftLayout1.setBackgroundResource(R.drawable.ic_select_gift_bg);
            selectedIndex = 0;
        }

        if (giftLayout1 != null) {
            giftLayout1.setOnClickListener(this);
        }
        if (giftLayout1 != null) {
            giftImage1 = (SimpleDraweeView) giftLayout1.findViewById(R.id.sdv_gift);
            // The icon value goes to the loader twice: turned into a URL by
            // ApiClient.giftImageUrl, and as its own argument.
            GiftUtil.loadGiftImage(giftImage1, ApiClient.giftImageUrl(gifts.get(0).icon), ImageRequest.CacheChoice.DEFAULT, gifts.get(0).icon, true, getContext());

        }
        if (giftLayout1 != null) {
            priceText1 = (TextView) giftLayout1.findViewById(R.id.tv_gift_price);
        }
        // The price is concatenated with an empty string to get its text, e.g. 300 shows as 300.
        priceText1.setText(gifts.get(0).price + "");    //设置礼物的价格
        titleText1 = (TextView) giftLayout1.findViewById(R.id.tv_gift_experience);
        titleText1.setText(gifts.get(0).title);


//gift 2
        giftLayout2 = (LinearLayout) view.findViewById(R.id.ll_gift_2);
        if (giftLayout2 != null) {
            giftLayout2.setOnClickListener(this);
        }

        if (giftLayout2 != null) {
            giftLayout2.setOnClickListener(this);
        }
        if (giftLayout2 != null) {
            giftImage2 = (SimpleDraweeView) giftLayout2.findViewById(R.id.sdv_gift);
            GiftUtil.loadGiftImage(giftImage2, ApiClient.giftImageUrl(gifts.get(1).icon), ImageRequest.CacheChoice.DEFAULT, gifts.get(1).icon, true, getContext());
        }
        if (giftLayout2 != null) {
            priceText2 = (TextView) giftLayout2.findViewById(R.id.tv_gift_price);
        }
        priceText2.setText(gifts.get(1).price + "");
        titleText2 = (TextView) giftLayout2.findViewById(R.id.tv_gift_experience);
        titleText2.setText(gifts.get(1).title);

//gift 3
        giftLayout3 = (LinearLayout) view.findViewById(R.id.ll_gift_3);
        if (giftLayout3 != null) {
            giftLayout3.setOnClickListener(this);
        }

        if (giftLayout3 != null) {
            giftLayout3.setOnClickListener(this);
        }
        if (giftLayout3 != null) {
            giftImage3 = (SimpleDraweeView) giftLayout3.findViewById(R.id.sdv_gift);
            GiftUtil.loadGiftImage(giftImage3, ApiClient.giftImageUrl(gifts.get(2).icon), ImageRequest.CacheChoice.DEFAULT, gifts.get(2).icon, true, getContext());
        }
        if (giftLayout3 != null) {
            priceText3 = (TextView) giftLayout3.findViewById(R.id.tv_gift_price);
        }
        priceText3.setText(gifts.get(2).price + "");
        titleText3 = (TextView) giftLayout3.findViewById(R.id.tv_gift_experience);
        titleText3.setText(gifts.get(2).title);




        // Runs last so the panel animates in with all gift rows already filled.
        AnimUtils2.playEnterAnimation(rewardLayout);
    }

    /**
     * Removes the highlight from all three rows so the caller can mark just one; relies on
     * initViews having found every row.
     */
    private void clearSelection() {
        giftLayout1.setBackground(null);
        giftLayout2.setBackground(null);
        giftLayout3.setBackground(null);
    }

    @Override
    public void onClick(View v) {
        // Gift rows only move the highlight and selectedIndex; only the close icon and the confirm
        // button end the dialog.
        int id = v.getId();
        switch (id) {
            case R.id.ll_gift_1:
                clearSelection();
                selectedIndex = 0;
                giftLayout1.setBackgroundResource(R.drawable.ic_select_gift_bg);
                break;
            case R.id.ll_gift_2:
                clearSelection();
                selectedIndex = 1;
                giftLayout2.setBackgroundResource(R.drawable.ic_select_gift_bg);
                break;
            case R.id.ll_gift_3:
                clearSelection();
                selectedIndex = 2;
                giftLayout3.setBackgroundResource(R.drawable.ic_select_gift_bg);
                break;
            case R.id.iv_close:
                close();
                break;
            case R.id.bt_confirm_reward:
                // Reads the gift at selectedIndex, so the reported gift is the one in the
                // highlighted row.
                Gift model = gifts.get(selectedIndex);
                if (listener != null) {
                    listener.onRewardConfirm(model);
                }

                // Made unclickable before the exit animation so a second tap in the 500ms before
                // dismissal cannot report the gift again.
                confirmButton.setClickable(false);
                close();
                break;
        }
    }

    public interface OnRewardConfirmListener {
        void onRewardConfirm(Gift model);
    }

    public void setListener(OnRewardConfirmListener listener) {
        // Writes the static field, so it replaces the listener for all instances.
        DialogWinFragment.listener = listener;
    }

    /**
     * Sets closing first so the pending timer does nothing. It then plays the exit animation on
     * the reward panel and dismisses 500ms later, after the animation has had time to run.
     */
    public void close() {
        closing = true;
        AnimUtils2.playExitAnimation(rewardLayout, 0.0F, -AppUtils.dpToPx(getContext(), 20.0F), -AppUtils.getScreenHeight(getContext()));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal if the dialog is already gone, e.g. when close() ran twice.
                // Dismissing with state loss lets it run even after the host has saved its state.
                if (getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }
            }
        }, 500);
    }
}
