/*
 * Runs a prize wheel dialog: it asks the server for a prize, turns the wheel to that prize's
 * sector, and sends the accepted prize back. requestReward parses the reply into rewardModel, and
 * applyReward picks the target angle and loads the wheel icons. The wheel then calls
 * onLoadFinished, which starts the six-second spin and pointer swing and uses up one spin. When
 * the pointer stops, the confirm text appears; its click submits the prize and, while spins
 * remain, requests the next one. The dialog cannot be cancelled until a request fails, and it
 * dismisses itself once the last prize is accepted.
 */
package com.obdavex.haokanlive.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.DiskRewardModel;
import com.obdavex.haokanlive.utils.StringUtils;
import com.obdavex.haokanlive.view.widget.TurnTableView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class DiskDialogFragment extends DialogFragment implements TurnTableView.OnLoadFinishListener{

    private final String tag = DiskDialogFragment.class.getSimpleName();
    private TurnTableView turnTable;
    private ImageView pointerImage;
    private ImageView winBackground;
    private TextView rewardTipsText;
    private TextView confirmText;
    private TextView leftTimesText;

    /**
     * Wheel rotation where the previous spin stopped; startSpinAnimation starts from it and stores
     * the new target in it.
     */
    private float currentAngle = 0.0f;
    //根据顺时针规律数转盘上的每个奖品扇形的角度
    private float[] sectorAngles = { 202.5f, 247.5f, 292.5f, 337.5f, 22.5f, 67.5f, 112.5f, 157.5f};
    /**
     * Target rotation for the next spin. It defaults to the first sector, 202.5, and keeps its old
     * value if no wheel entry matches the prize.
     */
    private float winAngle = sectorAngles[0];
    private OnBonusListener bonusListener;

    /**
     * Taken from the arguments, lowered in onLoadFinished as each spin starts, and read on
     * confirm. E.g. with 2: the first load lowers it to 1, and confirm sees 1 and requests again.
     * The second load lowers it to 0; confirm sees 0, marks the prize as last, and the accepted
     * response dismisses the dialog.
     */
    private int remainingTimes;  //还可以抽奖的次数
    private String groupId;
    private DiskRewardModel rewardModel;
    private Request rewardRequest = null;  //请求抽中的奖励
    private Request spinRequest = null;    //确认奖励

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);

        // Both values come only from the arguments; without group_id, requestReward returns at
        // once and the wheel never loads.
        if (getArguments() != null) {
            groupId = getArguments().getString("group_id");
            remainingTimes = getArguments().getInt("reward_times");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_disk, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back and outside touches cannot close the dialog while a prize is in progress; only the
        // two error paths turn cancelling back on.
        setCancelable(false);

        turnTable = (TurnTableView) view.findViewById(R.id.iv_bg_2);
        pointerImage = (ImageView) view.findViewById(R.id.iv_pointer);
        winBackground = (ImageView) view.findViewById(R.id.iv_win_bg);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        rewardTipsText = (TextView) view.findViewById(R.id.tv_reward_tips);
        leftTimesText = (TextView) view.findViewById(R.id.tv_left_times);

        // Registers this fragment so the wheel reports through onLoadFinished that its icons are
        // ready, which is what starts each spin.
        turnTable.setCallback(this);

        requestReward();
    }

    private float getWinAngle() {
        Logger.log(tag, "winRadius:" + winAngle);
        return winAngle;
    }

    /**
     * Scans at most eight wheel entries, one per angle in sectorAngles, for the one whose id
     * equals the prize id, and takes that entry's angle. E.g. a match at index 4 gives 22.5. Icons
     * load even when nothing matches, so the wheel still spins, to the previous target.
     */
    private void applyReward(DiskRewardModel model) {
        if (model != null) {
            for (int i = 0; i < model.getBig_wheel().size() && i < 8; i++) {
                int index = model.getBig_wheel().get(i).getId();
                int reward = model.getId();

                if (index == reward) {
                    winAngle = sectorAngles[i];
                    Logger.log(tag, "winRadius:" + winAngle);
                    break;
                }
            }

            turnTable.loadIcons(model.getBig_wheel());
        }
    }

    /**
     * 中奖后显示确认内容
     */
    private void showConfirmButton() {
        // Called when the pointer animation ends, after rewardModel was set by the response that
        // started this spin.
        rewardTipsText.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.VISIBLE);
        rewardTipsText.setText(rewardModel.getMsg());
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prize being accepted is taken once.
                if (spinRequest != null) {
                    return;
                }
                // With spins left, the count is shown, the next prize is requested and the tips
                // are hidden, so the wheel starts again once its icons reload. On the last spin
                // the tips stay up while the prize is submitted.
                if (remainingTimes >= 1) {
                    updateLeftTimes();
                    requestReward();
                    rewardTipsText.setVisibility(View.GONE);
                    confirmText.setVisibility(View.GONE);
                }
                //根据中奖的id匹配 得到所抽中奖品的类型的对应数值
                for (int i = 0;i < rewardModel.getBig_wheel().size();i++){
                    if (rewardModel.getBig_wheel().get(i).getId() == rewardModel.getId()){
                        // The entry's price is sent as the count and, for type 2, reported as the
                        // bonus amount.
                        int times = rewardModel.getBig_wheel().get(i).getPrice();
                        int type =  rewardModel.getBig_wheel().get(i).getType();
                        int giftId = rewardModel.getBig_wheel().get(i).getGift_id();

                        submitReward(giftId,times,type);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels both requests so neither callback runs on a fragment that is gone.
        super.onDestroy();
        if (rewardRequest != null) {
            rewardRequest.cancel();
            rewardRequest = null;
        }
        if (spinRequest != null) {
            spinRequest.cancel();
            spinRequest = null;
        }
    }

    private void startPointerAnimation() {
        // Swings the pointer 50 degrees each way over 6000ms. That is the same total as the spin
        // set, so the confirm text appears as the wheel stops.
        ObjectAnimator anim = ObjectAnimator.ofFloat(pointerImage, View.ROTATION, 0, -50, 0, 50, 0);
        anim.setDuration(6000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showConfirmButton();
            }
        });
        anim.start();
    }

    /**
     * 开始旋转盘
     */
    private void startSpinAnimation() {
        // Plays four steps in order: back 30 degrees from the last stop (1s), forward to 0 (1s),
        // and three full turns, since a repeat count of 2 plays the turn three times (3s). It then
        // moves on to the prize angle (1s), for 6s in all. E.g. after stopping at 202.5, the next
        // spin goes from 202.5 to 172.5 to 0, turns three times, then goes to the new angle.
        AnimatorSet set = new AnimatorSet();
        ValueAnimator anim1 = ValueAnimator.ofFloat(currentAngle, currentAngle - 30);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                turnTable.setRotation(angle);
            }
        });

        anim1.setDuration(1000);
        ValueAnimator anim2 = ValueAnimator.ofFloat(currentAngle - 30, 0);
        anim2.setDuration(1000);
        anim2.setInterpolator(new AccelerateInterpolator());
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                turnTable.setRotation(angle);
            }
        });

        ValueAnimator anim3 = ValueAnimator.ofFloat(0, 360);
        anim3.setRepeatCount(2);
        anim3.setInterpolator(new LinearInterpolator());
        anim3.setDuration(1000);
        anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                turnTable.setRotation(angle);
            }
        });
        anim3.start();

        // Assigning currentAngle here makes the next spin's back swing start from this stop.
        ValueAnimator anim4 = ValueAnimator.ofFloat(0, currentAngle = getWinAngle());
        anim4.setDuration(1000);
        anim4.setInterpolator(new DecelerateInterpolator());
        anim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                turnTable.setRotation(angle);
            }
        });

        set.playSequentially(anim1, anim2, anim3, anim4);
        set.start();
    }

    /**
     * 请求amount奖励
     */
    private void requestReward(){
       // Returns without a request when there is no current user or the group id is empty.
       String userId = HkApplication.getInstance().getCurrentUserId();
       if (userId == null || StringUtils.isEmpty(groupId)){
           return;
       }
        // The handle is kept so onDestroy and the error path can cancel it.
        rewardRequest = ApiClient.getInstance().getPrizes(userId, groupId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (rewardRequest != null) {
                    rewardRequest.cancel();
                    rewardRequest = null;
                }
                // With no prize to spin for, back closes the dialog.
                setCancelable(true);

                if (error != null) {
                    Log.e(tag, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                // Only state 0 counts as success. Any other state goes through onError with null,
                // so it clears the request and re-enables cancelling without logging.
                int state = result.optInt("state");
                if (state == 0) {
                    Gson gson = new GsonBuilder().create();
                    // The data field is a JSON string, parsed into the model that holds the prize
                    // id, its message and the wheel entries.
                    DiskRewardModel amountModel = gson.fromJson(result.optString("data"), DiskRewardModel.class);
                    Logger.log(tag, result.optString("data"));
                    rewardModel = amountModel;
                    applyReward(amountModel);
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(rewardRequest);
    }

    /**
     * 回写奖励到服务器
     */
    private void submitReward(int reward_id,int count,int type) {
        // Drops any earlier accept request so only one is in flight; the confirm click already
        // returns while one is pending.
        if (spinRequest != null) {
            spinRequest.cancel();
            spinRequest = null;
        }
        // Whether this is the last spin's prize, before the next spin counts down.
        final boolean last = remainingTimes < 1;
        // Sends the user, count, type, gift id and group; the numbers go as strings.
        spinRequest = ApiClient.getInstance().acceptPrize(HkApplication.getInstance().getCurrentUserId(), String.valueOf(count), String.valueOf(type), String.valueOf(reward_id), groupId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (spinRequest != null) {
                    spinRequest.cancel();
                    spinRequest = null;
                }
                // Only a taken last prize closes the dialog, so after a failure back does.
                setCancelable(true);

                if (error != null) {
                    Log.e(tag, "onErrorResponse: " + error.getMessage());
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                int state = result.optInt("state");
                if (state == 0) {
                    // Cleared on success so the next confirm click can submit the next prize.
                    spinRequest = null;
                    //接口回调跟新奖励
                    // The bonus counts once the server has taken the prize.
                    if (type == 2 && bonusListener != null) {
                        bonusListener.onBonus(count);
                    }
                    // last was captured before this request was sent, so a later spin cannot
                    // change whether this response closes the dialog.
                    if (last) {
                        dismiss();
                    }
                } else {
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(spinRequest);
    }

    private void updateLeftTimes() {
        // Shows the current count, which onLoadFinished has already lowered for the spin in
        // progress.
        leftTimesText.setText("" + remainingTimes + "");
    }

    @Override
    public void onLoadFinished() {
        startSpinAnimation();
        startPointerAnimation();

        remainingTimes--;
        updateLeftTimes();
    }

    /**
     * 奖励更新接口
     */
    public interface OnBonusListener {
        void onBonus(int price);
    }

    /**
     * Only prizes of type 2 reach this listener, with the entry's price as the amount, and only
     * after the server accepts them.
     */
    public void setOnBonusListener(OnBonusListener listener) {
        bonusListener = listener;
    }
}
