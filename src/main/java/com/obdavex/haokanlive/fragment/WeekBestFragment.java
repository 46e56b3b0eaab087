/*
 * Loads a ranking list for the current user and opens a user detail screen when a row's avatar is
 * tapped. Each onResumeState call runs loadRanking, which replaces any pending request. The
 * response switches containerLayout between content, empty and error states. A content click on
 * the container calls loadRanking again. The pending request is kept in rankingRequest so
 * onDestroyView can cancel it.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.RankingAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.model.RankingInfo;
import com.obdavex.haokanlive.model.ResRankingInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.view.widget.ContainerLayout;

import org.json.JSONObject;

public class WeekBestFragment extends HkFragment implements RankingAdapter.OnRankingClickListener {
    public static final String TAG = WeekBestFragment.class.getSimpleName();

    private ContainerLayout containerLayout;

    private RecyclerView recyclerView;
    private RankingAdapter rankingAdapter;
    private Request rankingRequest;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_week_best, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        containerLayout = findViewByIdCompat(R.id.root_layout);
        recyclerView = findViewByIdCompat(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with null data; rows appear only after a successful response calls
        // updateData.
        rankingAdapter = new RankingAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(rankingAdapter);
        rankingAdapter.setOnRankingClickListener(this);
        // A click on the container's content reloads, so the list can be refetched after an error
        // or empty state.
        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                loadRanking();
            }
        });
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        loadRanking();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a late response from touching containerLayout or the adapter after
        // the view is gone.
        super.onDestroyView();
        if (rankingRequest != null) {
            rankingRequest.cancel();
            rankingRequest = null;
        }
    }

    private void loadRanking() {
        // The earlier request is cancelled before the user-id check, so a call with no user id
        // still stops the pending load.
        if (rankingRequest != null) {
            rankingRequest.cancel();
        }

        final String userId = HkApplication.getInstance().getCurrentUserId();
        // With no signed-in user id, no request is sent and the container keeps its current state.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        ApiClient.addRequest(rankingRequest = ApiClient.getInstance().userRankingList(userId, "1", new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // The error state is shown before the request is cleared, both for network
                // failures and for non-zero states routed here with a null error.
                containerLayout.showError();

                if (rankingRequest != null) {
                    rankingRequest.cancel();
                    rankingRequest = null;
                }

                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, response.toString());
                int state = response.optInt("state");
                if (state == 0) {
                    // Content is shown first and replaced by the empty state when the list is
                    // missing or has zero entries. For example, data with an empty list ends in
                    // the empty state.
                    containerLayout.showContent();
                    ResRankingInfo resRankingInfo = new ResRankingInfo(response.optJSONObject("data"));
                    if (resRankingInfo != null && resRankingInfo.lists != null && resRankingInfo.lists.size() > 0) {
                        rankingAdapter.updateData(resRankingInfo.lists, true);
                    } else {
                        containerLayout.showEmpty();
                    }
                } else {
                    // A non-zero state is mapped to a message for the toast. onError(null) then
                    // shows the error state without a second, network-style toast.
                    String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    @Override
    public void onSelfAvatarClick(View view, int position, RankingInfo userInfo) {
        // The detail screen gets a UserSimpleInfo under the "User_Detail" key with auth "1" and
        // the row's own uid.
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        userSimpleInfo.auth = "1";
        userSimpleInfo.uid = userInfo.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }

    @Override
    public void onTeacherAvatarClick(View view, int position, RankingInfo userInfo) {
        // Same as onSelfAvatarClick, except the uid comes from the row's mentor_uid, so this opens
        // the mentor's details.
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        userSimpleInfo.auth = "1";
        userSimpleInfo.uid = userInfo.mentor_uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }
}
