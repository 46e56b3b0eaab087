/*
 * Shows a ranking list for the current user, fetched with list type "2", inside a ContainerLayout
 * that switches between content, empty and error views. A load runs on every resume and whenever
 * the container's content area is clicked. The single request handle is cancelled before a reload,
 * on pause and on view destruction. Clicking a row's avatars opens user details for either the
 * row's user or its mentor.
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
import com.obdavex.haokanlive.model.RankingInfo;
import com.obdavex.haokanlive.model.ResRankingInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.ContainerLayout;

import org.json.JSONObject;

public class ProgressFragment extends HkFragment implements RankingAdapter.OnRankingClickListener {
    public static final String TAG = ProgressFragment.class.getSimpleName();
    private ContainerLayout containerLayout;
    private RecyclerView recyclerView;
    private RankingAdapter adapter;

    /**
     * The one pending ranking request, or null once it fails or is cancelled.
     */
    private Request request;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        recyclerView = (RecyclerView) findViewByIdCompat(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RankingAdapter(getHostActivityContext(), null);
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);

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
        // Every resume loads again, so returning to this screen always refreshes the list.
        loadRanking();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void loadRanking() {
        if (request != null) {
            request.cancel();
        }

        String userId = HkApplication.getInstance().getCurrentUserId();
        // With no current user id no request is sent, and the container keeps whatever view it
        // showed.
        if (!TextUtils.isEmpty(userId)) {
            request = ApiClient.getInstance().userRankingList(userId, "2", new ApiCallback<JSONObject>() {

                @Override
                public void onError(VolleyError error) {
                    // The error view is shown first, for network failures and for non-zero states
                    // routed here from onSuccess.
                    containerLayout.showError();

                    if (request != null) {
                        request.cancel();
                        request = null;
                    }
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.e(TAG, response.toString());
                    // Content is shown before the state is checked; an empty list then switches to
                    // the empty view, and a non-zero state switches to the error view through
                    // onError.
                    containerLayout.showContent();
                    int state = response.optInt("state");
                    if (state == 0) {
                        JSONObject data = response.optJSONObject("data");
                        ResRankingInfo result = new ResRankingInfo(data);
                        if (result != null && result.lists != null && result.lists.size()>0) {
                            adapter.updateData(result.lists, true);
                        }else {
                            containerLayout.showEmpty();
                        }
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                        // Calling onError with null shows the error view and clears the handle but
                        // skips the network-error message, since the toast above already explains.
                        onError(null);
                    }
                }
            });

            ApiClient.addRequest(request);
        }
    }


    @Override
    public void onSelfAvatarClick(View view, int position, RankingInfo item) {
        UserSimpleInfo userInfo = new UserSimpleInfo();
        // Auth is always set to "1" here, whatever the row holds, and only the uid is copied from
        // the row.
        userInfo.auth = "1";
        userInfo.uid = item.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userInfo);
        startActivity(intent);
    }

    @Override
    public void onTeacherAvatarClick(View view, int position, RankingInfo item) {
        UserSimpleInfo userInfo = new UserSimpleInfo();
        userInfo.auth = "1";
        // The teacher avatar opens the row's mentor_uid, not the row's own uid.
        userInfo.uid = item.mentor_uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userInfo);
        startActivity(intent);
    }
}
