/*
 * Shows gift pages and the account balance inside a chat and sends gifts against that balance.
 * loadData reads the cached gift list, starts a balance request, then requests the gift list with
 * the cached version; a successful response replaces the list, refreshes the cache and rebuilds
 * pages of eight gifts. sendGift checks and deducts the balance held here, then posts the gift to
 * giftHandler, which notifies the listener and moves the pending count into history_num.
 * Continuous gifts are delayed by a second and re-posted on each tap, so quick repeated taps reach
 * the listener as one send with a larger count.
 */
package com.obdavex.haokanlive.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.adapter.RoomGiftPageAdapter;
import com.obdavex.haokanlive.adapter.GiftAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.ResGiftList;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.banner.SlidingIndicator;
import com.obdavex.haokanlive.view.gift.GiftUtil;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室内的礼物页面
 */
public class ChatGiftPageSheetView extends BaseRelativeLayout implements View.OnClickListener {

    /**
     * Held as an int, parsed from the last balance response and lowered locally on each send; it
     * stays 0 until a response is parsed.
     */
    private int balance = 0;
    private TextView chargeTip, balanceText, sendButton;
    /**
     * Each is non-null only while its request is pending; the callbacks and cancelAnimations set
     * them back to null.
     */
    private Request giftListRequest, balanceRequest;
    private ViewPager pager;
    private SlidingIndicator indicator;
    private RoomGiftPageAdapter giftPageAdapter;
    private List<GiftAdapter> giftPages;
    /**
     * sendGift uses positions in this list as message codes, and getRewardGiftList reads its first
     * three entries.
     */
    private List<Gift> giftList;
    private SendGiftListener sendGiftListener;

    public ChatGiftPageSheetView(Context context) {
        super(context);
    }

