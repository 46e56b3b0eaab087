/*
 * Shows a pull-to-refresh ranking list loaded through ApiClient.dailyTicket for the current user,
 * and opens a user's details page when a row is tapped. loadRanking is reached from onResume, from
 * a pull on the header and from a content click on the container layout. It keeps the current
 * request in rankingRequest so a newer load or onDestroyView can cancel it, and the callback
 * chooses between the content, empty and error states of rootLayout while stopping the header's
 * refresh on each path.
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

public class RankingDayFragment extends HkFragment implements RankingDayAdapter.OnRankingClickListener,
        BaseHeaderView.OnRefreshListener {
    public static final String TAG = RankingDayFragment.class.getSimpleName();

    private ContainerLayout rootLayout;
    private BaseHeaderView headerView;
    private PullableRecyclerView recyclerView;
    private RankingDayAdapter adapter;
    /**
     * Most recent request; cancelled before each new load and on onDestroyView, nulled after
     * failure or view destruction.
     */
    private Request rankingRequest;

    public static RankingDayFragment newInstance() {
        return new RankingDayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_day_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // A content click on rootLayout reloads the list the same way onResume does.
        rootLayout.setContentListener(new ContainerLayout.ContentListener() {
            @Override
            public void onContentClick(View view) {
                refresh();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews() {
        rootLayout = (ContainerLayout)findViewByIdCompat(R.id.root_layout);
        headerView = (BaseHeaderView)findViewByIdCompat(R.id.header);
        recyclerView = (PullableRecyclerView)findViewByIdCompat(R.id.pull_recycler_view);

        headerView.setOnRefreshListener(this);
        // The label string differs from the boss and hero lists, which pass "钻石："; rows arrive
        // later through updateData.
        adapter = new RankingDayAdapter(getHostActivityContext(), null, "糖豆：");
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivityContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnRankingClickListener(this);
    }

    private void refresh() {
        loadRanking();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a late response from reaching callbacks that would update views that no
        // longer exist.
        if (rankingRequest != null) {
            rankingRequest.cancel();
            rankingRequest = null;
        }
    }

    @Override
    public void onRefresh(BaseHeaderView view) {
        loadRanking();
    }

    /**
     * 加载排行
     */
    private void loadRanking() {
        // The old request is cancelled so its response cannot replace a newer list; the field is
        // overwritten below.
        if (rankingRequest != null) {
            rankingRequest.cancel();
        }
        String userId = HkApplication.getInstance().getCurrentUserId();
        // With no current user id the method returns without a request and without changing any
        // view state.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        rankingRequest = ApiClient.getInstance().dailyTicket(userId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(VolleyError error) {
                rootLayout.showError();
                headerView.stopRefresh();
                // Nulling the field leaves nothing for the next loadRanking or onDestroyView to
                // cancel.
                if (rankingRequest != null) {
                    rankingRequest.cancel();
                    rankingRequest = null;
                }
                // showNetworkError is skipped when no error object was delivered.
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-numeric "state" gives 0 from optInt and so goes down the
                // success branch.
                int code = response.optInt("state");
                // Content is shown when state is 0; any other code shows the error view.
                if (code == 0) {
                    rootLayout.showContent();
                    headerView.stopRefresh();

                    ResRankingDayInfo resRanking = new ResRankingDayInfo(response.optJSONObject("data"));
                    // Only a non-empty list is pushed to the adapter; an empty or absent list
                    // shows the empty view and the adapter keeps its earlier rows.
                    if (resRanking != null && resRanking.lists != null && resRanking.lists.size() > 0) {
                        adapter.setUser(resRanking.user);
                        adapter.updateData(resRanking.lists, true);
                    } else {
                        rootLayout.showEmpty();
                    }
                } else {
                    rootLayout.showError();
                    headerView.stopRefresh();
                }
            }
        });
        // The field is set before queuing, so the callbacks can always cancel and clear this
        // request.
        ApiClient.addRequest(rankingRequest);
    }

    @Override
    public void onRankingClick(View view, int index, RankingDayInfo info) {
        UserSimpleInfo userSimpleInfo = new UserSimpleInfo();
        // auth is reduced to "1" or "0": "1" stays "1", any other value such as "2" becomes "0".
        if (info.auth.equals("1")) {
            userSimpleInfo.auth = "1";
        } else {
            userSimpleInfo.auth = "0";
        }
        userSimpleInfo.uid = info.uid;
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        // Only uid and auth travel in the "User_Detail" extra; other fields of the object stay at
        // their defaults.
        intent.putExtra("User_Detail", userSimpleInfo);
        startActivity(intent);
    }
}
