/*
 * A gift sheet for a live room: it lists gifts in pages, tracks the account balance and sends the
 * selected gift. refresh reads the cached gift JSON, asks for the balance, and fetches the gift
 * list with the cached version. A response without a list falls back to the cache. The list is
 * split into pages of eight for the ViewPager. sendGift checks and deducts the price from the
 * local balance, tells the fragment, then queues the gift on giftHandler so sendGiftMessage sends
 * a custom IM message. setFragment must come before refresh, since both loaders return early
 * without a fragment.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obdavex.haokanlive.protocol.ChatMessages;
import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.Balance;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.ResGiftList;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.banner.SlidingIndicator;
import com.obdavex.haokanlive.view.gift.GiftUtil;
import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;
import com.tencent.TIMElemType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物页面
 */

public class RoomGiftPageSheetView extends BaseRelativeLayout implements View.OnClickListener {

    private ViewPager pager;
    private SlidingIndicator indicator;
    private RoomGiftPageAdapter pageAdapter;
    private List<Gift> gifts;
    /**
     * Per-page adapters built during paging; emptied once handed to the page adapter.
     */
    private List<GiftAdapter> gridAdapters;
    /**
     * Both of its message codes lead to sendGiftMessage.
     */
    private Handler giftHandler;

    /**
     * Supplies the current user, the anchor id, balance display and IM sending; null until
     * setFragment.
     */
    private LiveHkFragment fragment;
    private long lastSendTime = -1;


    private TextView tipChargeText;
    private TextView sendGiftText;
    private TextView chargeNumText;

    /**
     * Local whole-number copy of the balance, set by getData and setBalance and lowered by each
     * gift sent.
     */
    private int balance = 0;

    /**
     * Non-null while a request is in flight; each is cleared when it finishes, fails or is
     * cancelled.
     */
    private Request giftRequest;
    private Request balanceRequest;

    public RoomGiftPageSheetView(Context context) {
        super(context);
        initViews();
    }

