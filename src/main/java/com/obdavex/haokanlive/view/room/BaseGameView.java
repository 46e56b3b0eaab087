/*
 * Base for the in-room game views: it inflates a subclass's game layout into a frame container and
 * wires the shared bet controls, meaning four value chips, a recharge tip and a history icon. The
 * balance comes from the server through getAccountBalance, which first runs when setFragment is
 * called. placeBet checks the chosen value against that balance, adds it to the chosen option,
 * sends a vote message through the live fragment and then deducts the value locally. It also shows
 * win dialogs, plays sounds through one reused MediaPlayer and runs animations; cancelAnimations
 * releases the player and the pending request. The chip clicks, placeBet, recharge and history all
 * use liveFragment, so setFragment must be called first.
 */
package com.obdavex.haokanlive.view.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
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
import com.obdavex.haokanlive.fragment.AllDayWinDialog;
import com.obdavex.haokanlive.fragment.DialogAudienceWinFragment;
import com.obdavex.haokanlive.fragment.DialogWinFragment;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.model.AudienceWinModel;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;
import com.tencent.TIMElemType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 房间显示游戏页面的父类
 */
public abstract class BaseGameView extends BaseRelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Created or reset in initChoiceViews and reused by playSound for every clip; cancelAnimations
     * releases it and sets it to null, after which playSound does nothing.
     */
    public MediaPlayer mediaPlayer;
    /**
     * placeBet needs this to be non-null; it writes the multiple, party and value into it before
     * packing it into the vote message.
     */
    public GameReceiveEntity gameEntity;
    public int countDown;   // 游戏倒计时
    /**
     * Running pot totals for options 1 to 3, added to by updateTotal; they are long so large pots
     * don't overflow an int.
     */
    public long total1, total2, total3;
    /**
     * This user's own cumulative stake on options 1 to 3, added to by placeBet.
     */
    public int count1, count2, count3;
    /**
     * Multipliers for options 1 to 3 at indices 0 to 2; placeBet does nothing unless the list
     * holds exactly three entries.
     */
    public List<Float> multiples;
    private LiveHkFragment liveFragment;
    private Request accountRequest;
    private RoomGiftPageSheetView giftPageView;
    private ArrayList<AudienceWinModel> audienceList;
    protected boolean isReady = false;
    /**
     * Set only by enableAllDayMode and never cleared here; it chooses which win dialog
     * showWinDialog opens.
     */
    private boolean allDayMode;
    private FrameLayout frameContainer;
    private TextView chargeTip;
    private RadioGroup valueGroup;
    private RadioButton valueButton1;
    private RadioButton valueButton2;
    private RadioButton valueButton3;
    private RadioButton valueButton4;
    private ImageView historyIcon;
    private TextView chargeNumText;
    /**
     * Whole coins cut down from the server's decimal string. deductAccount lowers it locally, and
     * it is only corrected by the next getAccountBalance.
     */
    private int account; // 当前账户余额
    /**
     * Zero means no bet value is chosen; otherwise it holds 10, 100, 1000 or 10000.
     */
    private int selfValue; // 自己下注值

    public BaseGameView(Context context) {
        super(context);
    }

    public BaseGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_game;
    }

    /**
     * 子类初始化游戏资源
     */
    protected abstract void initGameView();

    /**
     * 给子类提供视图资源id，由子类实现
     */
    protected abstract @LayoutRes
    int getGameLayout();

    /**
     * The container is cleared first so that running this again doesn't stack a second game
     * layout. A getGameLayout of -1 skips both the inflate and initGameView, but the bet controls
     * are always set up.
     */
    @Override
    protected void initViews() {
        frameContainer = (FrameLayout) findViewById(R.id.frame_container);
        frameContainer.removeAllViews();
        if (getGameLayout() != -1) {
            inflater.inflate(getGameLayout(), frameContainer, true);
            initGameView();
        }
        initChoiceViews();
    }

    @Override
    public void onReset() {

    }

    /**
     * 初始化下注相关选择视图
     */
    private void initChoiceViews() {

        chargeTip = (TextView) findViewById(R.id.tv_tip_charge);
        chargeTip.setOnClickListener(this);

        valueGroup = (RadioGroup) findViewById(R.id.rg_value);
        valueButton1 = (RadioButton) findViewById(R.id.rb_value1);
        valueButton2 = (RadioButton) findViewById(R.id.rb_value2);
        valueButton3 = (RadioButton) findViewById(R.id.rb_value3);
        valueButton4 = (RadioButton) findViewById(R.id.rb_value4);

        chargeNumText = (TextView) findViewById(R.id.tv_charge_num);
        chargeTip = (TextView) findViewById(R.id.tv_tip_charge);
        historyIcon = (ImageView) findViewById(R.id.iv_history);
        valueGroup.setOnCheckedChangeListener(this);

        historyIcon.setOnClickListener(this);

        // An existing player is reset to idle so that playSound can give it a new data source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * getAccountBalance does nothing while liveFragment is null, so this is the call that triggers
     * the first balance load.
     */
    public void setFragment(LiveHkFragment liveFragment) {
        this.liveFragment = liveFragment;
        getAccountBalance();
    }

    public void setGiftPageView(RoomGiftPageSheetView giftPageView) {
        this.giftPageView = giftPageView;
    }


    /**
     * Confirm opens RechargeActivity with the anchor id under "host_id"; cancel only dismisses the
     * dialog.
     */
    private void showRechargeDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0).setTitleText("去充值？").setCancelText
                ("取消").setConfirmText("确认");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                //充值
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("host_id", liveFragment.getAnchorId());
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // These are separate checks, and each view handles only its own click.
        if (view == chargeTip) {
            showRechargeDialog();
        }
        if (view == historyIcon) {
            liveFragment.showGameHistory();
        }
    }

    /**
     * Each chip is enabled only when the balance covers its face value; for example, a balance of
     * 150 enables 10 and 100 and grays out 1000 and 10000. A chosen value above the balance is
     * first reset to 0, so placeBet then opens the recharge dialog. With isAddListener true and a
     * balance of at least 10, the 10 chip is preselected and selfValue becomes 10.
     */
    private void updateValueButtons(boolean isAddListener) {
        if (selfValue > account) {
            selfValue = 0;
        }
        if (account >= 10) {
            valueButton1.setBackgroundResource(R.drawable.bg_value_select1);
            valueButton1.setClickable(true);
            if (isAddListener) {
                valueButton1.setChecked(true);
                selfValue = 10;
                valueButton1.setSelected(true);
            }
        } else {
            valueButton1.setBackgroundResource(R.drawable.ic_gray_10);
            valueButton1.setClickable(false);
        }
        if (account >= 100) {
            valueButton2.setBackgroundResource(R.drawable.bg_value_select2);
            valueButton2.setClickable(true);
        } else {
            valueButton2.setBackgroundResource(R.drawable.ic_gray_100);
            valueButton2.setClickable(false);
        }
        if (account >= 1000) {
            valueButton3.setBackgroundResource(R.drawable.bg_value_select3);
            valueButton3.setClickable(true);
        } else {
            valueButton3.setBackgroundResource(R.drawable.ic_gray_1000);
            valueButton3.setClickable(false);
        }
        if (account >= 10000) {
            valueButton4.setBackgroundResource(R.drawable.bg_value_select4);
            valueButton4.setClickable(true);
        } else {
            valueButton4.setBackgroundResource(R.drawable.ic_gray_10000);
            valueButton4.setClickable(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This clears the highlight that the preselect in updateValueButtons sets. That method
        // calls setSelected(true) after setChecked, so the preselected chip keeps its highlight.
        valueButton1.setSelected(false);
        switch (checkedId) {
            case R.id.rb_value1:
                selfValue = 10;
                break;
            case R.id.rb_value2:
                selfValue = 100;
                break;
            case R.id.rb_value3:
                selfValue = 1000;
                break;
            case R.id.rb_value4:
                selfValue = 10000;
                break;
        }
    }

    public int getCurrentSelfValue() {
        return selfValue;
    }

    /**
     * Example: a balance of 150 with a bet of 100 leaves 50. The call to updateValueButtons(false)
     * then resets selfValue to 0 because 100 > 50, and grays out the 100 chip without preselecting
     * anything.
     */
    public void deductAccount() {
        account -= selfValue;
        chargeNumText.setText("" + account);
        updateValueButtons(false);
        liveFragment.showBalance("" + account);
    }

    public int getCurrentAccount() {
        return account;
    }

    /**
     * 获取账户余额
     */
    public void getAccountBalance() {
        if (liveFragment != null) {
            // Any request still in flight is cancelled so that only the latest response updates
            // the balance.
            if (accountRequest != null) {
                accountRequest.cancel();
            }
            accountRequest = ApiClient.getInstance().accountBalance(HkApplication
                    .getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError e) {
                    // This also runs with a null error from onResponse when the state is not 0,
                    // which clears the request reference.
                    if (accountRequest != null) {
                        accountRequest.cancel();
                        accountRequest = null;
                    }
                }

                @Override
                public void onResponse(JSONObject object) {
                    // State 0 means success; any other state is turned into a message by
                    // ErrorMessages and shown as a toast.
                    int state = object.optInt("state");
                    if (state == 0) {
                        String data = object.optString("data");
                        Balance balance = (Balance) AppUtils.fromJson(data, Balance.class);
                        if (balance != null) {
                            // Throws NumberFormatException if the server sends a non-numeric
                            // balance, and the shown balance is then not updated.
                            account = (int) Double.parseDouble(balance.account);
                            // The label and the fragment show the server string as given, while
                            // account holds the truncated int; for example "150.8" is shown but
                            // account is 150.
                            chargeNumText.setText(balance.account);
                            liveFragment.showBalance(balance.account);
                            // true preselects the 10 chip after a fresh load.
                            updateValueButtons(true);
                        }
                    } else {
                        String errMsg = ErrorMessages.getErrorMessage(state, null);
                        CustomToast.makeText(getContext(), errMsg, 2000).show();
                        onError(null);
                    }
                }
            });

            // The request built above is only sent once it is added to the queue here.
            ApiClient.addRequest(accountRequest);
        }
    }


    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        // handler comes from the base class; every pending callback and message on it is removed.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // release frees the player's native resources; a later initChoiceViews creates a new
            // player because the field is now null.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (accountRequest != null) {
            accountRequest.cancel();
            accountRequest = null;
        }
    }

    /**
     * This changes only the label and not account, so chip enabling and bet checks still use the
     * last fetched or deducted balance. The null check covers calls made before the views exist.
     */
    public void setMoney(String money) {
        if(chargeNumText!=null){
            chargeNumText.setText(money);
        }
    }

    /**
     * 提交结果
     *
     * @param index
     */
    public void placeBet(String index, TextView voteText) {
        // The bet must be non-zero and must not exceed the balance; for example, a balance of 50
        // with a bet of 100, or any bet of 0, opens the recharge dialog instead.
        if (getCurrentAccount() >= getCurrentSelfValue() && getCurrentSelfValue() != 0) {
            // If the multipliers have not arrived or there is no game entity, nothing is sent and
            // nothing is deducted.
            if (multiples != null && multiples.size() == 3 && gameEntity != null) {
                // Index "1" to "3" selects multiples 0 to 2 and count1 to count3, and voteText
                // shows the user's cumulative stake on that option.
                if (index.equals("1")) {
                    count1 += getCurrentSelfValue();
                    gameEntity.multiple = String.valueOf(multiples.get(0));
                    voteText.setText(String.valueOf(count1));
                }
                if (index.equals("2")) {
                    count2 += getCurrentSelfValue();
                    gameEntity.multiple = String.valueOf(multiples.get(1));
                    voteText.setText(String.valueOf(count2));
                }
                if (index.equals("3")) {
                    count3 += getCurrentSelfValue();
                    gameEntity.multiple = String.valueOf(multiples.get(2));
                    voteText.setText(String.valueOf(count3));
                }

                // The same gameEntity is changed in place and reused for every vote.
                gameEntity.voteParty = "" + index;
                gameEntity.voteValue = getCurrentSelfValue();
                // 发送下注消息
                liveFragment.sendImMessage(TIMElemType.Custom, ChatMessages.gameVotePacket(gameEntity));
                // 扣费
                deductAccount();
            }
        } else {
            showRechargeDialog();
        }
    }


    public void setAudienceList(ArrayList<AudienceWinModel> audienceList) {
        this.audienceList = audienceList;
    }

    /**
     * 显示观众中奖提示
     */
    public void showAudienceWin() {
        // Only the anchor (the current user id equals the anchor id) sees this. The list is
        // cleared after showing, so later calls do nothing until setAudienceList is called again.
        if (liveFragment == null ||
                !HkApplication.getInstance().getCurrentUserId().equals(liveFragment.getAnchorId())
                || audienceList == null) {
            return;
        }

        DialogAudienceWinFragment dialogFragment = DialogAudienceWinFragment.newInstance(audienceList);
        try {
            dialogFragment.show(liveFragment.getActivity().getFragmentManager(),
                    DialogAudienceWinFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            // show throws IllegalStateException if it is called after the activity has saved its
            // state; the exception is only printed.
            e.printStackTrace();
        }
        audienceList = null;
    }

    /**
     * 显示中奖提示
     */
    public void showWinDialog() {
        // The anchor never sees this dialog, and neither does anyone when there is no bonus.
        if (liveFragment == null ||
                HkApplication.getInstance().getCurrentUserId().equals(liveFragment.getAnchorId())
                || TextUtils.isEmpty(liveFragment.getMyBonus()))
            return;

        // At least three reward gifts are needed; they go into the bundle under reward_gift_0 to
        // reward_gift_2, next to REWARD_BONUS.
        ArrayList<Gift> giftList = giftPageView.getRewardGiftList();
        if (giftList.size() < 3) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("REWARD_BONUS", liveFragment.getMyBonus());
        for (int i = 0; i < 3; i++) {
            Gift gift = giftList.get(i);
            bundle.putSerializable("reward_gift_" + i, gift);
        }
        // This cast requires the view's context to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) context;
        // The all-day dialog gets no confirm listener; only the standard dialog passes the
        // confirmed gift to giftPageView.sendGift.
        if (allDayMode) {
            AllDayWinDialog dialogFragment = new AllDayWinDialog();
            dialogFragment.setArguments(bundle);
            try {
                dialogFragment.show(activity.getSupportFragmentManager(),
                        AllDayWinDialog.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            DialogWinFragment dialogFragment = new DialogWinFragment();
            dialogFragment.setArguments(bundle);
            dialogFragment.setListener(new DialogWinFragment.OnRewardConfirmListener() {
                @Override
                public void onRewardConfirm(Gift gift) {
                    giftPageView.sendGift(gift);
                }
            });
            try {
                dialogFragment.show(activity.getSupportFragmentManager(), DialogWinFragment.class
                        .getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 更新当前总金额
     *
     * @param money
     */
    public void updateTotal(int money, TextView moneyText, String index) {
        // Totals from 10000 up are shown in units of 万 with one decimal, so 12345 shows as "1.2万"
        // and 9999 shows as "9999". An index other than "1" to "3" leaves total at 0.
        long total = 0;
        if (index.equals("1")) {
            total1 += money;
            total = total1;
        }
        if (index.equals("2")) {
            total2 += money;
            total = total2;
        }
        if (index.equals("3")) {
            total3 += money;
            total = total3;
        }
        if (total >= 10000) {
            moneyText.setText(String.format("%.1f", (double) total / 10000) + "万");
        } else {
            moneyText.setText("" + total);
        }

    }

    /**
     * 视图缩放动画
     *
     * @param view
     * @param scale
     */
    public void playScaleAnimation(final View view, float scale) {
        // The view scales from 1 to the given scale and back to 1 over 300 ms, so it ends at its
        // normal size.
        ValueAnimator anim = ValueAnimator.ofFloat(1f, scale, 1.f);
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        anim.start();
    }

    /**
     * 启动 AnimationDrawable 动画
     *
     * @param targetView 目标视图
     */
    public void startFrameAnimation(ImageView targetView) {
        // This requires the ImageView's drawable to be an AnimationDrawable or null; null is
        // skipped.
        AnimationDrawable anim = (AnimationDrawable) targetView.getDrawable();
        if (anim != null) {
            anim.start();
        }
    }

    /**
     * 停止播放 AnimationDrawable 动画
     *
     * @param targetView 源视图
     */
    public void stopFrameAnimation(ImageView targetView) {
        AnimationDrawable anim = (AnimationDrawable) targetView.getDrawable();
        if (anim != null) {
            anim.stop();
        }
    }

    /**
     * 播放音频
     *
     * @param assetsFullPath 要播放的音频完整路径
     */
    public void playSound(String assetsFullPath) {
        // Nothing plays after cancelAnimations has released the player. reset allows a new source,
        // and the asset's offset and length select the clip within its file descriptor; prepare
        // runs synchronously.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                AssetFileDescriptor fd = getContext().getAssets().openFd(assetsFullPath);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd
                        .getLength());
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }
    }

    /**
     * 设置游戏项对应的倍数
     *
     * @param model 服务器游戏模型
     */
    protected abstract void setGameMultiple(GameMultipleModel model);


    /**
     * Returns the countDown field widened to long.
     */
    public long getCountDownText() {
        return countDown;
    }

    /**
     * 根据服务器时间和倒计时
     *
     * @param serverTime   服务器时间
     * @param countDownStr 倒计时结束时间
     * @return 倒计时长
     */
    public long computeCountDown(String serverTime, String countDownStr) {
        // Both strings must parse as longs or this throws NumberFormatException. Example: an end
        // time of "1000" and a server time of "990" gives 10, minus 2, so 8; an end time of "991"
        // gives -1, which is clamped to 0.
        long countDown = Long.parseLong(countDownStr) - Long.parseLong(serverTime);
        return Math.max(countDown - 2, 0);
    }

    /**
     * 启用全天模式
     */
    public void enableAllDayMode() {
        // Nothing here turns this mode off again.
        this.allDayMode = true;
    }

}
