/*
 * Fetches the received-gift history for the user captured in onViewCreated and hands the list to
 * GiftReceivedAdapter. The request field and reloadOnResume flag work together: loadGifts clears
 * the flag and replaces the request, a completed callback nulls the request, and onPauseCleanup
 * sets the flag only when a request was still pending. A non-zero state shows a toast and goes
 * through the same cleanup as a network failure.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.adapter.GiftReceivedAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.ResGiftReceived;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

/**
 * Shows the current user's received gifts in a three-column grid, fetched each time the view is
 * created and again on resume if a pause interrupted the load.
 */
public class GiftReceivedDisplayFragment extends HkFragment implements View.OnClickListener {
    /**
     * Has no methods; a host must implement it for onAttach to succeed.
     */
    public interface GiftReceivedListener {

    }

    private GiftReceivedListener listener;
    private RelativeLayout backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Read once per view creation; loadGifts dereferences it, so a signed-in user is required
     * before the view is created.
     */
    private User user;
    private Request request;
    private GiftReceivedAdapter adapter;
    /**
     * True only when a pause cancelled a pending load, so loads that had already finished are not
     * repeated on resume.
     */
    private boolean reloadOnResume;

    public static GiftReceivedDisplayFragment newInstance() {
        GiftReceivedDisplayFragment fragment = new GiftReceivedDisplayFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GiftReceivedListener) {
            listener = (GiftReceivedListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_received_display, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HkApplication application = HkApplication.getInstance();
        user = application.getCurrentUser();

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.rv_gift_display);
        titleView.setText("我收到的礼物");
        backButton.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivityContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GiftReceivedAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(adapter);

        loadGifts();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // The view check keeps a resume that happens without a view from touching the adapter.
        if (reloadOnResume && getView() != null) {
            loadGifts();
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // The request is cancelled on both pause cleanup and view destruction; a load interrupted
        // by a pause is started again on resume.
        if (request != null) {
            reloadOnResume = true;
            request.cancel();
            request = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels without setting reloadOnResume, because a re-created view starts its own load in
        // onViewCreated.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void loadGifts() {
        // Clearing the flag first means a later pause re-arms it only if this new request is still
        // pending.
        reloadOnResume = false;
        if (request != null) {
            request.cancel();
        }
        request = ApiClient.getInstance().receiveGiftHistory(user.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Nulling the request as the first step marks the load as finished, so a pause
                // after this point does not schedule a reload.
                request = null;
                int state = response.optInt("state");
                if (state == 0) {
                    String data = response.optString("data");
                    ResGiftReceived resGiftReceived = (ResGiftReceived) AppUtils.fromJson(data, ResGiftReceived.class);
                    // A missing or empty gift_list leaves the grid's current contents unchanged.
                    if (resGiftReceived != null && resGiftReceived.gift_list != null && resGiftReceived.gift_list.size() > 0) {
                        adapter.setData(resGiftReceived.gift_list, false);
                    }
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    // Reuses onFailure for cleanup; null skips showNetworkError because the toast
                    // already reported the error.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                if (volleyError != null) {
                    showNetworkError(volleyError);
                }
            }
        });
        ApiClient.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            handleBackPressed();
        }
    }
}
