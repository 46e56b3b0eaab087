/*
 * Shows the user's tickets, loads the exchange offers into a three-column grid and runs one
 * exchange at a time. The ticket figure comes from the host activity when the view is created and
 * is kept as text. After a successful exchange the price is subtracted locally instead of being
 * reloaded. The offers request and the exchange request each stay in a field while pending, so
 * onDestroyView can cancel them; the exchange field also blocks a second exchange until the answer
 * arrives. A server state other than 0 shows its error text and then runs the same onError path
 * with a null error.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.TicketDiamondAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResTicketDiamond;
import com.obdavex.haokanlive.model.TicketDiamond;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 糖果兑换钻石
 *
 * Lists the exchange offers (so many tickets for so many diamonds) and exchanges the chosen one
 * after the user confirms. The user's tickets are what the host reports as the page title (the
 * figure the profit screen loaded).
 */
public class ExchangeFragment extends HkFragment implements View.OnClickListener,
        TicketDiamondAdapter.TicketDiamondClickListener {

    public static final String TAG = ExchangeFragment.class.getSimpleName();

    /**
     * The host of the exchange screen.
     */
    public interface ExchangeListener {
        /**
         * The user's tickets as loaded by the profit screen, or null before they are known.
         */
        String getPageTitle();
    }

    /**
     * Set in onAttach. The host activity has to implement ExchangeListener, or attaching throws.
     */
    private ExchangeListener listener;

    private View backView;
    private TextView ticketText;
    private TextView rateText;
    private RecyclerView offerList;
    private TicketDiamondAdapter adapter;

    /**
     * The user's tickets as text. Null or empty shows as 0. It changes only when both it and the
     * price parse as numbers.
     */
    private String ticket;
    private Request itemsRequest;
    private Request exchangeRequest;

    public static ExchangeFragment newInstance() {
        return new ExchangeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExchangeListener) {
            listener = (ExchangeListener) context;
        } else {
            // Attaching to any other host fails at once, instead of failing later in onViewCreated
            // when the tickets are read through listener.
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backView = findViewByIdCompat(R.id.rl_head_back);
        ((TextView) findViewByIdCompat(R.id.tv_head_title)).setText("兑换钻石");
        ticketText = findViewByIdCompat(R.id.tv_exchange_ticket);
        rateText = findViewByIdCompat(R.id.tv_exchange_rate);
        offerList = findViewByIdCompat(R.id.rv_exchange_offers);
        backView.setOnClickListener(this);

        // Read once per view, so a figure the host learns later shows only when the view is
        // created again.
        ticket = listener.getPageTitle();
        showTicket();

        offerList.setLayoutManager(new GridLayoutManager(getHostActivityContext(), 3));
        adapter = new TicketDiamondAdapter(getHostActivityContext(), null);
        adapter.setListener(this);
        offerList.setAdapter(adapter);

        loadItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (itemsRequest != null) {
            itemsRequest.cancel();
            itemsRequest = null;
        }
        if (exchangeRequest != null) {
            exchangeRequest.cancel();
            exchangeRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            handleActivityBack();
        }
    }

    private void showTicket() {
        // A null or empty figure shows as 0. Any other text, numeric or not, is shown as it
        // stands.
        ticketText.setText("我的糖果：" + (TextUtils.isEmpty(ticket) ? "0" : ticket));
    }

    private void loadItems() {
        // A request that is still pending is cancelled, so only the newest answer fills the grid.
        if (itemsRequest != null) {
            itemsRequest.cancel();
        }
        itemsRequest = ApiClient.getInstance().ticketDiamondItems(HkApplication.getInstance().getCurrentUserId(),
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        // Clears the pending request. It is called with null after a server-side
                        // error; the toast has then already been shown, so no network error is
                        // added.
                        if (itemsRequest != null) {
                            itemsRequest.cancel();
                            itemsRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        int state = response.optInt("state");
                        if (state == 0) {
                            itemsRequest = null;
                            ResTicketDiamond items = JsonUtils.fromJson(response.optString("data"), ResTicketDiamond.class);
                            if (items != null) {
                                // rate is shown only when present; otherwise the label keeps its
                                // previous text. The offers replace the grid's items.
                                if (!TextUtils.isEmpty(items.rate)) {
                                    rateText.setText("兑换比例：" + items.rate);
                                }
                                adapter.updateData(items.item_list, true);
                            }
                        } else {
                            CustomToast.makeText(getHostActivityContext(),
                                    ErrorMessages.getErrorMessage(state, getAppContext()), 2000).show();
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(itemsRequest);
    }

    @Override
    public void onTicketDiamondClick(View v, final TicketDiamond clickedData) {
        if (exchangeRequest != null) {
            // One exchange at a time.
            return;
        }
        // The check works on parsed numbers. With 120 owned and an offer costing 100 the dialog
        // opens; with 50 owned the shortage toast shows. If either value is not a number (-1), the
        // check is skipped and the dialog opens anyway.
        long owned = parse(ticket);
        long price = parse(clickedData.ticket);
        if (owned >= 0 && price >= 0 && owned < price) {
            CustomToast.makeText(getHostActivityContext(), "糖果不足", 2000).show();
            return;
        }
        final SweetAlertDialog dialog = new SweetAlertDialog(getHostActivityContext(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("确认用" + clickedData.ticket + "糖果兑换" + clickedData.diamond + "钻石？")
                .setCancelText("取消")
                .setConfirmText("确认");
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
                exchange(clickedData);
            }
        });
        dialog.show();
    }

    private void exchange(final TicketDiamond item) {
        showProgress("正在兑换...", true);
        // exchangeRequest is set here, before the reply, so taps in onTicketDiamondClick are
        // ignored until onSuccess or onError clears it.
        exchangeRequest = ApiClient.getInstance().ticketToDiamond(HkApplication.getInstance().getCurrentUserId(),
                item.ticket, item.diamond, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(VolleyError error) {
                        cancelDialog(progressDialog);
                        if (exchangeRequest != null) {
                            exchangeRequest.cancel();
                            exchangeRequest = null;
                        }
                        if (error != null) {
                            showNetworkError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        cancelDialog(progressDialog);
                        int state = response.optInt("state");
                        if (state == 0) {
                            exchangeRequest = null;
                            // The figure is lowered locally: 120 owned minus a price of 100 shows
                            // 20. If either value is not a number, the figure stays unchanged.
                            long owned = parse(ticket);
                            long price = parse(item.ticket);
                            if (owned >= 0 && price >= 0) {
                                ticket = String.valueOf(owned - price);
                                showTicket();
                            }
                            // The server's msg is shown when present. An empty one falls back to
                            // the fixed success text.
                            String msg = response.optString("msg");
                            CustomToast.makeText(getHostActivityContext(),
                                    TextUtils.isEmpty(msg) ? "兑换成功" : msg, 2000).show();
                        } else {
                            CustomToast.makeText(getHostActivityContext(),
                                    ErrorMessages.getErrorMessage(state, getAppContext()), 2000).show();
                            onError(null);
                        }
                    }
                });
        ApiClient.addRequest(exchangeRequest);
    }

    /**
     * The whole number in the text, or -1 when it is not one.
     */
    private static long parse(String value) {
        // For example, null or empty gives -1, " 120 " gives 120 after the trim, and "12.5" gives
        // -1. The callers treat -1 as unusable.
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
