/*
 * Shows the current user's earnings: it fetches income figures for the application's current user,
 * fills the ticket count and two remark texts, then reports the ticket value to the host. The host
 * must implement ProfitListener and receives the back, convert and draw-cash clicks. One profit
 * request exists at a time; it is cancelled before a new load, on pause and on view destruction. A
 * request cut off by pause is issued again on the next resume through reloadOnResume.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.Profit;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.JsonUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

public class ProfitFragment extends HkFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the sign-anchor flag; onCreate reads it back.
     */
    public static String ARG_SIGN_ANCHOR = "is_sign_anchor";
    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView anchorRemarksText;
    private TextView signAnchorRemarksText;
    private TextViewWithFont convertMoneyText;
    private TextViewWithFont ticketText;
    private TextView drawCashText;

    private Request profitRequest;
    /**
     * Set only when pause cancels a request that was still pending, and cleared on resume just
     * before reloading.
     */
    private boolean reloadOnResume;
    private User user;
    private ProfitListener listener;

    private String isSignAnchor;

    public static ProfitFragment newInstance(String isSignAnchor) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SIGN_ANCHOR, isSignAnchor);
        ProfitFragment fragment = new ProfitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfitListener) {
            listener = (ProfitListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An absent key gives an empty string; with no arguments bundle at all the field stays
            // null.
            isSignAnchor = getArguments().getString(ARG_SIGN_ANCHOR, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is captured once; if it is null, loadProfit sends nothing and the figures stay
        // blank.
        user = HkApplication.getInstance().getCurrentUser();

        backLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleText = (TextView) findViewByIdCompat(R.id.tv_head_title);
        ticketText = (TextViewWithFont) findViewByIdCompat(R.id.tv_profit_ticket_number);
        anchorRemarksText = (TextView) findViewByIdCompat(R.id.tv_anchor_remarks);
        signAnchorRemarksText = (TextView) findViewByIdCompat(R.id.tv_sign_anchor_remarks);
        convertMoneyText = (TextViewWithFont) findViewByIdCompat(R.id.tv_profit_convertmoney);
        // The right-hand header text serves as the draw-cash button.
        drawCashText = (TextView) findViewByIdCompat(R.id.tv_head_right);
        drawCashText.setOnClickListener(this);

        titleText.setText("我的收益");
        backLayout.setOnClickListener(this);
        convertMoneyText.setOnClickListener(this);
        //隐藏兑换人民币按钮
        convertMoneyText.setVisibility(View.GONE);
        loadProfit();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Clearing the flag before loading keeps one pause from causing more than one reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadProfit();
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // The request is cancelled on pause as well as in onDestroyView. A request cancelled here
        // is issued again when the screen resumes.
        if (profitRequest != null) {
            profitRequest.cancel();
            profitRequest = null;
            reloadOnResume = true;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back is handed to the base class's activity-back helper, and returning true marks the
        // press as consumed.
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (profitRequest != null) {
            profitRequest.cancel();
            profitRequest = null;
        }
    }

    private void loadProfit() {
        // Without a current user no request is made and the handle is left untouched.
        if (user != null) {
            if (profitRequest != null) {
                profitRequest.cancel();
            }
            profitRequest = ApiClient.getInstance()
                    .incomeTicket(user.uid, new ApiCallback<JSONObject>() {

                        @Override
                        public void onError(VolleyError error) {
                            if (profitRequest != null) {
                                profitRequest.cancel();
                                profitRequest = null;
                            }

                            // The error is null when this is reached from onSuccess with a
                            // non-zero state; then only the toast there is shown, not a network
                            // error as well.
                            if (error != null) {
                                showNetworkError(error);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Clearing the handle on success means a later pause will not set
                            // reloadOnResume, so a completed load is not repeated on resume.
                            profitRequest = null;
                            int state = response.optInt("state");

                            if (state == 0) {
                                Profit profit = (Profit) JsonUtils
                                        .fromJson(response.optString("data"), Profit.class);
                                if (profit != null) {
                                    ticketText.setText(profit.ticket);
                                    // The two format strings take the diamond value, and diamond
                                    // then money, so their placeholders must match these argument
                                    // counts.
                                    anchorRemarksText.setText(String.format(
                                            getResources().getString(R.string.anchor_profit_remarks),
                                            profit.diamond));
                                    signAnchorRemarksText.setText(String.format(
                                            getResources().getString(R.string.sign_anchor_profit_remarks),
                                            profit.diamond, profit.money));
                                    // The host gets the ticket string only after the views show
                                    // it, and only when the data parsed to a non-null Profit.
                                    listener.onTicketLoaded(profit.ticket);
                                }
                            } else {
                                String message = ErrorMessages
                                        .getErrorMessage(state, getAppContext());
                                CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                                onError(null);
                            }
                        }
                    });

            ApiClient.addRequest(profitRequest);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            handleBackPressed();
        }
        if (v == convertMoneyText) {
            // The fragment passes itself so the host can act on this instance.
            listener.onConvertClick(this);
        }
        if (v == drawCashText) {
            listener.onDrawCashClick();
        }
    }

    /**
     * Implemented by the host activity, which onAttach requires.
     */
    public interface ProfitListener {
        public void onTicketLoaded(String ticket);
        public void onConvertClick(ProfitFragment fragment);
        public void onDrawCashClick();
    }
}