    public ChatGiftPageSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Stays null when nothing is cached or the cache is not valid JSON; loadGiftList then asks
        // with the default version and has no fallback list.
        ResGiftList resGiftList = null;
        String gift = GiftUtil.readGiftList(getContext());
        if (!TextUtils.isEmpty(gift)) {
            try {
                resGiftList = new ResGiftList(new JSONObject(gift));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getData();
        loadGiftList(resGiftList);
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        // Clearing both fields lets the next loadData start fresh requests; loadGiftList would
        // otherwise do nothing while giftListRequest is set.
        if (giftListRequest != null) {
            giftListRequest.cancel();
            giftListRequest = null;
        }
        if (balanceRequest != null) {
            balanceRequest.cancel();
            balanceRequest = null;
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

    private void loadGiftList(final ResGiftList res) {
        //获取礼物列表
        if (giftListRequest == null) {
            String version = "2";
            if (res != null && !TextUtils.isEmpty(res.version)) {
                version = res.version;
            }
            giftListRequest = ApiClient.getInstance().giftType(HkApplication.getInstance().getCurrentUserId(), version, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    //请求失败回调
                    if (giftListRequest != null) {
                        giftListRequest.cancel();
                        giftListRequest = null;
                    }
                }

                @Override
                public void onResponse(JSONObject respondance) {
                    String result = respondance.optString("data", "");
                    int state = respondance.optInt("state");
                    if (state == 0) {
                        ResGiftList giftList = new ResGiftList(respondance.optJSONObject("data"));
                        // The list is cleared before the fallback choice; when neither the
                        // response nor the cache holds gifts, the method returns with the list
                        // empty and the pages unchanged.
                        ChatGiftPageSheetView.this.giftList.clear();
                        if (giftList == null || giftList.gift_list == null) {
                            if (res != null && res.gift_list != null) {
                                ChatGiftPageSheetView.this.giftList = res.gift_list;
                            } else return;
                        } else {
                            ChatGiftPageSheetView.this.giftList = giftList.gift_list;
                            // Only a list received from the server is written back to the cache,
                            // as the raw data string.
                            GiftUtil.writeGiftList(getContext(), result);
                        }

                        if (giftList != null) {
                            List<Gift> list = new ArrayList<>();
                            for (int i = 0; i < ChatGiftPageSheetView.this.giftList.size(); i++) {
                                list.add(ChatGiftPageSheetView.this.giftList.get(i));
                                // With 19 gifts the pages hold 8, 8 and 3; the second test closes
                                // the last page.
                                if (list.size() == 8 || i == ChatGiftPageSheetView.this.giftList.size() - 1) {
                                    //给这些礼物布一个 grid
                                    GiftAdapter adapter = new GiftAdapter(context);
                                    adapter.replaceGifts(list, true);
                                    giftPages.add(adapter);
                                    list = new ArrayList<>();
                                }
                            }
                            indicator.setCount(giftPages.size());
                            giftPageAdapter.setData(giftPages, true);
                            // Emptied after being handed over, so the next response starts paging
                            // from nothing.
                            giftPages.clear();
                            if (giftListRequest != null) {
                                giftListRequest.cancel();
                                giftListRequest = null;
                            }
                        }
                    } else {
                        // A non-zero state is handled like a network error, which clears the
                        // pending request.
                        onError(null);
                    }
                }
            });
            ApiClient.addRequest(giftListRequest);
        }
    }

    private void getData() {
        // Unlike the gift list, a new balance request replaces any pending one.
        if (balanceRequest != null) {
            balanceRequest.cancel();
        }
        balanceRequest = ApiClient.getInstance().accountBalance(HkApplication.getInstance().getCurrentUserId(), new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                if (balanceRequest != null) {
                    balanceRequest.cancel();
                    balanceRequest = null;
                }
            }

            @Override
            public void onResponse(JSONObject respondance) {
                int state = respondance.optInt("state");
                if (state == 0) {
                    Balance balance = (Balance) AppUtils.fromJson(respondance.optString("data"), Balance.class);
                    if (balance != null) {
                        // Prefixing "0" makes an empty account string parse to 0. A decimal value is
                        // truncated, a too-large value is capped, and a non-numeric value is skipped.
                        try {
                            ChatGiftPageSheetView.this.balance = (int) Double.parseDouble("0" + balance.account);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        balanceText.setText(balance.account);
                        // Sending becomes possible only after a balance has been parsed and shown.
                        sendButton.setClickable(true);
                    }
                } else {
                    // The message for that state is shown for 2000 ms, then the pending request is
                    // cleared.
                    String msg = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(getContext(), msg, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(balanceRequest);
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.hk_view_pager);
        indicator = (SlidingIndicator) findViewById(R.id.sliding_indicator);
        pager.addOnPageChangeListener(indicator);

        // Created here because onResponse clears this list before anything else and
        // getRewardGiftList may read it before any response.
        giftList = new ArrayList<>();
        giftPages = new ArrayList<>();
        giftPageAdapter = new RoomGiftPageAdapter(context, null);
        pager.setAdapter(giftPageAdapter);
        chargeTip = (TextView) findViewById(R.id.tv_tip_charge);
        balanceText = (TextView) findViewById(R.id.tv_charge_num);
        sendButton = (TextView) findViewById(R.id.tv_send_gift);
        chargeTip.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must follow it to keep sending
        // disabled until the balance loads.
        sendButton.setClickable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chat_gift_page;
    }

    @Override
    public void onClick(View v) {
        if (v == chargeTip) {
            showRechargeDialog();
        }
        if (v == sendButton) {
            onSendClick();
        }
    }

    private void showRechargeDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0);
        dialog.setTitleText("去充值？")
                .setCancelText("取消").setConfirmText("确认");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    private void onSendClick() {
        // With no gift selected, the insufficient-balance dialog is shown.
        if (giftPageAdapter.getSelectedGift() != null) {
            sendGift(giftPageAdapter.getSelectedGift());
        } else {
            showInsufficientBalanceDialog();
        }
    }

    public void sendGift(Gift gift) {
        int price = gift.price;
        // The deduction happens only here; with a balance of 100 and a price of 30, the text
        // becomes "70".
        if (balance >= price) {
            balance -= price;
            balanceText.setText(balance + "");
            gift.increase_num++;

            if (gift.is_sequence == Gift.GIFT_TYPE_CONTINUE) {
                // The message code is the gift's position in giftList; removing a pending message
                // with that code restarts the one-second wait, so from increase_num 0, three taps
                // half a second apart leave one message, delivered a second after the last tap,
                // whose gift has increase_num 3.
                giftHandler.removeMessages(giftList.indexOf(gift));
                Message msg = Message.obtain();
                msg.what = giftList.indexOf(gift);
                Bundle bundle = new Bundle();
                bundle.putSerializable("gift", gift);
                msg.setData(bundle);
                giftHandler.sendMessageDelayed(msg, 1000);
            } else {
                // Other gifts go out at once, each with a count of one.
                Message msg = Message.obtain();
                msg.what = 1;
                gift.increase_num = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("gift", gift);
                msg.setData(bundle);
                giftHandler.sendMessage(msg);
            }
        } else {
            showInsufficientBalanceDialog();
        }
    }

    private void notifySendGift(Gift gift) {
        if (sendGiftListener != null) {
            sendGiftListener.onSendGift(gift);
        }
    }

    private void showInsufficientBalanceDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0);
        dialog.setTitleText("余额不足，去充值？").setCancelText("取消")
                .setConfirmText("确认");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    private Handler giftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Gift gift = (Gift) data.getSerializable("gift");
            // The listener sees increase_num before it is folded into history_num and reset to 0.
            notifySendGift(gift);
            gift.history_num += gift.increase_num;
            gift.increase_num = 0;
        }
    };

    /**
     * Returns up to the first three gifts, skipping null entries; an empty list gives an empty
     * result.
     */
    public ArrayList<Gift> getRewardGiftList() {
        ArrayList<Gift> arrayList = new ArrayList<>();
        if (giftList.size() > 0 && giftList.get(0) != null)
            arrayList.add(giftList.get(0));
        if (giftList.size() > 1 && giftList.get(1) != null)
            arrayList.add(giftList.get(1));
        if (giftList.size() > 2 && giftList.get(2) != null)
            arrayList.add(giftList.get(2));
        return arrayList;
    }

    public interface SendGiftListener {
        void onSendGift(Gift gift);
    }

    public void setSendGiftListener(SendGiftListener sendGiftListener) {
        this.sendGiftListener = sendGiftListener;
    }
}
