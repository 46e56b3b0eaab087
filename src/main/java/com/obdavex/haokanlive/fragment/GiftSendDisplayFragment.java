/*
 * Fetches the sent-gift history for the user captured in onViewCreated and lists it with
 * GiftSendAdapter. Tapping a row opens UserDetailsActivity for that row's uid. The request field
 * and the reloadOnResume flag coordinate pauses: loadGifts clears the flag and replaces the
 * request, a completed callback nulls the request, and onPauseCleanup sets the flag only when a
 * request was still pending, so resume repeats only an interrupted load. onDestroyView cancels
 * without setting the flag.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.GiftSendAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.GiftSend;
import com.obdavex.haokanlive.model.ResGiftSend;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class GiftSendDisplayFragment extends HkFragment implements View.OnClickListener {
    /**
     * Has no methods; a host must implement it for onAttach to succeed.
     */
    public interface GiftSendListener {

    }

    private GiftSendListener listener;
    private RelativeLayout backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Read once per view creation; loadGifts dereferences uid, so a signed-in user is required
     * before the view is created.
     */
    private User user;
    private Request request;
    private GiftSendAdapter adapter;
    /**
     * True only when a pause cancelled a pending load.
     */
    private boolean reloadOnResume;

    public static GiftSendDisplayFragment newInstance() {
        GiftSendDisplayFragment fragment = new GiftSendDisplayFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without GiftSendListener throws IllegalArgumentException.
        if (context instanceof GiftSendListener) {
            listener = (GiftSendListener) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_send_display, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HkApplication application = HkApplication.getInstance();
        user = application.getCurrentUser();

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.rv_ticket_send);
        titleView.setText("我的贡献榜");
        backButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivityContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GiftSendAdapter(getHostActivityContext(), null);
        adapter.setOnGiftSendClickListener(new GiftSendAdapter.OnGiftSendClickListener() {
            @Override
            public void onGiftSendClick(View view, int position, GiftSend data) {
                // Builds the same detail target used elsewhere: auth "1" plus the tapped row's
                // uid, passed as the "User_Detail" extra.
                UserSimpleInfo target = new UserSimpleInfo();
                target.auth = "1";
                target.uid = data.uid;
                Intent detailIntent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
                detailIntent.putExtra("User_Detail", target);
                startActivity(detailIntent);
            }
        });
        recyclerView.setAdapter(adapter);

        loadGifts();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Unlike the received-gift screen, this does not check getView() before reloading.
        if (reloadOnResume) {
            loadGifts();
        }
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // A load cancelled here is started again on resume.
        if (request != null) {
            reloadOnResume = true;
            request.cancel();
            request = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true on every call after handing the press to handleActivityBack.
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

    /**
     * Public, so callers outside the fragment can trigger a reload; any request already in flight
     * is cancelled first so only the newest result reaches the adapter.
     */
    public void loadGifts() {
        reloadOnResume = false;
        if (request != null) {
            request.cancel();
        }
        request = ApiClient.getInstance().sendGiftHistory(user.uid, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Nulling the request as the first step marks the load as finished, so a pause
                // after this point does not schedule a reload.
                request = null;
                int state = response.optInt("state");
                if (state == 0) {
                    String data = response.optString("data");
                    ResGiftSend resGiftSend = (ResGiftSend) AppUtils.fromJson(data, ResGiftSend.class);
                    // Any non-null gift_list is passed on, including an empty one, so an empty
                    // result replaces the list; the received-gift screen keeps its old contents in
                    // that case.
                    if (resGiftSend != null && resGiftSend.gift_list != null) {
                        adapter.setData(resGiftSend.gift_list, false);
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
        // Only the back button is handled; clicks on other views are ignored.
        if (v == backButton) {
            handleBackPressed();
        }
    }
}
