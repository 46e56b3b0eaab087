/*
 * Daily ranking page with pull-to-refresh: it fetches the daily charge list for the current user
 * and passes the rows and the user's own entry to the adapter. A load runs on every onResume, on a
 * pull refresh and on a click on the container's content area. Each response stops the header's
 * refresh and picks the content, empty or error view. It uses the platform onResume and onPause
 * instead of the base class hooks, and pausing does not cancel the request; only a new load or
 * onDestroyView does.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.adapter.RankingDayAdapter;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.model.RankingDayInfo;
import com.obdavex.haokanlive.model.ResRankingDayInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.view.widget.ContainerLayout;
import com.ybao.pullrefreshview.layout.BaseHeaderView;
import com.ybao.pullrefreshview.view.PullableRecyclerView;

import org.json.JSONObject;

public class RankingBossDayFragment extends HkFragment implements RankingDayAdapter.OnRankingClickListener,
        BaseHeaderView.OnRefreshListener {
    public static final String TAG = RankingBossDayFragment.class.getSimpleName();
    private ContainerLayout containerLayout;
    private BaseHeaderView header;
    private PullableRecyclerView recyclerView;
    private RankingDayAdapter adapter;

    /**
     * The pending daily ranking request; cleared on network error and on view destruction.
     */
    private Request request;

    public static RankingBossDayFragment newInstance() {
        return new RankingBossDayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_day_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // A click on the container's content area reloads the ranking.
        containerLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                reload();
            }
        });
    }

    private void initViews() {
        containerLayout = (ContainerLayout) findViewByIdCompat(R.id.root_layout);
        header = (BaseHeaderView) findViewByIdCompat(R.id.header);
        recyclerView = (PullableRecyclerView) findViewByIdCompat(R.id.pull_recycler_view);
        header.setOnRefreshListener(this);
        adapter = new RankingDayAdapter(getHostActivityContext(), null, "钻石：");
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);
    }

    private void reload() {
        loadDayRanking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a load, even if one is already pending; loadDayRanking cancels the
        // older one.
        reload();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }


    @Override
    public void onPause() {
        // Nothing is cancelled here, so a request started before pause can still complete and
        // update the views.
        super.onPause();
    }

    @Override
    public void onRefresh(BaseHeaderView headerView) {
        // The header's refresh indicator is stopped in the request callbacks, not here.
        loadDayRanking();
    }


    private void loadDayRanking() {
        // A cancelled request gets no callback, so the header and container are updated only by
        // the newer request.
        if (request != null) {
            request.cancel();
        }

        String userId = HkApplication.getInstance().getCurrentUserId();
        // With an empty user id no request is sent and no callback runs.
        if (!TextUtils.isEmpty(userId)) {
            request = ApiClient.getInstance().dailyCharge(userId, new ApiCallback<JSONObject>() {

                @Override
                public void onError(VolleyError error) {
                    containerLayout.showError();
                    // Stopping the refresh on every outcome keeps the pull header from staying in
                    // its refreshing state.
                    header.stopRefresh();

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
                    int state = response.optInt("state");
                    // A non-zero state shows the error view and finishes the header; no toast is
                    // shown and the request handle is not cleared.
                    if (state == 0) {
                        containerLayout.showContent();
                        header.stopRefresh();
                        JSONObject data = response.optJSONObject("data");
                        ResRankingDayInfo result = new ResRankingDayInfo(data);
                        if (result != null && result.lists != null && result.lists.size() > 0) {
                            // The user's own entry is passed to the adapter only when the list has
                            // rows; an empty list shows the empty view and leaves the adapter's
                            // data as it was.
                            adapter.setUser(result.user);
                            adapter.updateData(result.lists, true);
                        }else {
                            containerLayout.showEmpty();
                        }
                    } else {
                        containerLayout.showError();
                        header.stopRefresh();
                    }
                }
            });

            ApiClient.addRequest(request);
        }
    }


    @Override
    public void onRankingClick(View view, int position, RankingDayInfo item) {
        UserSimpleInfo userInfo = new UserSimpleInfo();
        // item.auth must not be null; any value other than "1" is sent as "0".
        if (item.auth.equals("1")) {
            userInfo.auth = "1";
        } else {
            userInfo.auth = "0";
        }
        userInfo.uid = item.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        intent.putExtra("User_Detail", userInfo);
        startActivity(intent);
    }
}
