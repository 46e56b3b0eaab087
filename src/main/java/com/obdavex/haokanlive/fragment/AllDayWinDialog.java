/*
 * Shows a full-screen dialog near the top of the screen that announces a diamond bonus read from
 * the "REWARD_BONUS" argument, and plays an enter animation on its reward panel. The dialog closes
 * itself after two seconds, or earlier when the close icon is tapped. Both paths go through
 * dismissWithAnimation, which sets a flag so the timed close is skipped, plays the exit animation,
 * and dismisses the dialog half a second later. That delay uses the same Handler that
 * onDestroyView clears.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.utils.AnimUtils2;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.DensityUtils;

/**
 * 中奖弹框
 */
public class AllDayWinDialog extends DialogFragment implements View.OnClickListener {
    private String bonus;
    private ImageView closeView;
    private TextView diamondsText;
    private Handler handler;
    private RelativeLayout rewardLayout;
    /**
     * Set once an animated close has started, so the two-second runnable does not start a second
     * exit animation after a tap on the close icon.
     */
    private boolean dismissed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window attributes are reapplied on every resume, so the top gravity and the
            // 126dp offset (converted to pixels for the screen density) still hold after the
            // dialog comes back from the background.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            params.y = DensityUtils.dpToPx(126);
            window.setAttributes(params);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_all_day_win, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            bonus = getArguments().getString("REWARD_BONUS");
        }
        // Created on the main thread with no explicit looper, so both delayed runnables run on the
        // UI thread, where touching views and dismissing are allowed.
        handler = new Handler();
        initViews(view);
        // 2秒之后
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    dismissWithAnimation();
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

    private void initViews(View view) {
        closeView = (ImageView) view.findViewById(R.id.iv_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
        diamondsText = (TextView) view.findViewById(R.id.tv_win_diamonds);
        if (diamondsText != null) {
            String prefix = "+";
            String postfix = "钻石";
            // For example, a bonus of "50" is shown as "+50钻石".
            diamondsText.setText(prefix + bonus + postfix);
        }
        rewardLayout = (RelativeLayout) view.findViewById(R.id.rl_win_reward);
        AnimUtils2.playEnterAnimation(rewardLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismissWithAnimation();
                break;
        }
    }

    public void dismissWithAnimation() {
        dismissed = true;
        float startY = 0f;
        // The panel's offsets are 0, a 20dp rise and the full screen height upward, passed to
        // AnimUtils2 in that order.
        float endY = -DensityUtils.dpToPx(20);
        float exitY = -(AppUtils.getScreenHeight(getContext()));
        AnimUtils2.playExitAnimation(rewardLayout, startY, endY, exitY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the 500 ms delay ends, the dialog may already be gone.
                // dismissAllowingStateLoss also avoids the exception a plain dismiss throws after
                // state has been saved.
                if (getDialog() != null && getDialog().isShowing()) {
                    dismissAllowingStateLoss();
                }
            }
        }, 500);
    }
}