    public RoomGiftPageSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setFragment(LiveHkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void refresh() {
        super.refresh();

        // An empty cache or unparsable JSON leaves giftList null, so the request asks with version
        // "0".
        String jsonString = GiftUtil.readGiftList(getContext());

        ResGiftList giftList = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                giftList = new ResGiftList(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The balance and gift-list requests are started together; neither waits for the other.
        getData();
        loadGifts(giftList);
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();

        // Cancelled and nulled so the next refresh can start fresh requests; loadGifts does
        // nothing while giftRequest is set.
        if (giftRequest != null) {
            giftRequest.cancel();
            giftRequest = null;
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

    /**
     * 展示礼物
     *
     * @param giftList 本地缓存的礼物列表，可为空
     */
    private void loadGifts(final ResGiftList giftList) {

        if (fragment == null) {
            return;
        }

        User currentUser = fragment.getCurrentUser();
        // A gift request already in flight makes this call a no-op, so repeated refreshes cannot
        // queue duplicates.
        if (currentUser == null || currentUser.uid == null || giftRequest != null) {
            return;
        }

        String version = "0";
        if (giftList != null && !TextUtils.isEmpty(giftList.version)) {
            version = giftList.version;
        }

        giftRequest = ApiClient.getInstance().giftType(currentUser.uid, version, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                if (giftRequest != null) {
                    giftRequest.cancel();
                    giftRequest = null;
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // State 0 counts as success; any other state goes to onError.
                final int state = response.optInt("state");

                if (state == 0) {
                    ResGiftList responseList = new ResGiftList(response.optJSONObject("data"));
                    // Cleared before replacing, so old gifts do not mix with the new list.
                    gifts.clear();

                    if (responseList == null || responseList.gift_list == null) {

                        // No server list and no cache: nothing is shown.
                        if (giftList == null || giftList.gift_list == null) {
                            return;
                        }
                        gifts = giftList.gift_list;
                    } else {
                        gifts = responseList.gift_list;
                        // Only a fresh server list is written back to the cache; a fallback to the
                        // cache rewrites nothing.
                        GiftUtil.writeGiftList(getContext(), response.optString("data", ""));
                    }

                    if (responseList != null) {

                        List<Gift> giftList = new ArrayList<Gift>();
                        // A page closes at eight gifts or at the last gift, so 19 gifts give pages
                        // of 8, 8 and 3, each with its own GiftAdapter.
                        for (int i = 0; i < gifts.size(); i++) {
                            giftList.add(gifts.get(i)); // 填充8个
                            if (giftList.size() == 8 || i == gifts.size() - 1) { // 一页赋值
                                GiftAdapter adapter = new GiftAdapter(context);
                                adapter.replaceGifts(giftList, true);
                                gridAdapters.add(adapter);
                                giftList = new ArrayList<Gift>();
                            }
                        }

                        // The indicator's dot count matches the number of pages just built.
                        indicator.setCount(gridAdapters.size());
                        pageAdapter.setData(gridAdapters, true);
                        gridAdapters.clear();

                        // The request is done, so it is cleared to let the next refresh fetch
                        // again.
                        if (giftRequest != null) {
                            giftRequest.cancel();
                            giftRequest = null;
                        }

                    }

                } else {
                    // A non-zero state reuses onError, which cancels and clears giftRequest.
                    onError((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(giftRequest);
    }

    /**
     * 获取账户余额
     */
    private void getData() {

        if (fragment == null) {
            return;
        }

        // Unlike the gift request, a pending balance request is cancelled and replaced rather than
        // kept.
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
            public void onSuccess(JSONObject response) {

                final int state = response.optInt("state");
                if (state == 0) {
                    Balance balance = AppUtils.fromJson(response.optString("data"), Balance.class);
                    if (balance != null) {

                        // A decimal value is truncated and a too-large one capped; non-numeric
                        // text still throws on the UI callback.
                        RoomGiftPageSheetView.this.balance = (int) Double.parseDouble(balance.account);

                        chargeNumText.setText(balance.account);

                        // Send stays disabled from initViews until the first successful balance,
                        // so sendGift never runs on the starting 0.
                        sendGiftText.setClickable(true);

                    }

                } else {
                    // Shows the message mapped from the state, then clears the request through
                    // onError.
                    String errorMessage = ErrorMessages.getErrorMessage(state, null);
                    CustomToast.makeText(getContext(), errorMessage, 2000).show();

                    onError((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(balanceRequest);
    }

    /**
     * 刷新余额显示
     * @param balance
     */
    public void setBalance(String balance){
        if (chargeNumText != null) {
            chargeNumText.setText(balance);
        }
        // Throws for a non-numeric string, after the text has already been updated.
        this.balance = (int) Double.parseDouble(balance);
    }


    @Override
    protected void initViews() {
        pager = (ViewPager) findViewById(R.id.hk_view_pager);
        indicator = (SlidingIndicator) findViewById(R.id.sliding_indicator);
        // The indicator follows page swipes as a page-change listener.
        pager.addOnPageChangeListener(indicator);
        gifts = new ArrayList<>();
        gridAdapters = new ArrayList<>();
        // Starts with no data; loadGifts supplies the pages.
        pageAdapter = new RoomGiftPageAdapter(context, null);
        pager.setAdapter(pageAdapter);

        tipChargeText = (TextView) findViewById(R.id.tv_tip_charge);
        chargeNumText = (TextView) findViewById(R.id.tv_charge_num);
        sendGiftText = (TextView) findViewById(R.id.tv_send_gift);

        tipChargeText.setOnClickListener(this);
        sendGiftText.setOnClickListener(this);

        // 数据没有加载得到时，点击赠送不可点击
        sendGiftText.setClickable(false);

        // Codes 2 (sequence gifts) and 1 (others) are handled the same way. The Handler uses the
        // looper of the thread running initViews, and returning true marks the message handled.
        giftHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = false;
                if (msg.what == 2) {
                    Gift gift = (Gift) msg.obj;
                    sendGiftMessage(gift);
                    handled = true;
                } else if (msg.what == 1) {
                    Gift gift = (Gift) msg.obj;
                    sendGiftMessage(gift);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_gift_page;
    }

    @Override
    public void onClick(View v) {

        // Two separate checks, so a click matches at most one of the two views.
        if (v == tipChargeText) {
            showRechargeDialog();
        }

        if (v == sendGiftText) {
            sendSelectedGift();
        }
    }

    /**
     * 显示充值界面
     */
    private void showRechargeDialog() {

        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("去充值？").setCancelText("取消").setConfirmText("确认");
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
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                // This prompt passes the anchor id as host_id; the insufficient-balance prompt
                // starts RechargeActivity without it.
                intent.putExtra("host_id", fragment.getAnchorId());
                getContext().startActivity(intent);
            }
        });
        dialog.show();

    }

    /**
     * 选择礼物
     */
    private void sendSelectedGift() {
        Gift gift = pageAdapter.getSelectedGift();

        // A missing fragment shows the same "select a gift first" toast as no selection.
        if (gift == null || fragment == null) {
            Toast.makeText(getContext(), "请先选择礼物", Toast.LENGTH_SHORT).show();

        } else {
            sendGift(gift);
        }
    }

    /**
     * 发送礼物
     *
     * @param gift
     */
    public void sendGift(Gift gift) {
        // With balance 100 and price 30, the label and fragment get "70" and the gift is queued.
        // With price 120, the dialog opens and the balance stays 100.
        int cost = gift.price;

        if (balance >= cost) {
            balance -= cost;
            chargeNumText.setText("" + balance);

            // 通知直播页余额变化
            fragment.showBalance(chargeNumText.getText().toString());

            // Both branches then set increase_num to 1, so every queued gift carries 1.
            gift.increase_num++;
            // 连击礼物
            if (gift.is_sequence == Gift.GIFT_TYPE_CONTINUE) {
                // sendMessage queues the gift, so sendGiftMessage runs on a later pass of the
                // looper, after sendGift has returned.
                Message msg = Message.obtain();
                msg.what = 2;
                gift.increase_num = 1;
                msg.obj = gift;
                if (giftHandler != null) {
                    giftHandler.sendMessage(msg);
                }

                // 非连击礼物发送IM消息
            } else {
                Message msg = Message.obtain();
                msg.what = 1;
                gift.increase_num = 1;
                msg.obj = gift;
                if (giftHandler != null) {
                    giftHandler.sendMessage(msg);
                }
            }

            // 余额不足
        } else {

            showInsufficientDialog();
        }
    }

    /**
     * IM发送礼物消息
     *
     * @param gift
     */
    private void sendGiftMessage(Gift gift) {
        // Builds the packet from the application's current user, the anchor id and the gift, and
        // sends it as a custom IM element.
        fragment.sendImMessage(TIMElemType.Custom, ChatMessages.giftPacket(HkApplication.getInstance().getCurrentUser(), fragment.getAnchorId(), gift));
    }

    /**
     * 账户余额不足
     */
    private void showInsufficientDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("余额不足，去充值？").setCancelText("取消").setConfirmText("确认");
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
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Returns the gifts with ids 12, 4 and 10 in that order, or an empty list unless all three are
     * present; a later gift with the same id replaces an earlier one.
     */
    public ArrayList<Gift> getRewardGiftList() {

        ArrayList<Gift> result = new ArrayList<>();
        Gift gift_4 = null;
        Gift gift_10 = null;
        Gift gift_12 = null;

        for (Gift model : gifts) {
            // A gift_id that is not a number makes parseInt throw.
            int selectGiftId = Integer.parseInt(model.gift_id);

            if (selectGiftId == 12) {
                gift_12 = model;
            } else if (selectGiftId == 4) {
                gift_4 = model;
            } else if (selectGiftId == 10) {
                gift_10 = model;
            }
        }

        if (gifts.size()>=3 && gift_4 != null && gift_10 != null && gift_12 != null) {
            result.add(gift_12);
            result.add(gift_4);
            result.add(gift_10);
        }

        return result;
    }

}
